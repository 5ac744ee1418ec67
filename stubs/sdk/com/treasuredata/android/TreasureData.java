// Stand-in for TreasureData's Android SDK (not served): keeps the events added to each table, with
// the fields the enabled auto-appends add; an upload hands the kept events to the log under the tag
// "TreasureData", empties the buffer and calls back on the main looper. The first-run flag lives in
// the app's preferences.
package com.treasuredata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class TreasureData {
    private static final String TAG = "TreasureData";
    private static String apiEndpoint = "https://in.treasuredata.com";
    private static TreasureData sharedInstance;
    private static String sessionId;

    private final Context context;
    private final String apiKey;
    private final Map<String, Object> appended = new HashMap<String, Object>();
    private final List<String> buffer = new ArrayList<String>();
    private String defaultDatabase;

    private TreasureData(Context context, String apiKey) {
        this.context = context;
        this.apiKey = apiKey;
    }

    public static void initializeApiEndpoint(String endpoint) {
        apiEndpoint = endpoint;
    }

    /** The stand-in keeps its events in memory only, so there is nothing to encrypt. */
    public static void initializeEncryptionKey(String key) {
    }

    public static synchronized void initializeSharedInstance(Context context, String apiKey) {
        sharedInstance = new TreasureData(context.getApplicationContext(), apiKey);
    }

    /** Before initializeSharedInstance, an instance without an API key, whose adds fail. */
    public static synchronized TreasureData sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TreasureData(null, null);
        }
        return sharedInstance;
    }

    public static synchronized void startSession(Context context) {
        sessionId = UUID.randomUUID().toString();
    }

    public static synchronized void endSession(Context context) {
        sessionId = null;
    }

    /** The stand-in writes its log whatever this says. */
    public static void enableLogging() {
    }

    public synchronized void setDefaultDatabase(String database) {
        defaultDatabase = database;
    }

    public synchronized void enableAutoAppendUniqId() {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).commit();
        }
        appended.put("td_uuid", id);
    }

    public synchronized void enableAutoAppendModelInformation() {
        appended.put("td_model", Build.MODEL);
        appended.put("td_os_ver", Build.VERSION.RELEASE);
    }

    public synchronized void enableAutoAppendAppInformation() {
        appended.put("td_app_package", context.getPackageName());
    }

    public synchronized void enableAutoAppendLocaleInformation() {
        appended.put("td_locale_country", Locale.getDefault().getCountry());
        appended.put("td_locale_lang", Locale.getDefault().getLanguage());
    }

    public void addEvent(String table, Map<String, Object> record) {
        addEventWithCallback(table, record, null);
    }

    public synchronized void addEventWithCallback(String table, Map<String, Object> record, TDCallback callback) {
        if (apiKey == null || defaultDatabase == null || table == null || record == null) {
            callBack(callback, "invalid_param", new IllegalArgumentException("API key, database, table and record are required"));
            return;
        }
        Map<String, Object> event = new HashMap<String, Object>(appended);
        event.putAll(record);
        if (sessionId != null) {
            event.put("td_session_id", sessionId);
        }
        buffer.add(defaultDatabase + "." + table + " " + event);
        callBack(callback, null, null);
    }

    public void uploadEvents() {
        uploadEventsWithCallback(null);
    }

    /**
     * No network request is made here, unlike TreasureData's SDK, which sends the buffered events
     * to the API endpoint.
     */
    public synchronized void uploadEventsWithCallback(TDCallback callback) {
        for (String event : buffer) {
            Log.i(TAG, "upload to " + apiEndpoint + ": " + event);
        }
        buffer.clear();
        callBack(callback, null, null);
    }

    public boolean isFirstRun(Context context) {
        return prefs(context).getBoolean("first_run", true);
    }

    public void clearFirstRun(Context context) {
        prefs(context).edit().putBoolean("first_run", false).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("td_sdk_info", Context.MODE_PRIVATE);
    }

    private static void callBack(final TDCallback callback, final String errorCode, final Exception e) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (errorCode == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(errorCode, e);
                }
            }
        });
    }
}
