package com.galnovio.wonderfie.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovio.wonderfie.data.DbManager;

/**
 * Base of the table caches: each subclass creates or upgrades its table in upgrade(), run by the
 * constructor, and records the table's version in tbl_version.
 */
public abstract class BaseDbHelper {

    public BaseDbHelper() {
        upgrade();
    }

    protected abstract void upgrade();

    // insert, or replace the row with the same key
    protected static void save(String table, ContentValues values) {
        DbManager.getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    protected static void delete(String table, String where, String[] args) {
        DbManager.getDatabase().delete(table, where, args);
    }

    public static Cursor query(String table, String columns, String where, String[] args) {
        return query(table, columns, where, args, null);
    }

    public static Cursor query(String table, String columns, String where, String[] args, String orderBy) {
        return DbManager.getDatabase().rawQuery("select " + columns + " from " + table + " where " + where
                + (orderBy == null ? "" : " order by " + orderBy), args);
    }

    protected static void execSQL(String sql) {
        DbManager.getDatabase().execSQL(sql);
    }

    // 0 for a table with no version yet
    protected static int getVersion(String table) {
        Cursor c = DbManager.getDatabase().rawQuery("select tbl_version from tbl_version where tbl_name=?", new String[]{table});
        int v = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return v;
    }

    protected static void setVersion(int v, String table) {
        DbManager.getDatabase().execSQL("insert or replace into tbl_version(tbl_name, tbl_version) values(?, ?)", new Object[]{table, v});
    }
}
