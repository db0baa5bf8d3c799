package com.apptimize;

interface Activity2 {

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
