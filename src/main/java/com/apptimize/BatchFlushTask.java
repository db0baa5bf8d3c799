/*
 * Takes the callback list stored under its batch number in the loader's pendingCallbacks map and
 * runs it. Because the entry is removed first, a later task for the same number finds nothing
 * unless the batch was added again, and an absent batch does nothing.
 */
package com.apptimize;

import java.util.List;

class BatchFlushTask implements Runnable {
    final int batchNumber;
    final ImageLoader loader;

    BatchFlushTask(ImageLoader loader, int batchNumber) {
        this.loader = loader;
        this.batchNumber = batchNumber;
    }

    public void run() {
        int flag = ImageLoader.flag;
        List<Runnable> runnables = loader.pendingCallbacks.remove(Integer.valueOf(batchNumber));
        if (null != runnables) {
            for (Runnable runnable : runnables) {
                runnable.run();
                if (flag != 0) {
                    break;
                }
            }

        }
    }
}
