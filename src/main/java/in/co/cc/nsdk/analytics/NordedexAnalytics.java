/*
 * Keeps one list of configured analytics providers and fans every session and event call out to
 * the provider objects resolved for it. init must run first: it stores the list, maps each entry
 * name to the Flurry or TreasureData singleton, then initialises each one, and the TreasureData
 * manager reads its key, database and table back from this same list during its own init. Every
 * later call checks isInitialized, then loops over the list and skips entries with no resolved
 * reference. Routing helpers send an event to one provider by name; for TreasureData they convert
 * string params to an Object map and choose a table.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.treasuredata.android.TDCallback;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NordedexAnalytics {
    private static NordedexAnalytics sInstance = null;
    private ArrayList<AnalyticsType> mAnalyticsProviders = null;
    private Context mContext = null;

    private NordedexAnalytics() {
    }

    public static NordedexAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new NordedexAnalytics();
        }
        return sInstance;
    }

    /**
     * The list is stored before any provider is initialised because
     * TreasureDataAnalyticsManager.init calls checkIsEnabled and the getters below, which read
     * mAnalyticsProviders. A null or empty list is still stored, so every later call fails
     * isInitialized.
     */
    public void init(Context context, ArrayList<AnalyticsType> analyticsList) {
        mAnalyticsProviders = analyticsList;
        mContext = context;
        if (null != mAnalyticsProviders && mAnalyticsProviders.size() >= 1) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (TextUtils.isEmpty(at.name)) {
                    NLog.e("Analytics name empty");
                    continue;
                }
                // Names match case-insensitively, so "flurry" maps like "FLURRY"; an unknown name
                // leaves reference as it was, and continue here moves on to the next entry.
                switch (at.name.toUpperCase()) {
                    case AnalyticsType.Name.FLURRY:
                        at.reference = FlurryAnalyticsManager.getInstance();
                        continue;
                    case AnalyticsType.Name.TREASUREDATA:
                        at.reference = TreasureDataAnalyticsManager.getInstance();
                        continue;
                }
            }

            // This is a second pass so that all references are set before any init runs; each
            // entry's own id and enable flag are passed.
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.init(context, at.id, at.enable);
                }
            }
        } else {
            NLog.e("Empty init , no analytic found");
        }
    }

    public void startSession(Activity activity, String eventName) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.onStartSession(activity, at.id, eventName);
                }
            }
        }
    }

    public void stopSession(Activity activity, String eventName) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.onEndSession(activity, eventName);
                }
            }
        }
    }

    public void logEvent(String eventName) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.logEvent(eventName);
                }
            }
        }
    }

    /**
     * The whole event-name array goes to each provider; Flurry uses the first name and the
     * TreasureData manager ignores this overload. A Throwable from one provider ends the loop for
     * the rest.
     */
    public void logEvent(Map<String, String> params, String... eventName) {
        if (isInitialized()) {
            try {
                for (AnalyticsType at : mAnalyticsProviders) {
                    if (null != at.reference) {
                        at.reference.logEvent(params, eventName);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends only to entries named FLURRY; with null params the plain-name overload is used instead
     * of the map one.
     */
    public void FlurryLogEvent(String eventName, Map<String, String> params) {
        if (isInitialized()) {
            try {
                for (AnalyticsType at : mAnalyticsProviders) {
                    if (null != at.reference && at.name.equalsIgnoreCase(AnalyticsType.Name.FLURRY)) {
                        if (params != null) {
                            at.reference.logEvent(params, eventName);
                        } else {
                            at.reference.logEvent(eventName);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only entries named TREASUREDATA are handled. The caller's params map gains an eventName key,
     * so it must be mutable, and it is copied into the Object map that the table overload expects.
     * A null or empty tableName falls back to the TDtableName of the first TREASUREDATA entry.
     */
    public void TDLogEvent(String eventName, Map<String, String> params, String tableName) {
        if (isInitialized()) {
            try {
                for (AnalyticsType at : mAnalyticsProviders) {
                    // For example, "dfp_video_start" contains "dfp_video" and is gated by
                    // nsdk_events, while "level_complete" matches nothing and is gated by
                    // game_events.
                    if (null != at.reference && at.name.equalsIgnoreCase(AnalyticsType.Name.TREASUREDATA)) {
                        // SDK-internal events are gated by nsdk_events, all others by game_events
                        if (eventName.contains("nordedex_ads_funnel") || eventName.contains("dfp_ads") || eventName.contains("dfp_html") || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data") || eventName.contains("install_referrer") || eventName.contains("InitApiObserver") || eventName.contains("score_post") ? at.nsdk_events : at.game_events) {
                            if (params == null) {
                                params = new HashMap<>();
                            }

                            params.put("eventName", eventName);
                            final HashMap<String, Object> hashMapTD = new HashMap<>();
                            for (Map.Entry<String, String> entry : params.entrySet()) {
                                hashMapTD.put(entry.getKey(), entry.getValue());
                            }

                            String tdTableName = null;
                            if (tableName != null && !tableName.equals("")) {
                                tdTableName = tableName;
                            } else {
                                tdTableName = getTDTableName(AnalyticsType.Name.TREASUREDATA);
                            }
                            // This calls the two-argument logEvent below, which passes the map to
                            // every resolved provider; only the TreasureData manager records it,
                            // since Flurry's table overload is empty.
                            logEvent(tdTableName, hashMapTD);
                        } else {
                            // When the gate is closed the method returns, so no later entry in the
                            // list is visited.
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Routes one event by provider name. TREASUREDATA entries take the gated, table-based path
     * also used by TDLogEvent, and FLURRY entries get the string map or the plain name. Entries
     * with other names are skipped.
     */
    public void logEvent(String eventName, Map<String, String> params, String tableName) {
        if (isInitialized()) {
            try {
                for (AnalyticsType at : mAnalyticsProviders) {
                    if (null != at.reference) {
                        if (at.name.equalsIgnoreCase(AnalyticsType.Name.TREASUREDATA)) {
                            // This is the same gate as TDLogEvent but without "score_post", so
                            // "score_post_level", for example, is decided by game_events here.
                            if (eventName.contains("nordedex_ads_funnel") || eventName.contains("dfp_ads") || eventName.contains("dfp_html") || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data") || eventName.contains("install_referrer") || eventName.contains("InitApiObserver") ? at.nsdk_events : at.game_events) {
                                if (params == null) {
                                    params = new HashMap<>();
                                }

                                params.put("eventName", eventName);
                                final HashMap<String, Object> hashMapTD = new HashMap<>();
                                for (Map.Entry<String, String> entry : params.entrySet()) {
                                    hashMapTD.put(entry.getKey(), entry.getValue());
                                }

                                String tdTableName = null;
                                if (tableName != null && !TextUtils.isEmpty(tableName)) {
                                    tdTableName = tableName;
                                } else {
                                    tdTableName = getTDTableName(AnalyticsType.Name.TREASUREDATA);
                                }
                                logEvent(tdTableName, hashMapTD);
                            } else {
                                // A closed gate skips only this entry; later providers are still
                                // visited.
                                continue;
                            }
                        } else if (at.name.equalsIgnoreCase(AnalyticsType.Name.FLURRY)) {
                            if (params != null) {
                                at.reference.logEvent(params, eventName);
                            } else {
                                at.reference.logEvent(eventName);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every resolved provider receives the table and map; entries with no reference are logged as
     * errors rather than skipped silently.
     */
    public void logEvent(String tableName, Map<String, Object> paramMap) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.logEvent(tableName, paramMap);
                } else {
                    NLog.e("at.reference is null...7");
                }
            }
        }
    }

    public void logEventWithCallback(String tableName, Map<String, Object> paramMap, TDCallback callBack) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.logEventWithCallback(tableName, paramMap, callBack);
                } else {
                    NLog.e("at.reference is null...8");
                }
            }
        }

    }

    public void enableLog(boolean enable) {
        if (isInitialized()) {
            for (AnalyticsType at : mAnalyticsProviders) {
                if (null != at.reference) {
                    at.reference.enableLog(enable);
                }
            }
        }
    }

    /**
     * With NordedexConstants.DEBUG set, calling a fan-out method before init, after an empty init
     * or after disableAllAnalytics throws IllegalStateException; otherwise it logs and returns
     * false, so the call does nothing.
     */
    private boolean isInitialized() {
        boolean isInitialized = true;
        if (sInstance == null || null == mAnalyticsProviders || mAnalyticsProviders.size() < 1) {
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("Analytics not initialized");
            } else {
                NLog.e("Analytics not initialized");
                isInitialized = false;
            }
        }
        return isInitialized;
    }

    /**
     * Dropping the list makes isInitialized fail, so all later calls stop until init runs again;
     * the providers themselves are not told.
     */
    public void disableAllAnalytics() {
        mAnalyticsProviders = null;
    }

    public boolean isEnabled() {
        if (mAnalyticsProviders == null || mAnalyticsProviders.size() <= 0)
            return false;
        else
            return true;
    }

    /**
     * Matches by name only, ignoring the enable flag and whether a reference was resolved.
     */
    public boolean checkIsEnabled(String name) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (name.equalsIgnoreCase(mAnalyticsProviders.get(i).name))
                    return true;
            }
            return false;
        } else
            return false;
    }

    /**
     * Returns the id of the first entry with a matching name, or an empty string when none matches
     * or the list is empty.
     */
    public String getAnalyticsKey(String name) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (name.equalsIgnoreCase(mAnalyticsProviders.get(i).name))
                    return mAnalyticsProviders.get(i).id;
            }
            return "";
        } else
            return "";
    }

    public String getTDDatabaseName(String name) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (name.equalsIgnoreCase(mAnalyticsProviders.get(i).name))
                    return mAnalyticsProviders.get(i).TDdbName;
            }
            return "";
        } else
            return "";
    }

    /**
     * Works like getAnalyticsKey but returns TDtableName, which is null if the entry never set it;
     * TDLogEvent and the three-argument logEvent use this as their fallback table.
     */
    public String getTDTableName(String name) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (name.equalsIgnoreCase(mAnalyticsProviders.get(i).name))
                    return mAnalyticsProviders.get(i).TDtableName;
            }
            return "";
        } else
            return "";
    }
}
