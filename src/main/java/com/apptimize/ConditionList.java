/*
 * Immutable list of conditions that reads from and writes to a JSON object under keys held in
 * STRINGS, which are decoded once when the class loads. ListFlags.loopMode controls iteration:
 * zero processes every element, while any other value stops after the first. An empty list writes
 * nothing, and EMPTY is a shared empty instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConditionList {
    /**
     * Entry 0 is the key fromJson reads and entry 1 the key toJson writes.
     */
    static final String[] STRINGS = {
            decode(""),
            decode("")
    };

    // Strings are stored XOR-masked and decoded once at class load.
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key depends only on position mod 5, so decoding is deterministic and applying it
            // twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning lets equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public ConditionList(final List<Condition> items) {
        // Copies before wrapping, so later changes to the caller's list don't show through.
        this.items = Collections.unmodifiableList(new ArrayList<Condition>(items));
    }

    static ConditionList fromJson(final JSONObject obj, final SdkContext services) throws JSONException {
        final int loopMode = ListFlags.loopMode;
        final List<Condition> items = new ArrayList<Condition>();
        final JSONArray array = obj.optJSONArray(STRINGS[0]);
        if (array != null) {
            int i = 0;
            do {
                // Exits at the array's end, which also covers an empty array without reading an
                // element.
                if (i == array.length()) {
                    break;
                }
                items.add(Condition.fromJson(array.getJSONObject(i), services));
                ++i;
            } while (loopMode == 0);
        }
        return new ConditionList(items);
    }

    void toJson(final JSONObject obj) throws JSONException {
        final int loopMode = ListFlags.loopMode;
        // An empty list leaves obj untouched rather than writing an empty array.
        if (!this.items.isEmpty()) {
            final JSONArray array = new JSONArray();
            for (final Condition item : this.items) {
                array.put(item.toJson());
                if (loopMode != 0) {
                    break;
                }
            }
            obj.put(STRINGS[1], array);
        }
    }

    List<Condition> getItems() {
        return this.items;
    }

    /**
     * Shared empty instance; its list is unmodifiable, so reusing it is harmless.
     */
    public static final ConditionList EMPTY = new ConditionList(Collections.emptyList());
    private final List<Condition> items;
}
