/*
 * Typed accessor that reads and writes a value of type T on an object of type V and exposes the
 * underlying reflected Method; getValueType returns the class of V, not of T.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface PropertyBinding<T,V>
{
    Class<V> getValueType();
    Method getMethod() throws NoSuchMethodException;
    void setValue(V obj, T value);
    T getValue(V obj);
}
