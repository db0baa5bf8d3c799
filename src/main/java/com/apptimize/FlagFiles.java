/*
 * Finds flag files in the app's private flags directory and runs a flag-file task that produces a
 * timestamp, either consuming it or only reading it. The task writes its result into a holder,
 * which is read after the task returns.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

final class FlagFiles {
    static final String TAG = FlagFiles.class.getSimpleName();
    private static final String FLAG_DIRECTORY = "flags";

    private FlagFiles() {
    }

    static File getFile(Context context, String filename) {
        // Context.getDir creates the directory when it does not yet exist.
        return new File(context.getDir(FLAG_DIRECTORY, Context.MODE_PRIVATE), filename);
    }

    static Timestamp consumeTimestamp(Context context, ConfigProvider configProvider, String filename) {
        // Passes reset as false; readTimestamp below passes true.
        return runFlagFileTask(context, filename, false);
    }

    static Timestamp readTimestamp(Context context, ConfigProvider configProvider, String filename) {
        return runFlagFileTask(context, filename, true);
    }

    private static Timestamp runFlagFileTask(Context context, String filename, boolean reset) {
        AtomicReference<Timestamp> fileFlagInfo = new AtomicReference<>(null);
        // run is called directly, so the task runs on the caller's thread and the holder is filled
        // once it returns. The result is null if the task sets nothing.
        new FlagFileTask(context, filename, fileFlagInfo, reset).run();
        return fileFlagInfo.get();
    }
}
