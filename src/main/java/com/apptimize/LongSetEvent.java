/*
 * Event record carrying an integer type and a set of long ids, written into a JSON object under
 * type id 6. The builder supplies both values when the event is constructed.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LongSetEvent extends EventRecord {

    private static final String NAME = decrypt("");
    private final int type;
    private final Set<Long> ids;

    /**
     * Each call returns a new builder, so builders are not shared between events.
     */
    public static LongSetEventBuilder<?> builder() {
        return new LongSetEventBuilderImpl();
    }

    protected LongSetEvent(LongSetEventBuilder<?> builder) {
        super(builder);
        type = builder.type;
        // The builder's ids are copied into a new set and wrapped unmodifiable, so later edits to
        // the builder's set never reach this event and callers cannot change it.
        ids = Collections.unmodifiableSet(new HashSet<Long>(builder.ids));
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        object.put("", type);
        // The ids are written in HashSet iteration order, so the array order is not defined.
        object.put("", new JSONArray(ids));
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected int getTypeId() {
        return 6;
    }

    // Decodes the XOR-obfuscated string constant.
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The XOR key cycles with the character position, for example index 7 gives 7 % 5 = 2
            // and so key 75.
            switch (index % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
