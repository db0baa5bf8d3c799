package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

public final class Apptimize {

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstParticipation);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    static final Object lock = new Object();
    static final String TAG = Apptimize.class.getSimpleName();
    static int debugLevel;
    static int flowFlag;

    static SessionTracker store;
    static SdkContext sdkContext;
    static LifecycleSource lifecycle;
    static ActivityMonitor activityMonitor;
    static ActivityTracker activityTracker;
    static Map valueCache = new HashMap();
    static ExperimentState cachedState;
    static ConfigLoader setupState;
    static SessionTracker apiGuard;
    static SessionTracker logHandler;
    static ExperimentController metricTracker;
    static ExperimentController controller;
    static ExperimentEngine manager;
    static CountDownLatch metaDataLatch = new CountDownLatch(1);
    static OnExperimentRunListener onExperimentRunListener;

    private Apptimize() {
    }

    static boolean shouldDeoptimize() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    static void onSessionLoggingEnabled() {
        Log.info(TAG, "session logging enabled");
    }

    static void runSetup(Context context, String apiKey, Bundle config, Properties configurableProperties,
                         ApptimizeOptions options) {
        synchronized (lock) {
            setupState = new ConfigLoader(context, apiKey, config, configurableProperties, options);
            new SetupTask(setupState).run();
        }
    }
}
