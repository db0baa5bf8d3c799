package com.apptimize;

interface Database {

    StorageSession session();

    ResultWriter writer();

    android.database.sqlite.SQLiteDatabase getDatabase();

    default StorageSession openReader() {
        return session();
    }

    default ResultWriter openWriter() {
        return writer();
    }
}
