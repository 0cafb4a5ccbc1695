package com.cydetec.common.vr.annotation;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * An open database, shared by the DAOs built on it.
 */
public class DbConnection {

    private final SQLiteDatabase database;

    public DbConnection(Context context, SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
