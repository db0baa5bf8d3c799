/*
 * Holds an exclusive file lock across processes by opening the lock file, locking its channel and
 * writing the current process id into it. acquire must come before release, and release frees the
 * lock by closing the stream. If anything in acquire fails, any opened stream is closed and the
 * original error is rethrown unchecked.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class ProcessLock extends Storage {

    private static final String MESSAGE = decrypt("");

    private FileOutputStream stream;
    private File lockFile;

    public ProcessLock(File file) {
        lockFile = file;
    }

    @Override
    public void acquire() {
        try {
            // Opening a FileOutputStream truncates the file, so the pid written below replaces any
            // earlier content.
            stream = new FileOutputStream(lockFile);
            // FileChannel.lock blocks until no other process holds a lock on this file.
            stream.getChannel().lock();
            OutputStreamWriter writer = new OutputStreamWriter(stream);
            writer.write(String.valueOf(android.os.Process.myPid()));
            writer.flush();
        } catch (Throwable thrown) {
            // Errors from release are swallowed so that the original failure is the one rethrown.
            if (stream != null) {
                try {
                    release();
                } catch (IOException ignored) {
                }
            }
            // sneakyThrow always throws, so this throw is never reached; it only lets the catch
            // block end in a throw.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void release() throws IOException {
        // Calling release before acquire, or twice, only logs a warning.
        if (stream == null) {
            Log.warn(Storage.TAG, MESSAGE);
            return;
        }

        // Closing the stream also closes its channel, which releases the file lock.
        stream.close();
        // Clearing the field lets a later acquire start fresh.
        stream = null;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so any Throwable passes through
        // unchanged, checked ones included.
        throw (T) thrown;
    }

    // Decodes the XOR-obfuscated string constant.
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                // The XOR key cycles with the character position, for example index 6 gives 6 % 5
                // = 1 and so key 76.
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 81;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
