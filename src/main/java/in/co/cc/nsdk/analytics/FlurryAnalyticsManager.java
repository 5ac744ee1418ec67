/*
 * Adapts the Flurry agent to the AnalyticsCommon contract as a lazily created singleton.
 * NordedexAnalytics resolves it by provider name, calls init once with the configured key, then
 * forwards sessions and named events, which go straight to FlurryAgent. Each call to the agent is
 * wrapped so any Throwable is printed rather than propagated. The table-based and pause/resume
 * methods are left empty because Flurry takes no table names.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.treasuredata.android.TDCallback;

import java.util.Map;

public class FlurryAnalyticsManager extends AnalyticsCommon {

    private static FlurryAnalyticsManager sInstance = null;
    private static Context mContext = null;
    private boolean enable = false;

    private FlurryAnalyticsManager() {
    }

    public static FlurryAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FlurryAnalyticsManager();
        }
        return sInstance;
    }

    @Override
    public void init(Context mContext, String id, boolean enable) {
        try {
            this.enable = enable;
            this.mContext = mContext;
            FlurryAgent.init(mContext, id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so a version name can be set without the instance; it calls FlurryAgent directly.
     */
    public static void setVersionName(String mVersionNumberString) {
        FlurryAgent.setVersionName(mVersionNumberString);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStartSession(Activity activity, String id, String eventName) {
        try {
            FlurryAgent.onStartSession(activity, id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndSession(Activity activity, String eventName) {
        try {
            FlurryAgent.onEndSession(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventName) {
        try {
            FlurryAgent.onEvent(eventName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first name is used; a null or empty array logs nothing, so ("level", "extra")
     * records just "level" with params.
     */
    @Override
    public void logEvent(Map<String, String> params, String... eventName) {
        try {
            if (eventName != null && eventName.length > 0) {
                FlurryAgent.onEvent(eventName[0], params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String tableName, Map<String, Object> paramMap) {
    }

    @Override
    public void logEventWithCallback(String tableName, Map<String, Object> paramMap, TDCallback callBack) {
    }

    @Override
    public void enableLog(boolean enable) {
        enableLogBeforeInit(enable);
    }

    /**
     * Static, so logging can be switched on before init; enableLog simply forwards here.
     */
    public static void enableLogBeforeInit(boolean enable) {
        try {
            FlurryAgent.setLogEnabled(enable);
            FlurryAgent.setLogEvents(enable);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
