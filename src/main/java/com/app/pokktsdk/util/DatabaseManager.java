/*
 * Wraps a SQLite database of three tables, and callers choose a table's column list by its index
 * into COLUMNS. open() must run before insert, query, update or delete, because those calls use
 * the database field that open() sets. Cursors returned by the query methods belong to the caller,
 * who must close them. updateStatus2 reads a row through another manager and then rewrites the
 * status of every row with the same t_id.
 */
package com.app.pokktsdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

public class DatabaseManager {

    /**
     * Column lists are indexed by the tableNo arguments: 0 is tbl_transaction, 1 is tbl_offer and
     * 2 is tbl_notification. Insert maps values by position, so the order must match the create
     * statements in TellalinDatabaseHelper.
     */
    public static String COLUMNS[][] = {
            {
                    "sr_no",
                    "t_id",
                    "coins",
                    "type",
                    "app_install_type",
                    "package_name",
                    "status"
            },
            {
                    "sr_no",
                    "offer_id",
                    "use_date",
                    "expiry_days",
                    "url",
                    "video_file_name",
                    "image_file_name",
                    "event_uri"
            },
            {
                    "sr_no",
                    "notification_id",
                    "app_id",
                    "header",
                    "body",
                    "image_url",
                    "image_local_path",
                    "uuid",
                    "timestamp",
                    "update_time",
                    "repeat_by",
                    "frequency",
                    "dates",
                    "hour",
                    "days"
            },
            {
                    "_i"
            }
    };
    /**
     * Both fields stay null until open(), so a method that uses them before then throws
     * NullPointerException.
     */
    private TellalinDatabaseHelper dbHelper;
    private SQLiteDatabase database;
    private Context context = null;

    public DatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * Pairs columns[i] with columnValues[i]. A length mismatch throws before the database is
     * touched, and the result is the number of rows changed.
     */
    public int update(String tableName, String columns[], String columnValues[],
                      String where, String[] selectionArgs) throws Exception {

        ContentValues updateArray;
        updateArray = new ContentValues();

        if (columns.length != columnValues.length)
            throw new Exception(
                    "columns array length not equal to value array length");

        for (int i = 0; i < columnValues.length; i++) {
            updateArray.put(columns[i], columnValues[i]);
        }

        int updatedCount = database.update(tableName, updateArray, where, selectionArgs);

        return updatedCount;
    }

    /**
     * Value i goes to COLUMNS[tableNo][i + 1], so sr_no is skipped and left to autoincrement. For
     * example, tableNo 0 with {"t1", "10"} sets t_id = "t1" and coins = "10" and leaves the rest
     * NULL. Passing more values than the table has non-key columns throws
     * ArrayIndexOutOfBoundsException, and SQLiteDatabase.insert returns the new row id or -1.
     */
    public synchronized long insert(String tableName, int tableNo, String columnValues[]) {
        ContentValues initialValues = new ContentValues();
        for (int i = 0; i < columnValues.length; i++) {
            initialValues.put(COLUMNS[tableNo][i + 1], columnValues[i]);
        }
        return database.insert(tableName, null, initialValues);
    }

    /**
     * Queries all columns of the given table; returns null if the query fails.
     */
    public synchronized Cursor querySingle(String tableName, int tableNo,
                                           String selection, String sortByKey) {
        Cursor cursor;
        try {
            // No selection arguments are passed, so any values must already be inside the
            // selection string. Any failure yields null rather than an exception.
            cursor = database.query(tableName, COLUMNS[tableNo], selection,
                    null, null, null, sortByKey);
        } catch (Exception e) {
            return null;
        }

        return cursor;
    }


    public synchronized Cursor query(String tableName, int tableNo,
                                     String selection, String[] selectionArgs, String groyBy,
                                     String having, String sortByKey) throws SQLException {

        // Unlike querySingle, errors from the query propagate to the caller.
        Cursor mCursor = database.query(tableName, COLUMNS[tableNo],
                selection, selectionArgs, groyBy, having, sortByKey);

        return mCursor;
    }

