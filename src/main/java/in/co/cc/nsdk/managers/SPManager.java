/*
 * Wraps one private SharedPreferences file behind a singleton. Setters write asynchronously with
 * apply. Getters return a fixed default when the preferences handle is null or the key is unset.
 * App config and MCC/MNC each keep a default copy under a prefixed key and an override under the
 * plain key; their getters prefer the override. The notification decoration is stored field by
 * field and laid over the builder's default. The app config and the icon map go through Gson.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class SPManager {

    private static final String SHARED_PREF_NAME = "nordedexSharedPrefs";
    /**
     * Null when the first getInstance call had no context. Every method checks it except
     * saveIconMap, which relies on its catch block instead.
     */
    private final SharedPreferences sp;

    private static SPManager sInstance = null;

    private SPManager(Context context) {
        if (context == null) {
            NLog.e("Unable to get SharedPref, context is null");
            sp = null;
        } else {
            sp = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Only the first call's context matters. If that context is null, the instance never gets
     * preferences, even when later calls pass a valid one.
     */
    public static synchronized SPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPManager(context);
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has been called once.
     */
    public static SPManager getBlindInstance() {
        return sInstance;
    }

    public static final String GCM_ID = "GCM_ID";

    public void deleteGCMId() {
        if (sp != null) {
            sp.edit().remove(GCM_ID).apply();
        }
    }

    public void setGCMId(String gcmId) {
        if (sp != null) {
            sp.edit().putString(GCM_ID, gcmId).apply();
        }
    }

    public String getGCMId() {
        return (sp != null) ? sp.getString(GCM_ID, null) : null;
    }

    public static final String APP_VERION = "APP_VERION";

    public void setAppVersion(int ver) {
        if (sp != null) {
            sp.edit().putInt(APP_VERION, ver).apply();
        }
    }

    /**
     * Integer.MIN_VALUE means "never stored or no preferences".
     */
    public int getAppVersion() {
        return (sp != null) ? sp.getInt(APP_VERION, Integer.MIN_VALUE) : Integer.MIN_VALUE;
    }

    public static final String IS_NOTIFICATION_ENABLED = "IS_NOTIFICATION_ENABLED";

    public void setEnabledNotification(boolean flag) {
        if (sp != null) {
            sp.edit().putBoolean(IS_NOTIFICATION_ENABLED, flag).apply();
        }
    }

    public boolean getEnabledNotification() {
        return (sp != null) ? sp.getBoolean(IS_NOTIFICATION_ENABLED, false) : false;
    }

    public static final String USER_PROFILE_DETAILS = "USER_PROFILE_DETAILS";

    /**
     * Key names for the notification decoration and the icon map.
     */
    public static class Notification {
        public static final String TITLE = "Notification_TITLE";
        public static final String CONTENT = "Notification_CONTENT";
        public static final String RES = "Notification_RES";
        public static final String ICON_MAP = "Notification_ICON_MAP";
    }

    /**
     * The default copy's key is DEFAUFLT and APP_CONFIG joined together. The override uses
     * APP_CONFIG alone.
     */
    public static class AppConfig {
        public static final String DEFAUFLT = "AppConfig_DEFAUFLT";
        public static final String APP_CONFIG = "AppConfig_APP_CONFIG";

        public static class Ad {
            public static final String START_ID = "AppConfig_Ad_START_ID";
            public static final String START_PAR = "AppConfig_Ad_START_PAR";
            public static final String START_FAILED_CACHE = "AppConfig_Ad_START_FAILED_CACHE";
            public static final String START_TYPE = "AppConfig_Ad_START_TYPE";
            public static final String START_SEC_DELAY = "AppConfig_Ad_START_SEC_DELAY";

            public static final String END_ID = "AppConfig_Ad_END_ID";
            public static final String END_PAR = "AppConfig_Ad_END_PAR";
            public static final String END_FAILED_CACHE = "AppConfig_Ad_END_FAILED_CACHE";
            public static final String END_TYPE = "AppConfig_Ad_END_TYPE";
            public static final String END_SEC_DELAY = "AppConfig_Ad_END_SEC_DELAY";

            public static final String BETWEEN_ID = "AppConfig_Ad_BETWEEN_ID";
            public static final String BETWEEN_PAR = "AppConfig_Ad_BETWEEN_PAR";
            public static final String BETWEEN_FAILED_CACHE = "AppConfig_Ad_BETWEEN_FAILED_CACHE";
            public static final String BETWEEN_TYPE = "AppConfig_Ad_BETWEEN_TYPE";
            public static final String BETWEEN_SEC_DELAY = "AppConfig_Ad_BETWEEN_SEC_DELAY";

            public static final String INCENT_VIDEO_ID = "AppConfig_Ad_INCENT_VIDEO_ID";
            public static final String INCENT_VIDEO_PAR = "AppConfig_Ad_INCENT_VIDEO_PAR";
            public static final String INCENT_VIDEO_FAILED_CACHE = "AppConfig_Ad_INCENT_VIDEO_FAILED_CACHE";
            public static final String INCENT_VIDEO_TYPE = "AppConfig_Ad_INCENT_VIDEO_TYPE";
            public static final String INCENT_VIDEO_SEC_DELAY = "AppConfig_Ad_INCENT_VIDEO_SEC_DELAY";
        }
    }

    public static class MccMnc {
        public static final String DEFAULT = "MccMnc_DEFAULT";
        public static final String MCC_MNC = "MccMnc_MCC_MNC";
    }

    /**
     * A blank title or text is not written, so the earlier stored value stays. The icon resource
     * is always written.
     */
    public void saveNotificationDecoration(NotificationDecoration dec) {
        if (sp != null && dec != null) {
            SharedPreferences.Editor e = sp.edit();
            if (!TextUtils.isEmpty(dec.getTitle())) {
                e.putString(Notification.TITLE, dec.getTitle());
            }
            if (!TextUtils.isEmpty(dec.getText())) {
                e.putString(Notification.CONTENT, dec.getText());
            }
            e.putInt(Notification.RES, dec.getIconRes());
            e.apply();
        }
    }

    /**
     * Starts from the builder's default decoration and overrides only the stored non-empty
     * strings. The icon is overridden unless it is the MIN_VALUE sentinel.
     */
    public NotificationDecoration getNotificationDecoration() {

        NotificationDecoration dec = NAZARASDK.Notification.getNotificationDecorationBuilder().build();
        if (sp != null) {
            String title = sp.getString(Notification.TITLE, null);
            if (!TextUtils.isEmpty(title)) {
                dec.setTitle(title);
            }
            String contnet = sp.getString(Notification.CONTENT, null);
            if (!TextUtils.isEmpty(contnet)) {
                dec.setText(contnet);
            }
            int res = sp.getInt(Notification.RES, Integer.MIN_VALUE);
            if (res != Integer.MIN_VALUE) {
                dec.setIconRes(res);
            }
        }
        return dec;
    }

    /**
     * Writes the default copy. Empty input is ignored, so this cannot clear a value.
     */
    public void saveAppConfig(String st) {
        if (sp != null && !TextUtils.isEmpty(st)) {
            sp.edit().putString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, st).apply();
        }

    }

    /**
     * Writes the override that getAppConfigString reads first. Empty input is ignored.
     */
    public void updateAppConfig(String st) {
        if (sp != null && !TextUtils.isEmpty(st)) {
            sp.edit().putString(AppConfig.APP_CONFIG, st).apply();
        }
    }

    public String getAppConfigString() {
        // Override first, then the default copy. For example, after saveAppConfig("a") alone it
        // returns "a"; after updateAppConfig("b") it returns "b".
        return (sp != null) ? sp.getString(AppConfig.APP_CONFIG, sp.getString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, null)) : null;
    }


    /**
     * Returns a new, empty SDKAppConfig when nothing is stored or Gson fails to parse. The raw
     * string is printed to stdout.
     */
    public SDKAppConfig getAppConfig() {
        SDKAppConfig dummy = new SDKAppConfig();
        if (sp != null) {
            String response = getAppConfigString();
            if (!TextUtils.isEmpty(response)) {
                try {
                    System.out.println("getAppConfig response " + response);
                    dummy = new Gson().fromJson(response, SDKAppConfig.class);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return dummy;
    }

    /**
     * Same default/override scheme as app config, under the MccMnc keys.
     */
    public void initialSaveMCCMNC(String st) {
        if (sp != null && !TextUtils.isEmpty(st)) {
            sp.edit().putString(MccMnc.DEFAULT + MccMnc.MCC_MNC, st).apply();
        }

    }

    public void updateMCCMNC(String st) {
        if (sp != null && !TextUtils.isEmpty(st)) {
            sp.edit().putString(MccMnc.MCC_MNC, st).apply();
        }
    }

    public String getMCCMNC() {
        return (sp != null) ? sp.getString(MccMnc.MCC_MNC, sp.getString(MccMnc.DEFAULT + MccMnc.MCC_MNC, null)) : null;
    }

    /**
     * A null or empty map is only logged. The map is stored as Gson JSON. A null preferences
     * handle raises an exception here, which the catch logs.
     */
    public void saveIconMap(HashMap<Integer, Integer> iconMap) {
        if (iconMap != null && iconMap.size() >= 1) {
            try {
                sp.edit().putString(Notification.ICON_MAP, new Gson().toJson(iconMap)).apply();
            } catch (Throwable e) {
                NLog.e("Unable to save iconMap");
                e.printStackTrace();
            }
        } else {
            NLog.e("Invalid icon map");
        }
    }

    /**
     * The default is "", and Gson returns null for empty input, so this can return null when
     * nothing was saved. A parse failure or a null preferences handle gives an empty map instead.
     */
    public HashMap<Integer, Integer> getIconMap() {
        HashMap<Integer, Integer> iconMap;
        if (sp != null) {
            try {
                String storedHashMapString = sp.getString(Notification.ICON_MAP, "");
                java.lang.reflect.Type type = new TypeToken<HashMap<Integer, Integer>>() {
                }.getType();
                iconMap = new Gson().fromJson(storedHashMapString, type);
            } catch (Throwable e) {
                NLog.e("Unable to get iconMap");
                e.printStackTrace();
                iconMap = new HashMap<Integer, Integer>();
            }
        } else {
            iconMap = new HashMap<Integer, Integer>();
        }
        return iconMap;
    }


    public static final String SDK_FIRST_LAUNCH = "SDK_FIRST_LAUNCH";

    /**
     * Stores the flag as given. It reads as false when unset.
     */
    public void firstCallSDK(boolean flag) {
        if (sp != null) {
            sp.edit().putBoolean(SDK_FIRST_LAUNCH, flag).apply();
        }
    }

    public boolean isFirstLaunchSDK() {
        return (sp != null) ? sp.getBoolean(SDK_FIRST_LAUNCH, false) : false;
    }

    public static final String API_CREATE_USER_CALLED = "API_CREATE_USER_CALLED";

    public void setApiCreateUserCall(boolean flag) {
        if (sp != null) {
            sp.edit().putBoolean(API_CREATE_USER_CALLED, flag).apply();
        }
    }

    public boolean isApiCreateUserCall() {
        return (sp != null) ? sp.getBoolean(API_CREATE_USER_CALLED, false) : false;
    }
}
