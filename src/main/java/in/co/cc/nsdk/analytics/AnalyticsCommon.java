package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.treasuredata.android.TDCallback;

import java.util.Map;

/**
 * Contract for one analytics provider. NordedexAnalytics calls each method on every resolved
 * provider, so an implementation may leave the overloads it does not support empty.
 */
public abstract class AnalyticsCommon {

    public abstract void init(Context mContext, String id, boolean enable);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStartSession(Activity activity, String id, String eventName);

    public abstract void onEndSession(Activity activity, String eventName);

    public abstract void logEvent(String eventName);

    public abstract void logEvent(Map<String, String> params, String... eventName);

    public abstract void logEvent(String tableName, Map<String, Object> paramMap);

    public abstract void logEventWithCallback(String tableName, Map<String, Object> paramMap, TDCallback callBack);

    public abstract void enableLog(boolean enable);
}
