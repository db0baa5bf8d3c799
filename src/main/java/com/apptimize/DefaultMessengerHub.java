/*
 * MessengerHub that builds one Messenger on first request and ignores replies, messages and
 * session updates.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

public class DefaultMessengerHub extends MessengerHub {
    private Messenger messenger = null;

    @Override
    public Messenger getMessenger() {
        if (messenger == null) {
            // The no-argument Handler binds to the calling thread's Looper, so the first caller's
            // thread matters.
            messenger = new Messenger(new Handler());
        }
        return messenger;
    }

    @Override
    public void handleReply(Message msg) {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onSessionUpdate(String key, long timestamp) {

    }
}
