/*
 * Sets the library up when the application starts, before any Activity is created. It uses a 200
 * ms metadata timeout, a fixed device name, and server and realtime URLs taken from system
 * properties or local defaults. A RuntimeException from setup is printed instead of crashing the
 * app.
 */
package com.apptimize.example;

import android.app.Application;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;

public class ExampleApplication extends Application {

    static final String APP_KEY = "example-app-key";

    @Override
    public void onCreate() {
        super.onCreate();
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(200L);
        options.setDeviceName("example-device");
        // System properties let a test run point both URLs at its own local servers; ExampleRun
        // reads the same example.realtimeUrl key to choose its server port.
        options.setServerUrl(System.getProperty("example.serverUrl", "http://localhost:8080/"));
        options.setRealtimeUrl(System.getProperty("example.realtimeUrl", "ws://localhost:8081/"));
        try {
            Apptimize.setup(this, APP_KEY, options, null);
            ExampleActivity.print("setup", "finished, realtime at " + options.getRealtimeUrl());
        } catch (RuntimeException e) {
            ExampleActivity.print("setup", e);
        }
    }
}
