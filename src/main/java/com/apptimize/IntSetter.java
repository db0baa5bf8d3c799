/*
 * Converter between JSON numbers and Integer: toJson returns the value as is, while fromJson
 * truncates any Number through intValue, so 2.9 becomes 2, and maps null to null.
 */
package com.apptimize;

public class IntSetter implements Converter<Number, Integer> {
    @Override
    public Number toJson(Integer value) {
        return value;
    }

    @Override
    public Integer fromJson(Number data) {
        return data == null ? null : data.intValue();
    }

    @Override
    public Class<Number> getSerializedType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getValueType() {
        return Integer.class;
    }
}
