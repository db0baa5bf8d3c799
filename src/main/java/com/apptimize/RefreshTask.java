/*
 * Runnable that asks the dispatcher's handler to sync, but only when settings report ready and a
 * handler is present.
 */
package com.apptimize;

class RefreshTask implements Runnable {
  final RequestDispatcher dispatcher;
  final SdkContext env;

  RefreshTask(RequestDispatcher dispatcher, SdkContext env) {
    this.dispatcher = dispatcher;
    this.env = env;
  }

  @Override public void run() {
    if (env.getSettings().isReady()) {
      if (dispatcher.handler != null) {
        dispatcher.handler.sync();
      }
    }
  }
}
