/*
 * Runnable that consumes a flag file. If the file named by filename exists, its last-modified time
 * is put into the shared AtomicReference as a Timestamp and the file is deleted. When reset is
 * true, a new empty file is then created so that a later run sees it. The AtomicReference is the
 * only state shared with callers, who read the timestamp after the task has run.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

final class FlagFileTask implements Runnable {
    final boolean reset;
    final Context context;
    final AtomicReference fileFlagInfo;
    final String filename;

    FlagFileTask(Context context, String filename, AtomicReference fileFlagInfo, boolean reset) {
        this.context = context;
        this.filename = filename;
        this.fileFlagInfo = fileFlagInfo;
        this.reset = reset;
    }

    @Override
    public void run() {
        File file = FlagFiles.getFile(this.context, this.filename);
        if (file.exists()) {
            // The timestamp is read before the delete because lastModified returns 0 once the file
            // is gone.
            this.fileFlagInfo.set(new Timestamp(new Date(file.lastModified())));
            file.delete();
            Log.logMessage(FlagFiles.TAG, logMessages[1] + file.getAbsolutePath());
        }
        if (this.reset) {
            try {
                // createNewFile returns false without throwing if the file still exists, for
                // example when the delete above failed; any exception here is swallowed.
                file.createNewFile();
                Log.logMessage(FlagFiles.TAG, logMessages[0] + file.getAbsolutePath());
            } catch (Exception e) {
                // failures to create the flag file are ignored
            }
        }
    }

    /**
     * Log message prefixes built once by the static block below: index 0 is logged after creation
     * and index 1 after deletion.
     */
    private static final String[] logMessages;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // XOR every character with a repeating five-value key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 47;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 52;
                        break;
                    case 3:
                        key = 106;
                        break;
                    default:
                        key = 75;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        logMessages = decoded;
    }
}
