package com.apptimize;

import android.os.Message;

class MessageDispatchTask2 implements Runnable {
  final Message val$msg;
  final IncomingHandler this$1;

  MessageDispatchTask2(IncomingHandler this$1, Message msg) {
    this.this$1 = this$1;
    this.val$msg = msg;
  }

  @Override public void run() {
    boolean mdm = Engine.debugMode;
    switch (val$msg.what) {
    case 1:
      this$1.this$0.onRegister(val$msg);
      if (!mdm) break;
    case 2:
      this$1.this$0.onClearActive(val$msg);
      if (!mdm) break;
    case 3:
      this$1.this$0.handleMessage(val$msg);
      if (!mdm) break;
    case 4:
      this$1.this$0.onSetActive(val$msg);
      if (!mdm) break;
    case 5:
      this$1.this$0.handleReply(val$msg);
      if (!mdm) break;
    case 6:
      this$1.this$0.notifyPaused();
      if (!mdm) break;
    default:
      IncomingHandler._access$401(this$1, val$msg);
    }
  }
}
