/*
 * Handler on a given looper that passes each message to a new IncomingMessageTask, run at once on
 * the handler's thread; superHandleMessage gives that task the base Handler's default handling.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class IncomingHandler extends Handler {
    final MessageRouter router;

    IncomingHandler(MessageRouter router, Looper looper) {
        super(looper);
        this.router = router;
    }

    @Override
    public void handleMessage(Message msg) {
        new IncomingMessageTask(this, msg).run();
    }

    void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
