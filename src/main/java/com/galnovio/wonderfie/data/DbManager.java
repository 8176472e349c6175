package com.galnovio.wonderfie.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galnovio.wonderfie.WFApp;

/**
 * The one app database, opened on first use; after close() the next use opens it again.
 */
public final class DbManager {

    private static SQLiteDatabase db;

    public static synchronized SQLiteDatabase getDatabase() {
        if (db == null || !db.isOpen()) {
            db = WFApp.getInstance().openOrCreateDatabase("wonderfie.db", Context.MODE_PRIVATE, null);
            db.execSQL("create table IF NOT EXISTS tbl_version(tbl_name varchar PRIMARY KEY, tbl_version int)");
        }
        return db;
    }

    public static synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }
}
