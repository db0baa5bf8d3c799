/*
 * Routes a message by its what code to the matching MessageRouter method and sends unknown codes
 * to the base Handler handling. Normally each case breaks after its call. When Engine.debugMode is
 * true, the cases fall through instead, so code 1 runs every later handler and the default as
 * well. The flag is read once, so every case sees the same value.
 */
package com.apptimize;

import android.os.Message;

class IncomingMessageTask implements Runnable {
  final Message message;
  final IncomingHandler handler;

  IncomingMessageTask(IncomingHandler handler, Message message) {
    this.handler = handler;
    this.message = message;
  }

  @Override public void run() {
    boolean debugMode = Engine.debugMode;
    switch (message.what) {
    case 1:
      handler.router.onRegister(message);
      if (!debugMode) break;
    case 2:
      handler.router.onClearActive(message);
      if (!debugMode) break;
    case 3:
      handler.router.handleMessage(message);
      if (!debugMode) break;
    case 4:
      handler.router.onSetActive(message);
      if (!debugMode) break;
    case 5:
      handler.router.handleReply(message);
      if (!debugMode) break;
    case 6:
      handler.router.notifyPaused();
      if (!debugMode) break;
    default:
      handler.superHandleMessage(message);
    }
  }
}
