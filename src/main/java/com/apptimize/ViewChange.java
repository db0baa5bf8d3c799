package com.apptimize;

public class ViewChange {
    final Property<?, ?, ?> property;
    final Object value;

    public ViewChange(Property<?, ?, ?> property, Object value) {
        this.property = property;
        this.value = value;
    }
}
