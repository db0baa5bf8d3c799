/*
 * Contract for the hubs: supply a Messenger and accept replies, messages and session updates.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessengerHub {
    abstract Messenger getMessenger();

    abstract void handleReply(Message msg);

    abstract void handleMessage(Message msg);

    abstract void onSessionUpdate(String key, long timestamp);
}
