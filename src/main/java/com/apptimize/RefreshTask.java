package com.apptimize;

class RefreshTask implements Runnable {
  final RequestDispatcher this$0;
  final SdkContext val$env;

  RefreshTask(RequestDispatcher this$0, SdkContext env) {
    this.this$0 = this$0;
    this.val$env = env;
  }

  @Override public void run() {
    if (val$env.getSettings().isReady()) {
      if (this$0.handler != null) {
        this$0.handler.sync();
      }
    }
  }
}
