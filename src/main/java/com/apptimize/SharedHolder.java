package com.apptimize;

class SharedHolder<T>
{
    private ValueAccessor<T> accessor;
    private Wrapper<T> wrapper;

    private SharedHolder()
    {
    }
}
