package com.apptimize;

interface Database {

    StorageSession session();

    ResultWriter writer();

    android.database.sqlite.SQLiteDatabase getState();

    default StorageSession openReader() {
        return session();
    }

    default ResultWriter openWriter() {
        return writer();
    }
}
