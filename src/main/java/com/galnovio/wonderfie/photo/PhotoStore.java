/*
 * Records camera output in table photo_mstr, keyed by file path, and finds the most recent entry.
 * The single instance is created lazily; the base constructor runs upgrade, which creates the
 * table and records version 1. Photos store width and height with duration 0, and videos store
 * duration with size 0. Each row is stamped with the current time.
 */
package com.galnovio.wonderfie.photo;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovio.wonderfie.db.BaseDbHelper;

/**
 * The photos and videos the camera saved, newest last, in table photo_mstr.
 */
public final class PhotoStore extends BaseDbHelper {

    private static PhotoStore instance;

    public static synchronized PhotoStore getInstance() {
        if (instance == null) {
            instance = new PhotoStore();
        }
        return instance;
    }

    @Override
    protected void upgrade() {
        // Version 0 means tbl_version has no row for the table yet; the create is also guarded by
        // if not exists.
        if (getVersion("photo_mstr") < 1) {
            execSQL("create table if not exists photo_mstr(photo_path text primary key, photo_width integer,"
                    + " photo_height integer, photo_duration integer, photo_time integer)");
            setVersion(1, "photo_mstr");
        }
    }

    /** A picture shown at width x height. */
    public void addPhoto(String path, int width, int height) {
        add(path, width, height, 0L);
    }

    /** A video of duration ms. */
    public void addVideo(String path, long duration) {
        add(path, 0, 0, duration);
    }

    private static void add(String path, int width, int height, long duration) {
        ContentValues values = new ContentValues();
        values.put("photo_path", path);
        values.put("photo_width", width);
        values.put("photo_height", height);
        values.put("photo_duration", duration);
        values.put("photo_time", System.currentTimeMillis());
        // Saving a path that is already present replaces its row, so that path takes the newest
        // time.
        save("photo_mstr", values);
    }

    /** Null when nothing is saved yet. */
    public String getNewestPath() {
        // The limit clause rides inside orderBy; rowid breaks the tie when two rows share a
        // millisecond, and "1=1" fills the where clause that query always adds.
        Cursor c = query("photo_mstr", "photo_path", "1=1", null, "photo_time desc, rowid desc limit 1");
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return path;
    }
}
