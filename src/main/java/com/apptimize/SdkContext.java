/*
 * Marker interface that adds nothing to ConfigProvider.
 */
package com.apptimize;

interface SdkContext extends ConfigProvider {
}
