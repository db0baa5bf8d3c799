package com.apptimize;

interface Database {

    StorageSession session();

    ResultWriter writer();

    android.database.sqlite.SQLiteDatabase getDatabase();
}
