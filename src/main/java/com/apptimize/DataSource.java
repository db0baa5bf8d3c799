package com.apptimize;

interface DataSource {
    void addListener(DataSourceListener listener);
}
