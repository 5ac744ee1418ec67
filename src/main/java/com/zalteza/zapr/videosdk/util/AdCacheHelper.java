/*
 * Tracks cached video files in an SQLite table keyed by path with a last-used time, so callers can
 * list entries newest first, touch one when it is stored or used, and delete stale ones singly or
 * in a batch.
 */
package com.zalteza.zapr.videosdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The cached video files, each path with the time it was last stored or used, in a small SQLite
 * database.
 */
public class AdCacheHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "zapr_ad_cache.db";
    private static final String TABLE = "ad_cache";
    private static final String COL_PATH = "path";
    private static final String COL_LAST_USED = "last_used";

    public AdCacheHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // path is the primary key, so each file has at most one row, which the replace in
        // updateCacheEntry relies on.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_PATH + " TEXT PRIMARY KEY, "
                + COL_LAST_USED + " INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every entry, most recently used first, so that keeping the first N keeps the newest.
     */
    public LinkedHashMap<String, Long> getAllCacheEntries() {
        LinkedHashMap<String, Long> entries = new LinkedHashMap<>();
        // Ordered by last_used descending; rows with equal times come back in whatever order
        // SQLite returns them.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COL_PATH, COL_LAST_USED},
                null, null, null, null, COL_LAST_USED + " DESC");
        // The cursor is closed even if reading a row throws.
        try {
            while (cursor.moveToNext()) {
                // LinkedHashMap keeps the query's order; a plain HashMap would lose the
                // newest-first ordering callers depend on.
                entries.put(cursor.getString(0), cursor.getLong(1));
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /** Adds the path or sets its last-use time. */
    public void updateCacheEntry(String path, long lastUsed) {
        ContentValues values = new ContentValues();
        values.put(COL_PATH, path);
        values.put(COL_LAST_USED, lastUsed);
        // CONFLICT_REPLACE turns the insert into an upsert on the path key: storing /a at 100 and
        // then at 200 leaves one row, /a with 200.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteCacheEntry(String path) {
        getWritableDatabase().delete(TABLE, COL_PATH + " = ?", new String[]{path});
    }

    public void deleteCacheEntries(List<String> paths) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction for the whole list, so either every delete commits or, if one throws,
        // none do; an empty list commits nothing.
        db.beginTransaction();
        try {
            for (String path : paths) {
                db.delete(TABLE, COL_PATH + " = ?", new String[]{path});
            }
            // Without this mark, endTransaction rolls back every delete.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
