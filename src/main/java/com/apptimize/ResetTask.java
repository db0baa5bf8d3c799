package com.apptimize;

import java.util.HashMap;

final class ResetTask implements Runnable {

  final boolean val$setupAgain;

  ResetTask(boolean val$setupAgain) {
    this.val$setupAgain = val$setupAgain;
  }

  @Override public void run() {
    synchronized (Apptimize.lock) {
      Apptimize.valueCache = new HashMap();
      Apptimize.cachedState = null;
      if (Apptimize.setupState == null) return;

      android.content.Context context = Apptimize.setupState.getContext();
      String apiKey = Apptimize.setupState.getApiKey();
      Apptimize.setupState.getConfig();
      ApptimizeStorage.getInstance().clear(context);
      SessionTracker.resetStores(context, Apptimize.sdkContext);
      ExceptionFormatter.clearDirectory(Downloader.getCacheDir(context));
      if (val$setupAgain) {
        Apptimize.runSetup(context, apiKey, ConfigReader.read(context),
            Apptimize.setupState.getConfigurableProperties(),
            Apptimize.setupState.getOptions());
      }
    }
  }
}
