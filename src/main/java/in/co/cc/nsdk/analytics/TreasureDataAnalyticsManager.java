/*
 * Wraps the TreasureData SDK behind AnalyticsCommon as a lazily created singleton. init must run
 * first: it stores the context and enable flag, then, if the provider list held by
 * NordedexAnalytics names TREASUREDATA, reads the key and database from that list and configures
 * the SDK's shared instance. Routed events reach the SDK through the table-based overloads, and
 * queued events are uploaded when a session ends. The static upload, session, device-info and
 * logging helpers do nothing until init has run with enable true.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.treasuredata.android.TDCallback;
import com.treasuredata.android.TreasureData;

import in.co.cc.nsdk.utils.NLog;

import java.util.Map;

public class TreasureDataAnalyticsManager extends AnalyticsCommon {
    private static TreasureDataAnalyticsManager sInstance = null;
    /**
     * This is static, although init assigns it through this; checkFirstRun and the first-launch
     * callback read it, so both need init to have run.
     */
    private static Context mContext;
    private boolean enable = false;

    public static TreasureDataAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TreasureDataAnalyticsManager();
        }
        return sInstance;
    }

    public static boolean checkFirstRun() {
        return TreasureData.sharedInstance().isFirstRun(mContext);

    }

    /**
     * On success the SDK's first-run flag is cleared and events are uploaded at once; on error the
     * flag stays set, so a later checkFirstRun still sees a first run.
     */
    public static void addFirstLaunchEvent(String tdTableName, Map<String, Object> params) {
        TreasureData.sharedInstance().addEventWithCallback(tdTableName, params, new TDCallback() {
            @Override
            public void onSuccess() {
                NLog.v("TreasureData.addFirstLaunchEvent:onSuccess:: addFirstLaunchEvent");
                TreasureData.sharedInstance().clearFirstRun(mContext);
                TreasureData.sharedInstance().uploadEvents();
            }

            @Override
            public void onError(String errorCode, Exception e) {
                NLog.e("TreasureData.addFirstLaunchEvent::onError errorCode=" + errorCode + ", ex=" + e);
            }
        });
    }


    /**
     * Unlike the helpers below, these two add events without checking sInstance or the enable
     * flag.
     */
    public static void addEventTD(String tdTableName, Map<String, Object> params) {
        TreasureData.sharedInstance().addEvent(tdTableName, params);

    }

    public static void addEventCallBackTD(String tdTableName, Map<String, Object> params, TDCallback callback) {
        TreasureData.sharedInstance().addEventWithCallback(tdTableName, params, callback);

    }

    /**
     * Returns silently when the singleton was never created or init received enable false; the
     * same two checks guard the session, device-info and logging helpers.
     */
    public static void uploadEventsTD() {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }
        TreasureData.sharedInstance().uploadEvents();
    }

    public static void uploadEventsCallBackTD(TDCallback callback) {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }

        TreasureData.sharedInstance().uploadEventsWithCallback(callback);
    }

    public static void enableDeviceInfoTD() {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }
        TreasureData.sharedInstance().enableAutoAppendUniqId();
        TreasureData.sharedInstance().enableAutoAppendModelInformation();

    }

    public static void startSessionTD(Context mContext) {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }
        TreasureData.startSession(mContext);
    }

    public static void endSessionTD(Context mContext) {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }
        TreasureData.endSession(mContext);
    }


    public static void enableLogging() {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }
        TreasureData.sharedInstance();  //For logs
        TreasureData.enableLogging();
    }

    /**
     * The context and flag are stored before the try, so the static helpers see them even if SDK
     * setup throws. The id argument becomes the encryption key, while mKey, the API key, is read
     * back from the provider list. When NordedexAnalytics.init calls this for the first
     * TREASUREDATA entry, both are that entry's id.
     */
    @Override
    public void init(Context mContext, String id, boolean enable) {
        this.mContext = mContext;
        this.enable = enable;
        try {
            if (NordedexAnalytics.getInstance().checkIsEnabled(
                    AnalyticsType.Name.TREASUREDATA)) {
                NLog.v("********* Treasure Data enabled ********");
                String mKey = NordedexAnalytics.getInstance()
                        .getAnalyticsKey(
                                AnalyticsType.Name.TREASUREDATA);
                NLog.v("Treasure Data key loaded");
                String TD_Data_Database = NordedexAnalytics.getInstance().getTDDatabaseName(AnalyticsType.Name.TREASUREDATA);
                NLog.e("Treasure Data :: Database Name :: " + TD_Data_Database);
                String TD_Data_Table_Name = NordedexAnalytics.getInstance().getTDTableName(AnalyticsType.Name.TREASUREDATA);
                NLog.e("Treasure Data :: Table Name :: " + TD_Data_Table_Name);
                // The endpoint and encryption key are set before initializeSharedInstance so that
                // the shared instance is created with them; the default database is set on it
                // afterwards.
                TreasureData.initializeApiEndpoint("https://in.treasuredata.com");
                TreasureData.initializeEncryptionKey(id);
                TreasureData.initializeSharedInstance(mContext, mKey);
                TreasureData.sharedInstance().setDefaultDatabase(TD_Data_Database);
                // These two helpers check the enable flag, but the append calls after them run
                // regardless, so with enable false the unique id and the model, app and locale
                // information are still appended.
                enableLogging();
                enableDeviceInfoTD();
                TreasureData.sharedInstance().enableAutoAppendUniqId();
                TreasureData.sharedInstance().enableAutoAppendModelInformation();
                TreasureData.sharedInstance().enableAutoAppendAppInformation();
                TreasureData.sharedInstance().enableAutoAppendLocaleInformation();
            } else {
                NLog.v("********* Treasure Data not enabled ********");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventName) {
    }

    /**
     * A null map adds nothing; the table name is passed on as given.
     */
    @Override
    public void logEvent(String tdTableName, Map<String, Object> params) {
        if (null != params)
            addEventTD(tdTableName, params);
    }

    @Override
    public void logEventWithCallback(String tdTableName, Map<String, Object> params, TDCallback callback) {
        if (null != params)
            addEventCallBackTD(tdTableName, params, callback);
    }

    @Override
    public void logEvent(Map<String, String> params, String... eventName) {
    }

    @Override
    public void onStartSession(Activity activity, String id, String eventName) {
    }

    /**
     * Ending a session uploads the queued events when enabled; starting a session does nothing
     * here.
     */
    @Override
    public void onEndSession(Activity activity, String eventName) {
        if (sInstance == null) {
            return;
        }
        if (!sInstance.enable) {
            return;
        }
        uploadEventsTD();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void enableLog(boolean enable) {
    }
}
