/*
 * Registers two reflective AutoCompleteTextView properties in a PropertyRegistry. One is
 * text-valued, using a TextSetter and a CharSequence accessor; the other is numeric, using an
 * IntSetter and an int accessor. Their names come from the STRINGS table, which decode builds when
 * the class loads.
 */
package com.apptimize;

import android.widget.AutoCompleteTextView;

public class AutoCompleteBindings {
    /**
     * STRINGS[1] and STRINGS[3] name the two properties, and STRINGS[2] and STRINGS[0] are the
     * member names handed to the accessors.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode("")};

    public static void register(PropertyRegistry registry) {
        registry.add(Property.create(STRINGS[1], Cache.TEXT, new TextSetter(), ReflectiveAccessor.create(AutoCompleteTextView.class, CharSequence.class, STRINGS[2])));

        registry.add(Property.create(STRINGS[3], Cache.NUMBER, new IntSetter(), new ReflectiveAccessor(AutoCompleteTextView.class, int.class, STRINGS[0])));

    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
