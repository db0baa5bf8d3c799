/*
 * Makes sure a random identifier exists. It reads a stored value into the shared reference and, if
 * none is stored, generates a UUID, keeps it in the reference and queues it on the editor. The
 * caller supplies both the preferences and the editor, and this method never commits or applies
 * the editor. The two keys come from a static table built when the class loads.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

final class GuidProvider implements PreferencesWriter {

    /**
     * Holds the identifier for the caller. After writeToPreferences it holds either the stored
     * string or a new UUID.
     */
    final AtomicReference fakeGuid;

    GuidProvider(AtomicReference fakeGuid) {
        this.fakeGuid = fakeGuid;
    }

    @Override
    public void writeToPreferences(SharedPreferences prefs, SharedPreferences.Editor editor) {


        // getString returns the null default when the key is missing, which triggers the
        // generation below.
        fakeGuid.set(prefs.getString(prefKeys[0], null));
        if (fakeGuid.get() == null) {
            fakeGuid.set(UUID.randomUUID().toString());
            // Only queued on the editor; it is stored once the caller commits or applies that
            // editor.
            editor.putString(prefKeys[1], (String) fakeGuid.get());
        }
    }

    /**
     * Two keys: index 0 is used for the read and index 1 for the write.
     */
    private static final String[] prefKeys;

    static {
        // Two passes. Each pass XORs every input character with a key chosen by its position
        // modulo 5 and interns the result.
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String input = "";
        int state = -1;
        decode:
        for (; ; ) {
            int prevState = state;
            char[] chars = input.toCharArray();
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
                                key = 'Z';
                                break;
                            case 1:
                                key = 116;
                                break;
                            case 2:
                                key = 113;
                                break;
                            case 3:
                                key = 125;
                                break;
                            default:
                                key = 911 / 227;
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
                // The first pass (state -1) fills index 0 and moves to state 0. The next pass
                // fills index 1 and publishes the array.
                switch (prevState) {
                    case 0:
                        target[index] = str;
                        prefKeys = decoded;
                        break decode;
                    default:
                        target[index] = str;
                        target = decoded;
                        index = 1;
                        input = "";
                        state = 0;
                        continue decode;
                }
            }
        }
    }
}
