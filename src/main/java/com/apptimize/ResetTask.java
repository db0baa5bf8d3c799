/*
 * Runnable that, under the SDK's shared lock, resets cached values and state, clears stored
 * preferences, session stores and the download cache, and can optionally rerun setup using the
 * saved context, API key and options.
 */
package com.apptimize;

import java.util.HashMap;

final class ResetTask implements Runnable {

  final boolean setupAgain;

  ResetTask(boolean setupAgain) {
    this.setupAgain = setupAgain;
  }

  @Override public void run() {
    synchronized (Apptimize.lock) {
      Apptimize.valueCache = new HashMap();
      Apptimize.cachedState = null;
      // The caches are cleared even when setup never ran; everything after this point needs the
      // saved setup state.
      if (Apptimize.setupState == null) return;

      android.content.Context context = Apptimize.setupState.getContext();
      String apiKey = Apptimize.setupState.getApiKey();
      Apptimize.setupState.getConfig();
      ApptimizeStorage.getInstance().clear(context);
      SessionTracker.resetStores(context, Apptimize.sdkContext);
      Utils.clearDirectory(Downloader.getCacheDir(context));
      if (setupAgain) {
        Apptimize.runSetup(context, apiKey, ConfigReader.read(context),
            Apptimize.setupState.getConfigurableProperties(),
            Apptimize.setupState.getOptions());
      }
    }
  }
}
