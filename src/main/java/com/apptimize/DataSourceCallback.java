package com.apptimize;

public interface DataSourceCallback {
    void handle(AttributeSourceHandler handler);
}
