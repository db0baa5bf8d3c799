/*
 * Runnable that performs SDK setup under the shared lock. It decides whether to initialize the
 * payload, loads stored data into PayloadLoader, and commits the store. It then picks a lifecycle
 * source and builds the activity monitor and tracker from it. Offline mode is enabled either by a
 * debug flag or by the configurable properties.
 */
package com.apptimize;

import android.app.Activity;

class SetupTask implements Runnable {

  // Strings are stored XOR-encoded and decoded when the class is loaded.
  private static final String[] strings = { decode(""), decode(""), decode("") };
  final SetupParams params;

  private static String decode(String value) {
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
      case 0:
        key = 93;
        break;
      case 1:
        key = 77;
        break;
      case 2:
        key = 61;
        break;
      case 3:
        key = 56;
        break;
      default:
        key = 67;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  SetupTask(SetupParams params) {
    this.params = params;
  }

  @Override
  public void run() {
    int debug = Apptimize.debugLevel;

    // True when either the debug offline flag is set or the engine reports offline mode for these
    // properties.
    boolean simulateLive = DebugFlags.offlineMode
      || ExperimentEngine.isOfflineMode(params.configurableProperties);
    synchronized (Apptimize.lock) {
      boolean shouldDeoptimize = Apptimize.shouldDeoptimize();
      // Breaking out of this block skips payload initialization: this happens when deoptimizing at
      // debug level 0. At a nonzero level, the counter is bumped and setup continues.
      checkPayload: {
        if (shouldDeoptimize) {
          Log.info(Apptimize.TAG, strings[0]);
          if (debug == 0) {
            break checkPayload;
          }
          Log.counter++;
        }

        // Initialization is tried only when the store holds the strings[1] key. A missing key and
        // a failed initialization both just log an info message.
        if (!Apptimize.store.contains(strings[1])
            || !PayloadLoader.initialize(params.context, Apptimize.sdkContext, simulateLive)) {
          Log.info(Apptimize.TAG, strings[2]);
        }
      }

      // The environment is set before read below, so the read uses the current SDK context.
      Apptimize.store.setEnvironment(Apptimize.sdkContext);

      PayloadLoader.load(Apptimize.sdkContext, params.context, Apptimize.store.read(params.context));

      if (!PayloadLoader.isLoaded()) {
        Apptimize.sdkContext.getErrorReporter().report(ErrorCode.PAYLOAD_MISSING);
      }

      Apptimize.store.commit();

      // With a payload, a HookLifecycleSource is built over the context's class loader and
      // attached when the context is an Activity. A nonzero debug level then replaces it with a
      // LifecycleHub, and having no payload uses a LifecycleHub directly.
      if (PayloadLoader.hasPayload()) {
        Apptimize.lifecycle = new HookLifecycleSource(
            params.context.getClassLoader());

        if (params.context instanceof Activity) {
          Apptimize.lifecycle.attachActivity((Activity) params.context);

          if (debug != 0) {
            Apptimize.lifecycle = LifecycleHub.create(params.context);
          }
        }
      } else {
        Apptimize.lifecycle = LifecycleHub.create(params.context);
      }

      // The monitor and the tracker share the same lifecycle source and store, and they are
      // created only when a source has been set.
      if (Apptimize.lifecycle != null) {
        Apptimize.activityMonitor = new ActivityMonitor(Apptimize.lifecycle, Apptimize.sdkContext,
            Apptimize.store);
        Apptimize.activityTracker =
            new ActivityTracker(Apptimize.lifecycle, Apptimize.sdkContext, Apptimize.store);
      }
    }
  }

}
