package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class CountersJsonObject extends JSONObject {
    private static final String[] jsonKeys = unmask(new String[]{"\u0004}1J\u0005t+[M\u0014+7ZXFh", "3\u0012\u000b/$>>\u0016?\u007f\n ", "yb\f\u001d-"});

    // Strings are stored XOR-masked and unmasked once when the class loads
    private static String[] unmask(String[] masked) {
        String[] result = new String[masked.length];
        for (int i = 0; i < masked.length; i++) {
            char[] chars = masked[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 5) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 105;
                        break;
                    case 2:
                        mask = 64;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[j] = (char) (chars[j] ^ mask);
            }
            result[i] = new String(chars).intern();
        }
        return result;
    }

    CountersJsonObject() {
        // Initial values for both counters
        try {
            put(jsonKeys[2], 0);
            put(jsonKeys[0], 1);
        }
        catch (JSONException e) {
            Log.error(LogTags.TAG, jsonKeys[1], e);
        }
    }
}
