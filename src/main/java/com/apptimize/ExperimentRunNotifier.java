/*
 * Installs an experiment-run listener while holding the global Apptimize lock. It logs a verbose
 * message if a log handler exists, passes the listener to the controller if one exists, and always
 * stores it in the static field. Because the lock is held, code that synchronizes on the same lock
 * sees either none or all of these steps.
 */
package com.apptimize;

final class ExperimentRunNotifier implements Runnable {
    final Apptimize.OnExperimentRunListener listener;

    ExperimentRunNotifier(Apptimize.OnExperimentRunListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        synchronized (Apptimize.lock) {
            if (Apptimize.logHandler != null) {
                Apptimize.logHandler.logMessage(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.TAG, logTag);
            }

            if (Apptimize.controller != null) {
                Apptimize.controller.setRunListener(listener);
            }
            // Stored even when no controller exists yet, so the listener is recorded regardless.
            Apptimize.onExperimentRunListener = listener;
        }
    }

    /**
     * Fixed log text, built once by the static block below.
     */
    private static final String logTag;

    static {
        // Single pass: each character is XORed with a key chosen by its position modulo 5, and the
        // interned result goes straight into logTag.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int pos = 0;
        int limit = len;
        char[] buf = chars;
        boolean needsPass = len != 1;
        while (true) {
            if (!needsPass) {
                char[] buf2 = buf;
                int j = pos;
                while (true) {
                    char ch = buf2[j];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 23;
                            break;
                        case 1:
                            key = 115;
                            break;
                        case 2:
                            key = '-';
                            break;
                        case 3:
                            key = 29;
                            break;
                        default:
                            key = 54;
                    }
                    buf2[j] = (char) (ch ^ key);
                    pos++;
                    if ((limit = limit) != 0) {
                        break;
                    }
                    buf2 = buf;
                    j = limit;
                }
                needsPass = true;
                continue;
            }
            if ((limit = limit) > pos) {
                needsPass = false;
                continue;
            }

            String str = new String(buf).intern();
            int j = limit;
            logTag = str;
            break;
        }
    }
}
