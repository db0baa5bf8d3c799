/*
 * Base type for values kept as JSON, with fromJson rebuilding the right subclass from a type
 * field. That field is compared with two known tags: the first builds a StringStoredValue from a
 * second field, the second an EmptyStoredValue. Any other tag falls back to JsonResult, which gets
 * the whole object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StoredValue {

    private static final String[] STRINGS = { decrypt(""), decrypt(""), decrypt(""), decrypt("") };

    public abstract JSONObject toJson() throws JSONException;

    public static StoredValue fromJson(final JSONObject json) throws JSONException {
        // getString throws JSONException when the type field is missing, so fromJson fails instead
        // of falling back.
        String type = json.getString(STRINGS[3]);
        if (STRINGS[0].equals(type)) {
            return new StringStoredValue(json.getString(STRINGS[2]));
        } else if (STRINGS[1].equals(type)) {
            return new EmptyStoredValue();
        } else {
            // Unknown tags are not rejected; JsonResult receives the full object, type field
            // included.
            return new JsonResult(json);
        }
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                // The XOR key cycles with the character position, for example index 5 gives 5 % 5
                // = 0 and so key 42.
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