    public synchronized DatabaseManager open() throws SQLException {
        // Each call builds a new helper. getWritableDatabase creates the file on first use or runs
        // onUpgrade when the version has changed.
        dbHelper = new TellalinDatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Opens dbManager and reads the first row matching where. Columns 1 and 6 are taken as the id
     * and the status, which fits table 0 (t_id, status). The row is updated only when the stored
     * status differs, and the method returns true only if a row changed. The write goes through
     * this instance's database, so this instance must be open when dbManager is another instance.
     */
    public boolean updateStatus2(DatabaseManager dbManager, String tableName,
                                 int tableNumber, String where, String status, Context appCtx) throws SQLException {

        boolean operationStatus = false;
        Cursor cursor = null;

        try {
            dbManager.open();
            cursor = dbManager.querySingle(tableName, tableNumber, where, null);
            Logger.e("updateStatus() : where :: " + where);
            String transactionId = null;

            // A failed or empty query skips the update, and the method returns false.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                transactionId = cursor.getString(cursor.getColumnIndex(COLUMNS[tableNumber][1]));
                String db_status = cursor.getString(cursor.getColumnIndex(COLUMNS[tableNumber][6]));
                Logger.e("updateStatus() : db_status :: " + db_status);

                if (!TextUtils.equals(db_status, status)) {
                    ContentValues values = new ContentValues();

                    values.put(COLUMNS[tableNumber][6], status);
                    Logger.e("updateStatus() : status :: " + COLUMNS[tableNumber][6] + "=" + status);

                    where = "t_id=?";
                    Logger.e("updateStatus() : where :: " + where);

                    int temp = database.update(tableName, values, where, new String[]{String.valueOf(transactionId)});

                    operationStatus = operationStatus || (temp > 0);
                }

                Logger.e("updateStatus() : operationStatus:: " + operationStatus);
            }

            if (cursor != null)
                cursor.close();

            // Closing dbManager closes its helper, so it must be opened again before further use.
            if (dbManager != null)
                dbManager.close();

        } catch (Exception e) {
            Logger.printStackTrace(e);
        }

        return operationStatus;
    }

    public synchronized boolean delete(String tableName, String where, String[] selectionArgs) {
        // Returns true when at least one row was removed.
        return (database.delete(tableName, where, selectionArgs) > 0);
    }

    public void close() {
        // Throws NullPointerException if open() was never called.
        dbHelper.close();
    }

    private static class TellalinDatabaseHelper extends SQLiteOpenHelper {

        TellalinDatabaseHelper(Context context) {
            // The database file is "tellalin_sdk" at schema version 3. Raising the version runs
            // onUpgrade, which drops all data.
            super(context, "tellalin_sdk", null, 3);

        }

        /**
         * Runs only when no database file exists yet, and sr_no is assigned by autoincrement.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table tbl_transaction (sr_no integer primary key autoincrement,t_id text,coins text,type text,app_install_type text,package_name text,status text);");

            db.execSQL("create table tbl_offer (sr_no integer primary key autoincrement, offer_id text, use_date text, expiry_days text, url text,video_file_name text, image_file_name text, event_uri text default null);");

            db.execSQL("create table tbl_notification (sr_no integer primary key autoincrement, notification_id text, app_id text, header text, body text,image_url text, image_local_path text, uuid text, timestamp text, update_time text, repeat_by text, frequency text, dates text, hour text, days text);");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.e("DataBase : Upgrading database from version " + oldVersion
                    + " to " + newVersion + ", which will destroy all old data");

            // The create statements below repeat those in onCreate, so a schema change must be
            // made in both places.
            db.execSQL("DROP TABLE IF EXISTS tbl_transaction");
            db.execSQL("DROP TABLE IF EXISTS tbl_offer");
            db.execSQL("DROP TABLE IF EXISTS tbl_notification");

            db.execSQL("create table tbl_transaction (sr_no integer primary key autoincrement,t_id text,coins text,type text,app_install_type text,package_name text,status text);");

            db.execSQL("create table tbl_offer (sr_no integer primary key autoincrement, offer_id text, use_date text, expiry_days text, url text,video_file_name text, image_file_name text, event_uri text default null);");

            db.execSQL("create table tbl_notification (sr_no integer primary key autoincrement, notification_id text, app_id text, header text, body text,image_url text, image_local_path text, uuid text, timestamp text, update_time text, repeat_by text, frequency text, dates text, hour text, days text);");

        }

    }
}
