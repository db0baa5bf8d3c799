/*
 * Converter between CharSequence values and their String form.
 */
package com.apptimize;

public class TextSetter implements Converter<String, CharSequence> {
    @Override
    public String toJson(CharSequence value) {
        // toString drops any styling spans; null stays null.
        return value == null ? null : value.toString();
    }

    @Override
    public CharSequence fromJson(String data) {
        // Returned as is, since a String is already a CharSequence.
        return data;
    }

    @Override
    public Class<String> getSerializedType() {
        return String.class;
    }

    @Override
    public Class<CharSequence> getValueType() {
        return CharSequence.class;
    }
}
