/*
 * Mutable settings read by setup. The metadata timeout and device name stay null until set; the
 * server and realtime URLs default to localhost over http and ws. Setters store values as given,
 * without checks. Setup keeps this same object, so changes made to it later are seen by code that
 * reads it afterward, as ExampleApplication does with getRealtimeUrl.
 */
package com.apptimize;

public class ApptimizeOptions {

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    private Long updateMetaDataTimeout;
    private String deviceName;
    private String serverUrl = "http://localhost/";
    private String realtimeUrl = "ws://localhost/";

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public void setUpdateMetaDataTimeout(Long updateMetaDataTimeout) {
        this.updateMetaDataTimeout = updateMetaDataTimeout;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getRealtimeUrl() {
        return realtimeUrl;
    }

    public void setRealtimeUrl(String realtimeUrl) {
        this.realtimeUrl = realtimeUrl;
    }
}
