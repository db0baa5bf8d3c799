/*
 * Builds a JSON object from a response payload by copying three of its fields under keys from a
 * static table. The payload's data goes through LogEntry.format first. The payload reference is
 * kept as well.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class JsonPayload extends JSONObject {
    final ResponsePayload payload;

    /**
     * Declares JSONException because put can throw it. If it does, the constructor fails and the
     * object is never returned.
     */
    JsonPayload(ResponsePayload payload) throws JSONException {
        this.payload = payload;
        // The puts use keys[1], keys[0] and keys[2] in that order. A repeated key would let the
        // later put replace the earlier value.
        put(keys[1], LogEntry.format(payload.data));
        put(keys[0], payload.value);
        put(keys[2], payload.name);
    }

    /**
     * Three keys, written at indices 0, 1 and 2 by the static block.
     */
    private static final String[] keys;

    static {
        // Three passes. Each pass XORs every character with a key chosen by its position modulo 5
        // and interns the result. Positions 2 and 4 get equal keys, since both cases compute 6222
        // / 72.
        String[] decoded = new String[3];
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
                                key = '(';
                                break;
                            case 1:
                                key = 21;
                                break;
                            case 2:
                                key = 6222 / 72;
                                break;
                            case 3:
                                key = 47;
                                break;
                            default:
                                key = 6222 / 72;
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
                // The first pass (state -1) fills index 0. State 0 fills index 1. State 1 fills
                // index 2 and publishes the array.
                switch (prevState) {
                    case 0:
                        target[index] = str;
                        target = decoded;
                        index = 2;
                        input = "";
                        state = 1;
                        continue decode;
                    case 1:
                        target[index] = str;
                        keys = decoded;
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
