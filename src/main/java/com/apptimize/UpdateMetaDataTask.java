/*
 * Runnable that, when the manager's settings ask to wait for metadata, blocks on
 * Apptimize.metaDataLatch for the configured update timeout and logs how the wait went. A null
 * timeout skips the wait, and an out-of-range one is clamped to 5000 ms. If the latch count is
 * still above zero afterwards, the reason's message is logged as an error.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

final class UpdateMetaDataTask implements Runnable {
    final ApptimizeOptions options;
    final UpdateReason reason;

    UpdateMetaDataTask(final ApptimizeOptions options, final UpdateReason reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run() {
        int flowFlag = Apptimize.flowFlag;
        if (Apptimize.manager.getSettings().shouldWaitForMetaData()) {
            try {
                Long timeout = options.getUpdateMetaDataTimeout();
                if (timeout == null) {
                    Log.debug(Apptimize.TAG, UpdateMetaDataTask.logMessages[2]);
                } else {
                    // Zero, negative or over-5000 values become 5000 ms: a timeout of 12000
                    // becomes 5000, while 300 is kept.
                    if (timeout <= 0 || timeout > 5000) {
                        Log.warn(Apptimize.TAG, UpdateMetaDataTask.logMessages[4] + timeout + UpdateMetaDataTask.logMessages[5] + 5000);
                        timeout = 5000L;
                    }
                    Log.debug(Apptimize.TAG, UpdateMetaDataTask.logMessages[3] + timeout + UpdateMetaDataTask.logMessages[7] + System.currentTimeMillis());
                    // await returns when the count reaches zero or the timeout elapses; its
                    // boolean result is ignored, so the count is checked again below.
                    Apptimize.metaDataLatch.await(timeout, TimeUnit.MILLISECONDS);
                    Log.debug(Apptimize.TAG, UpdateMetaDataTask.logMessages[1] + System.currentTimeMillis());
                    if (flowFlag != 0) {
                        Log.debug(Apptimize.TAG, UpdateMetaDataTask.logMessages[2]);
                    }
                }
            } catch (InterruptedException e) {
                // Catching InterruptedException clears the thread's interrupt status, so it is set
                // again for code further up the stack.
                Thread.currentThread().interrupt();
                Log.errorWithThrowable(Apptimize.TAG, UpdateMetaDataTask.logMessages[0], e);
            }
            // A count of zero means the latch was fully counted down, so no error is logged.
            if (Apptimize.metaDataLatch.getCount() <= 0) {
                return;
            }
            Log.error(Apptimize.TAG, reason.getMessage());
            if (flowFlag == 0) {
                return;
            }
        }
        if (options.getUpdateMetaDataTimeout() == null) {
            return;
        }
        // Outside the wait path, a non-null timeout with the latch still open only yields an info
        // message.
        if (Apptimize.metaDataLatch.getCount() > 0) {
            Log.info(Apptimize.TAG, UpdateMetaDataTask.logMessages[6]);
        }
    }

    private static final String[] logMessages;

    // Decodes the masked message table.
    static {
        final String[] encoded = {"", "", "", "", "", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                chars[position] = (char) (chars[position] ^ maskAt(position));
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        logMessages = decoded;
    }

    private static int maskAt(int position) {
        switch (position % 5) {
            case 0:
                return 43;
            case 1:
                return 118;
            case 2:
                return 49;
            case 3:
                return 77;
            default:
                return 16;
        }
    }
}
