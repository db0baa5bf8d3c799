package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class IncomingHandler extends Handler {
    final MessageRouter this$0;

    IncomingHandler(MessageRouter router, Looper looper) {
        super(looper);
        this.this$0 = router;
    }

    @Override
    public void handleMessage(Message msg) {
        new MessageDispatchTask2(this, msg).run();
    }

    static void _access$401(IncomingHandler handler, Message msg) {
        handler.superHandleMessage(msg);
    }

    private void superHandleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
