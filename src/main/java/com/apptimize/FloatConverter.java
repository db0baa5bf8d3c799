/*
 * Converts between JSON numbers and Float: toJson returns the Float as a Number unchanged,
 * fromJson narrows any Number with floatValue.
 */
package com.apptimize;

public class FloatConverter implements Converter<Number, Float>
{
    @Override
    public Number toJson(Float value)
    {
        return value;
    }

    @Override
    public Float fromJson(Number number)
    {
        return number.floatValue();
    }

    @Override
    public Class<Number> getSerializedType()
    {
        return Number.class;
    }
    @Override
    public Class<Float> getValueType()
    {
        return Float.class;
    }
}
