/*
 * Event record carrying a range start and end as longs, written into a JSON object under type id
 * 10. The builder supplies both values at construction, and writeExtras is overridden to add
 * nothing to the extras object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class RangeEvent extends EventRecord {

    private static final String NAME = decrypt("");

    /**
     * Copied once from the builder; nothing here checks that start is not after end.
     */
    private long rangeStart;
    private long rangeEnd;

    public static RangeEventBuilder<?> builder() {
        return new RangeEventBuilderImpl();
    }

    protected RangeEvent(RangeEventBuilder<?> builder) {
        super(builder);
        rangeStart = builder.rangeStart;
        rangeEnd = builder.rangeEnd;
    }

    @Override
    protected void writeFields(JSONObject object) throws JSONException {
        // Both bounds are written as JSON numbers.
        object.put("", rangeStart);
        object.put("", rangeEnd);
    }

    /**
     * Empty override: this event adds no extra fields.
     */
    @Override
    protected void writeExtras(JSONObject ext) {}

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected int getTypeId() {
        // Type id 10 sets this record kind apart, as LongSetEvent uses 6.
        return 10;
    }

    // Decodes the XOR-obfuscated string constant.
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                // The XOR key cycles with the character position, for example index 9 gives 9 % 5
                // = 4 and so key 51.
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
