// Stand-in for Flurry Analytics (served versions lack init and onEvent): keeps the session state and
// writes each event to the log under the tag "FlurryAgent" instead of sending it to Flurry.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static String apiKey;
    private static String versionName;
    private static String sessionId;
    private static boolean logEvents = true;

    public static synchronized void init(Context context, String key) {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("Flurry API key not specified");
        }
        apiKey = key;
    }

    public static synchronized void setVersionName(String version) {
        versionName = version;
    }

    public static synchronized void onStartSession(Context context, String key) {
        if (apiKey == null) {
            init(context, key);
        }
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            Log.i(TAG, "session started " + sessionId + " version " + versionName);
        }
    }

    public static synchronized void onEndSession(Context context) {
        if (sessionId != null) {
            Log.i(TAG, "session ended " + sessionId);
        }
        sessionId = null;
    }

    public static synchronized boolean isSessionActive() {
        return sessionId != null;
    }

    /** The running session's id, null outside a session. */
    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static void onEvent(String eventName) {
        logEvent(eventName, null);
    }

    public static void onEvent(String eventName, Map<String, String> params) {
        logEvent(eventName, params);
    }

    /** Events need init first, as Flurry drops them before it has a key. */
    public static synchronized void logEvent(String eventName, Map<String, String> params) {
        if (apiKey == null || !logEvents) {
            return;
        }
        Log.i(TAG, "event " + eventName + (params == null ? "" : " " + params));
    }

    /** The stand-in writes its log whatever this says. */
    public static void setLogEnabled(boolean enabled) {
    }

    public static synchronized void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }
}
