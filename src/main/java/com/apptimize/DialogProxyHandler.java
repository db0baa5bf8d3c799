/*
 * Receives hooked method calls and, when the call's target is a Dialog, hands a new DialogEvent
 * for it to each listener held by the owning DialogTracker. A target that is not a Dialog is only
 * logged. Log text is kept masked and unmasked by decode while the class initializes.
 */
package com.apptimize;

import android.app.Dialog;

import java.lang.reflect.Method;
import java.util.Iterator;

class DialogProxyHandler extends HookCallback {
    @Override
    public void handleCall(final Method method, final Object target, final Object[] args) {
        // The flag is read once per call. When it is nonzero, only the first listener receives the
        // event. An empty listener collection means nothing is dispatched.
        final int loopMode = HookFlags.loopMode;
        if (!(target instanceof Dialog)) {
            Log.alert(DialogTracker.TAG, String.format(DialogProxyHandler.LOG_FORMAT, target));
            return;
        }
        final Iterator<DialogListener> iterator = this.owner.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().dispatch(new DialogEvent(target, null));
            if (loopMode != 0) {
                break;
            }
        }
    }

    DialogProxyHandler(final DialogTracker owner) {
        this.owner = owner;
    }

    // Strings are stored XOR-masked and decoded once at class load.
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key repeats every five characters, so index 7 uses the same key as index 2.
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    final DialogTracker owner;
    private static final String LOG_FORMAT = decode("");
}
