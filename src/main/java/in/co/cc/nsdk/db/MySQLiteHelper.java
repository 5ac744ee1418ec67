/*
 * Persists outgoing network requests in a local SQLite queue and defines the schema of a telecom
 * operator lookup table. A single shared helper creates both tables on first open, and any version
 * change drops and recreates them, so all stored rows are lost. Requests are stored with headers
 * and params as JSON text; getTopRequest picks the next one by priority and then age, skipping
 * rows flagged as failed this session. incrementRetryIndex sets that flag and bumps the try count,
 * and whiteListAllRequests clears every flag so flagged rows become eligible again. Most database
 * errors are logged and swallowed, but are rethrown when NordedexConstants.DEBUG is set.
 */
package in.co.cc.nsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySQLiteHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 2;

    // Database Name
    private static final String DATABASE_NAME = "nordedexDb";

    /**
     * Scratch list of CREATE statements, cleared and refilled on every createAllTables call, so it
     * never holds more than the two current statements.
     */
    private List<String> mCreateTableStatements = new ArrayList<String>();

    /**
     * The one shared helper, created lazily by getInstance.
     */
    private static MySQLiteHelper sInstance;

    /**
     * Private so that instances come only from getInstance; raising DATABASE_VERSION makes the
     * framework call onUpgrade, which wipes all tables.
     */
    private MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still build a single instance; it keeps the
     * application context rather than the caller's context.
     */
    public static synchronized MySQLiteHelper getInstance(Context context) {
        if (sInstance == null) sInstance = new MySQLiteHelper(context.getApplicationContext());
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The framework calls this only when the database file is first created.
        createAllTables(db);
    }

    private void createAllTables(SQLiteDatabase db) {
        // Clearing first keeps the statements from being added twice when the tables are recreated
        // through dropAllTableAndCreateTables.
        mCreateTableStatements.clear();
        mCreateTableStatements.add("CREATE TABLE " + REQUEST_QUEUE.TABLE_NAME + " ( " + REQUEST_QUEUE.REQUEST_ID + " TEXT PRIMARY KEY, " + REQUEST_QUEUE.REQUEST_URL + " TEXT , " + REQUEST_QUEUE.REQUEST_TYPE + "  INTEGER , " + REQUEST_QUEUE.REQUEST_HEADERS + " TEXT , " + REQUEST_QUEUE.REQUEST_PARAMS + " TEXT , " + REQUEST_QUEUE.REQUEST_JSON + " TEXT , " + REQUEST_QUEUE.REQUEST_TIME + " TEXT , " + REQUEST_QUEUE.REQUEST_PRIORITY + " INTEGER , " + REQUEST_QUEUE.FAILED_THIS_SESSION + " TINYINT(1) , " + REQUEST_QUEUE.REQUEST_TRIES + " INTEGER )");
        mCreateTableStatements.add("CREATE TABLE " + TELECOM_LIST.TABLE_NAME + " ( " + TELECOM_LIST.TELECOM_ID + " TEXT PRIMARY KEY, " + TELECOM_LIST.TELECOM_MNC + " INTEGER , " + TELECOM_LIST.TELECOM_MCC + "  INTEGER , " + TELECOM_LIST.TELECOM_COUNTRY + " TEXT , " + TELECOM_LIST.TELECOM_OPERATOR + " TEXT , " + TELECOM_LIST.TELECOM_SHORT_CODE + " TEXT , " + TELECOM_LIST.TELECOM_KEYWORD + " TEXT )");

        for (String createStatement : mCreateTableStatements) {
            // Each statement runs on its own, so a failure on one table is logged and the other
            // table is still created.
            try {
                db.execSQL(createStatement);
            } catch (SQLException e) {
                e.printStackTrace();
                NLog.e("Unable to create table: " + createStatement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: whatever oldVersion and newVersion are, both tables are dropped
        // and rebuilt, discarding queued requests.
        dropAllTableAndCreateTables(db);
    }

    private void dropAllTableAndCreateTables(SQLiteDatabase db) {
        // Holds table names, not full statements; each one is wrapped in a DROP TABLE IF EXISTS
        // below.
        String[] dropTableStatements = { REQUEST_QUEUE.TABLE_NAME
                , TELECOM_LIST.TABLE_NAME };
        // Drop older table if existed
        for (String dropTableStatement : dropTableStatements) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + dropTableStatement);
            } catch (SQLException e) {
                e.printStackTrace();
                NLog.e("Unable to drop table: " + dropTableStatement);
            }
        }
        // Create tables again
        onCreate(db);
    }

    /**
     * Public entry point that wipes and rebuilds both tables on demand; it does nothing beyond
     * logging if the database cannot be opened.
     */
    public void dropAllTableAndCreateTables() {
        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) {
            NLog.e("Unable to drop tables");
            return;
        }
        dropAllTableAndCreateTables(db);
    }

    /**
     * Turns any failure to open the database into a null return, so every caller must check for
     * null before use.
     */
    private SQLiteDatabase getReadableDataBaseSafe() {

        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("Unable to open readable database");
        }
        return db;
    }

    private SQLiteDatabase getWritableDataBaseSafe() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (Throwable t) {
            t.printStackTrace();
            NLog.e("Unable to open writable database");
        }
        return db;
    }

    /* Request */
    public static class REQUEST_QUEUE {
        public static final String TABLE_NAME = "REQUEST_QUEUE";
        public static final String REQUEST_ID = "request_id";
        public static final String REQUEST_URL = "request_url";
        public static final String REQUEST_TYPE = "request_type";
        public static final String REQUEST_HEADERS = "request_headers";
        public static final String REQUEST_PARAMS = "request_params";
        public static final String REQUEST_JSON = "request_json";
        public static final String REQUEST_TIME = "request_time";
        public static final String REQUEST_PRIORITY = "request_priority";
        public static final String FAILED_THIS_SESSION = "failed_this_session";
        public static final String REQUEST_TRIES = "request_tries";
    }

    public boolean insertCommonRequest(CommonRequest cr) {
        boolean insertOk = false;

        // The id becomes the primary key and the url is needed to resend the request, so both must
        // be non-empty.
        if (cr == null || TextUtils.isEmpty(cr.getId()) || TextUtils.isEmpty(cr.getUrl())) {
            // In debug builds bad input fails loudly; in release it is logged and false is
            // returned.
            if (NordedexConstants.DEBUG) throw new IllegalArgumentException("Common request null or id null or url null");
            else NLog.e("Common request null or id null or url null");
            return insertOk;
        }

        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) {
            NLog.e("Unable to open database");
            return insertOk;
        }

        ContentValues cv = new ContentValues();

        cv.put(REQUEST_QUEUE.REQUEST_ID, cr.getId());
        cv.put(REQUEST_QUEUE.REQUEST_TYPE, cr.getRequestType());
        cv.put(REQUEST_QUEUE.REQUEST_URL, cr.getUrl());

        Map<String, String> headers = cr.getHeaders();
        // Empty or null maps leave the column NULL, and the reader skips empty columns, so an
        // empty map comes back as unset.
        if (headers != null && headers.size() > 0) cv.put(REQUEST_QUEUE.REQUEST_HEADERS, GeneralUtil.mapToJson(headers));

        Map<String, String> params = cr.getParam();
        if (params != null && params.size() > 0) cv.put(REQUEST_QUEUE.REQUEST_PARAMS, GeneralUtil.mapToJson(params));

        JSONObject json = cr.getJsonData();
        // JSONObject.names() is null for an object with no keys, so only objects with at least one
        // key are stored.
        if (json != null && json.names() != null && json.names().length() > 0) cv.put(REQUEST_QUEUE.REQUEST_JSON, json.toString());

        // A timestamp of 0 means unset; it is filled with the current time and also written back
        // into cr, so the caller sees the stored value.
        if (cr.getTimeStamp() == 0) cr.setTimeStamp(Calendar.getInstance().getTimeInMillis());
        cv.put(REQUEST_QUEUE.REQUEST_TIME, cr.getTimeStamp());

        cv.put(REQUEST_QUEUE.REQUEST_PRIORITY, cr.getPriority());
        cv.put(REQUEST_QUEUE.REQUEST_TRIES, cr.getRetries());
        // The boolean is stored as 1 or 0 and read back by comparing with 1.
        cv.put(REQUEST_QUEUE.FAILED_THIS_SESSION, cr.isFailedThisSession() ? 1 : 0);


        try {
            // insertOrThrow throws on a duplicate request_id, so inserting the same id twice
            // returns false in release and rethrows in debug.
            db.insertOrThrow(REQUEST_QUEUE.TABLE_NAME, null, cv);
            insertOk = true;
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("unable to insert " + cv);
        }
        return insertOk;
    }

    public CommonRequest getTopRequest() {
        CommonRequest cr = null;
        SQLiteDatabase db;
        try {
            db = getReadableDataBaseSafe();
            if (db == null) return cr;
            String[] columns = null; // return all columns
            String selection = REQUEST_QUEUE.FAILED_THIS_SESSION + "=?";
            // The argument is the string "0"; the column's numeric affinity makes it compare equal
            // to the stored integer 0.
            String[] selectionArgs = { "0" };
            String groupBy = null;
            String having = null;
            // Smaller priority values come first, and ties go to the older time; for example
            // priorities 2 and 1 yield the priority-1 row, and two priority-1 rows yield the
            // earlier one.
            String orderBy = REQUEST_QUEUE.REQUEST_PRIORITY + " ASC ," + REQUEST_QUEUE.REQUEST_TIME + " ASC";
            String limit = "1";

            Cursor c = db.query(REQUEST_QUEUE.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (c == null) return cr;
            // Returns null when the queue is empty or every row is flagged as failed this session.
            if (c.getCount() >= 1 && c.moveToFirst()) {
                cr = extractCommonRequestFromCursor(c);
                c.close();
            }
            else c.close();
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("unable to get top request ");
        }
        return cr;
    }

    /**
     * Unlike getTopRequest, this returns flagged rows too; it returns null rather than an empty
     * list when the table is empty or cannot be read.
     */
    public ArrayList<CommonRequest> getAllRequest() {
        ArrayList<CommonRequest> listRequestQueueString = null;
        SQLiteDatabase db;
        try {
            db = getReadableDataBaseSafe();
            if (db == null) return listRequestQueueString;
            String[] columns = null; // return all columns
            String selection = null; // default
            String[] selectionArgs = null; //default
            String groupBy = null;
            String having = null;
            String orderBy = REQUEST_QUEUE.REQUEST_PRIORITY + " ASC ," + REQUEST_QUEUE.REQUEST_TIME + " ASC";
            String limit = null;

            Cursor c = db.query(REQUEST_QUEUE.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (c == null) return listRequestQueueString;
            if (c.getCount() >= 1 && c.moveToFirst()) {
                // Sized to the row count so the list does not grow while filling.
                listRequestQueueString = new ArrayList<CommonRequest>(c.getCount());
                do {
                    CommonRequest cr = extractCommonRequestFromCursor(c);
                    listRequestQueueString.add(cr);
                } while (c.moveToNext());
                c.close();
            }
            else c.close();
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("unable to get top request ");
        }
        return listRequestQueueString;
    }

    /**
     * Expects a cursor holding all request columns, positioned on a row; it rebuilds the maps from
     * JSON text only for non-empty columns.
     */
    private CommonRequest extractCommonRequestFromCursor(Cursor c) {
        CommonRequest cr = null;
        if (c == null) return cr;
        cr = new CommonRequest();
        cr.setId(c.getString(c.getColumnIndex(REQUEST_QUEUE.REQUEST_ID)));
        cr.setUrl(c.getString(c.getColumnIndex(REQUEST_QUEUE.REQUEST_URL)));
        cr.setRequestType(c.getInt(c.getColumnIndex(REQUEST_QUEUE.REQUEST_TYPE)));
        String headerString = c.getString(c.getColumnIndex(REQUEST_QUEUE.REQUEST_HEADERS));
        if (!TextUtils.isEmpty(headerString)) cr.setHeaders(GeneralUtil.jsonToMap(headerString));
        String paramsString = c.getString(c.getColumnIndex(REQUEST_QUEUE.REQUEST_PARAMS));
        if (!TextUtils.isEmpty(paramsString)) cr.setParam(GeneralUtil.jsonToMap(paramsString));
        String json = c.getString(c.getColumnIndex(REQUEST_QUEUE.REQUEST_JSON));
        if (!TextUtils.isEmpty(json)) cr.setJsonData(json);
        cr.setTimeStamp(c.getLong(c.getColumnIndex(REQUEST_QUEUE.REQUEST_TIME)));
        cr.setPriority(c.getInt(c.getColumnIndex(REQUEST_QUEUE.REQUEST_PRIORITY)));
        cr.setRetries(c.getInt(c.getColumnIndex(REQUEST_QUEUE.REQUEST_TRIES)));
        // Any stored value other than 1 reads back as not failed.
        cr.setIsFailedThisSession(c.getInt(c.getColumnIndex(REQUEST_QUEUE.FAILED_THIS_SESSION)) == 1 ? true : false);
        return cr;
    }

    /**
     * Clears the failed-this-session flag on all queued requests.
     * @return number of rows affected, or 0 if the database is unavailable or an exception occurs
     */
    public int whiteListAllRequests() {
        // Unlike the other writers, exceptions here are only printed, even in debug, and 0 is
        // returned.
        int updated = 0;
        ContentValues cv = new ContentValues();
        cv.put(REQUEST_QUEUE.FAILED_THIS_SESSION, 0);

        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) return updated;
        try {
            updated = db.update(REQUEST_QUEUE.TABLE_NAME, cv, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return updated;
    }

    /**
     * Marks the request as failed this session, so getTopRequest skips it until
     * whiteListAllRequests runs, and raises its try count by one; for example a stored count of 2
     * becomes 3.
     */
    public int incrementRetryIndex(String requestId) {
        int rowUpdated = 0;
        ContentValues cv = new ContentValues();
        cv.put(REQUEST_QUEUE.FAILED_THIS_SESSION, 1);
        // The current count is read in a separate query before the update, so the read and the
        // write are two steps, not one atomic statement.
        cv.put(REQUEST_QUEUE.REQUEST_TRIES, getTotalRetries(requestId) + 1);
        String where = REQUEST_QUEUE.REQUEST_ID + "=?";
        String[] args = { requestId };
        SQLiteDatabase db = getWritableDataBaseSafe();
        // If the id is not in the table, getTotalRetries yields 0 and the update matches no rows,
        // so 0 is returned.
        if (db == null) return rowUpdated;
        try {
            rowUpdated = db.update(REQUEST_QUEUE.TABLE_NAME, cv, where, args);
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("Unable to update " + cv);
        }
        return rowUpdated;
    }

    /**
     * Returns 0 when the row is missing, the database cannot be opened, or a release-build error
     * occurs, which makes a missing row look the same as a request with no tries.
     */
    private int getTotalRetries(String requestId) {
        int totalRetries = 0;
        SQLiteDatabase db;
        try {
            db = getReadableDataBaseSafe();
            if (db == null) return totalRetries;
            String[] columns = { REQUEST_QUEUE.REQUEST_TRIES };
            String selection = REQUEST_QUEUE.REQUEST_ID + "=?";
            String[] selectionArgs = { requestId };
            String groupBy = null;
            String having = null;
            String orderBy = null;
            String limit = null;

            Cursor c = db.query(REQUEST_QUEUE.TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

            if (c == null) return totalRetries;
            if (c.getCount() >= 1 && c.moveToFirst()) {
                totalRetries = c.getInt(c.getColumnIndex(REQUEST_QUEUE.REQUEST_TRIES));
                c.close();
            }
            else c.close();
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("unable to get TotalRetries ");
        }
        return totalRetries;
    }

    /**
     * Because request_id is the primary key, the returned count is 0 or 1.
     */
    public int deleteEntry(String requestId) {
        int deleted = 0;
        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) return deleted;
        try {
            deleted = db.delete(REQUEST_QUEUE.TABLE_NAME, REQUEST_QUEUE.REQUEST_ID + "=?", new String[]{requestId});
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("unable to delete entry " + requestId);
        }
        return deleted;
    }

    /**
     * Removes every queued request but keeps the table and leaves the telecom table untouched;
     * returns the number of rows deleted.
     */
    public int deleteRequestTable() {
        int deleted = 0;
        SQLiteDatabase db = getWritableDataBaseSafe();
        if (db == null) return deleted;
        try {
            deleted = db.delete(REQUEST_QUEUE.TABLE_NAME, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
            if (NordedexConstants.DEBUG) throw t;
            NLog.e("unable to delete entries ");
        }
        return deleted;
    }
    /* Request ends */

    /* Table for telecom operator lookup */
    public static class TELECOM_LIST {
        /**
         * This class only creates and drops this table; it has no methods that read or write its
         * rows.
         */
        public static final String TABLE_NAME = "TELECOM_LIST";
        public static final String TELECOM_ID = "telco_id";
        public static final String TELECOM_MNC = "telco_mnc";
        public static final String TELECOM_MCC = "telco_mcc";
        public static final String TELECOM_COUNTRY = "telco_country";
        public static final String TELECOM_OPERATOR = "telco_operator";
        public static final String TELECOM_SHORT_CODE = "telco_short_code";
        public static final String TELECOM_KEYWORD = "telco_keyword";
    }




}
