/*
 * Holds an app name and key; ApiClient reads appKey into a header.
 */
package com.apptimize;

public class AppInfo {

  public final String appName;
  
  public final String appKey;

  public AppInfo(String appName, String appKey) {
    this.appName = appName;
    this.appKey = appKey;
  }

}
