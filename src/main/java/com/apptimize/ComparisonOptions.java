package com.apptimize;

public class ComparisonOptions implements PropertyValueSource {
    public ComparisonOptions() {
    }

    public Object provide(String key) {
        return null;
    }

    public Object getValue(String key) {
        return null;
    }
}
