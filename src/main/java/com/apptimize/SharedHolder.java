/*
 * Package-private mutable holder pairing a ValueAccessor and a Wrapper of the same type; both
 * fields start null.
 */
package com.apptimize;

class SharedHolder<T>
{
    ValueAccessor<T> accessor;
    Wrapper<T> property;

    SharedHolder()
    {
    }
}
