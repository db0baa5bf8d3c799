/*
 * Callback run when a monitored resource becomes available.
 */
package com.apptimize;

interface MonitorCallback {
    void onAvailable();
}
