/*
 * A static facade over the SDK's managers, built around one lazily created instance that holds the
 * application context and a string parameter map restored from PreferenceUtils. init must run
 * first: it creates that instance, merges the caller's parameters, prepares the device, config and
 * user modules, and registers install tracking. Nearly every other entry point passes through
 * isInitialized and then forwards to a manager singleton; the nested classes group these calls by
 * area (ads, analytics, profile, notifications, config, rewards). Install-referrer data is
 * gathered in two delayed runnables, one from init's acquisition callback and one from
 * enableGCMNotification. These runnables share static state: isFirstLaunch, which is read when
 * init runs, and Acquisition's source flag, which decides whether init's path sends a known
 * referrer to the server.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.ScorePostObserver;
import com.treasuredata.android.TDCallback;

import in.co.cc.nsdk.acquisition.AcquisitionListener;
import in.co.cc.nsdk.acquisition.InstallTrackListener;
import in.co.cc.nsdk.acquisition.ManageAcquisition;
import in.co.cc.nsdk.ad.admob.AdMobAdsCallback;
import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.ad.admob.AdMobVideoCallback;
import in.co.cc.nsdk.ad.appnext.AppNextAdsCallback;
import in.co.cc.nsdk.ad.appnext.AppNextManager;
import in.co.cc.nsdk.ad.appnext.AppNextVideoCallback;
import in.co.cc.nsdk.ad.dfp.DFPAdsManager;
import in.co.cc.nsdk.ad.dfp.DFPCrosspromoManager;
import in.co.cc.nsdk.ad.dfp.DFPErrorListener;
import in.co.cc.nsdk.ad.dfp.DFPHTMLManager;
import in.co.cc.nsdk.ad.dfp.DFPInterstitialCallback;
import in.co.cc.nsdk.ad.dfp.DFPManager;
import in.co.cc.nsdk.ad.dfp.DFPVideoCallback;
import in.co.cc.nsdk.ad.dfp.VastVideoActivity;
import in.co.cc.nsdk.ad.fyber.FyberOfferWallManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcAdsCallback;
import in.co.cc.nsdk.ad.ironesrc.IronsrcManager;
import in.co.cc.nsdk.ad.ironesrc.IronsrcVideoCallback;
import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaCallback;
import in.co.cc.nsdk.ad.mobvista.MobVistaManager;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsCallback;
import in.co.cc.nsdk.ad.tellalin.TellalinAdsManager;
import in.co.cc.nsdk.ad.tellalin.TellalinVideoCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsCallback;
import in.co.cc.nsdk.ad.unity.UnityAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprAdsCallback;
import in.co.cc.nsdk.ad.zapr.ZaprAdsManager;
import in.co.cc.nsdk.ad.zapr.ZaprVideoCallback;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.analytics.TreasureDataAnalyticsManager;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.gcm.GCMListener;
import in.co.cc.nsdk.gcm.GCMManager;
import in.co.cc.nsdk.managers.ApiManager;
import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.SocialManager;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.model.TelcoModel;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.event.EventBuilder;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.model.notification.PostNotification;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.GetNotificaitonObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationSubscribeObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.NotificationUnSubscribeObserver;
import in.co.cc.nsdk.network.observers.PostNotificationObserver;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.evtenia.EvteNiaManager;
import in.co.cc.nsdk.rewardmerchandise.RewardMerchandiseManager;
import in.co.cc.nsdk.utils.AppConfigUtil;
import in.co.cc.nsdk.utils.GCMUtil;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no public constructor; the nested static classes reach the single instance through
 * sInstance, so each of them depends on init having run in this process.
 */
public class NAZARASDK {
    /**
     * Tag for the Log.e and Log.v calls in init and enableGCMNotification; NLog calls use their
     * own tagging.
     */
    private static String TAG = "PROFILE_SDK";

    /**
     * Created only in init and never set back to null, since the field is private and no other
     * shown code assigns it; isInitialized tests it together with its context.
     */
    private static NAZARASDK sInstance = null;

    /**
     * Public and writable at runtime; it gates only SOP output to System.out and has no effect on
     * the Log or NLog calls.
     */
    public static boolean isDebug = true;


    /**
     * Set from init with context.getApplicationContext(), so the singleton keeps the application
     * context rather than whatever Activity the caller passed.
     */
    private Context mContext;
    /**
     * The live parameter map: init replaces it with the copy restored by PreferenceUtils,
     * addParams merges into it, and clearAllParams swaps in a new empty map. Writing to the field
     * directly changes it in memory without persisting anything.
     */
    public HashMap<String, String> mParams;

    /**
     * Assigned only in init from SPManager.isFirstLaunchSDK; enableGCMNotification takes its
     * first-time branch when this is false. Because firstCallSDK does not touch this field, the
     * value read at init holds for the rest of the process.
     */
    private static boolean isFirstLaunch = false;


    /**
     * A second call reuses the first instance and its original context, but still reloads the
     * parameters, reruns module setup and registers the acquisition listener again. The context
     * argument must not be null, because getApplicationContext is called on it when the instance
     * is first created.
     */
    public static void init(Context context, HashMap<String, String> params) {
        if (sInstance == null) {
            // Only the first call gets here, so a different context passed later is ignored for
            // the stored instance.
            sInstance = new NAZARASDK(context.getApplicationContext());
        }

        // isFirstLaunch :: to check its first time .....
        isFirstLaunch = SPManager.getInstance(context).isFirstLaunchSDK();
        // The log prints the negation of the stored flag, matching the !isFirstLaunch test that
        // enableGCMNotification uses to choose its first-time branch.
        Log.e(TAG, "init() :: isFirstLaunch: " + String.valueOf(!isFirstLaunch));

        // Replacing mParams with the persisted copy drops any entries made in memory only.
        // addParams then puts the caller's entries over it, so the caller wins on a clash: stored
        // {A=1, B=2} with params {B=3} gives {A=1, B=3}.
        sInstance.mParams = PreferenceUtils.getParams(context);
        // isInitialized already passes because sInstance and its context were set above; a null
        // params map is skipped, and only the new entries are persisted.
        addParams(params);

        // Runs after the merge so that storeAndroidId checks the combined stored and caller keys.
        sInstance.initializeSdkModules(sInstance.getParams());
        // The listener is handed to ManageAcquisition only when isInitialized passes; its
        // installTracking callback schedules the referrer report below.
        Acquisition.init(new AcquisitionListener() {
            @Override
            public void installTracking() {
                // new Handler() with no arguments binds to the Looper of the thread that calls
                // installTracking, so that thread must have one. The runnable fires 7000 ms later
                // and uses the context argument captured from init rather than the stored
                // application context.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A null result is treated as having no recorded referrer and leads to the
                        // UNKNOWN branch; a non-null map is raw-typed, and identity fields are
                        // added to it in place.
                        java.util.HashMap mapData = (java.util.HashMap) ManageInstallReceiver.retrieveCSIReferrer(context);
                        if (mapData != null) {
                            // Util.getUserId prefers the app id saved in PreferenceUtils and falls
                            // back to the ANDROID_ID setting.
                            mapData.put("android_id", Util.getUserId());
                            mapData.put("app_name", "INSTALL_REFERRER");
                            mapData.put("package_name", context.getPackageName());
                            mapData.put("app_version", Util.getAppVersion());
                            mapData.put("app_date", Util.getCurrentDate().toString());
                            mapData.put("app_time", Util.getCurrentTime().toString());
                            // The known referrer goes to the server only when
                            // Acquisition.getSource() is true; setSource is public, and here it is
                            // set true in enableGCMNotification's unknown-referrer branch.
                            // Otherwise this path only logs to analytics.
                            if (Acquisition.getSource()) {
                                Api.sendInstallReferrer(mapData, new InstallReferrerObserver() {
                                    @Override
                                    public void onInstallReferrerSend(boolean succes, String response) {
                                        SOP("====***** 1111 GCMIdObserver succes = " + succes + " response " + response);
                                    }
                                });
                            }
                            // Both analytics calls and the upload each pass through isInitialized
                            // on their own, so they are dropped if the context has been cleared by
                            // the time the runnable fires.
                            NAZARASDK.Analytics.TDLogEvent("sdk_install_referrer", mapData);
                            NAZARASDK.Analytics.FlurryLogEvent("sdk_install_referrer", mapData);
                            Analytics.TreasureData.uploadEventsTD();
                            SOP("=====***** NAZARASDK installTracking");
                        } else {
                            // Fallback payload when no referrer is stored: the five utm keys are
                            // set to UNKNOWN, and the map is sent to the server whatever getSource
                            // returns.
                            java.util.HashMap<String, String> mHashmap = new java.util.HashMap<String, String>();
                            mHashmap.put("android_id", Util.getUserId());
                            mHashmap.put("app_name", "INSTALL_REFERRER_UNKNOWN");
                            mHashmap.put("package_name", context.getPackageName());
                            mHashmap.put("app_version", Util.getAppVersion());
                            mHashmap.put("utm_source", "UNKNOWN");
                            mHashmap.put("utm_medium", "UNKNOWN");
                            mHashmap.put("utm_term", "UNKNOWN");
                            mHashmap.put("utm_content", "UNKNOWN");
                            mHashmap.put("utm_campaign", "UNKNOWN");
                            // The date and time use the device's default time zone, in the formats
                            // built by Util.getCurrentDate and getCurrentTime.
                            mHashmap.put("app_date", Util.getCurrentDate());
                            mHashmap.put("app_time", Util.getCurrentTime());

                            Api.sendInstallReferrer(mHashmap, new InstallReferrerObserver() {
                                @Override
                                public void onInstallReferrerSend(boolean succes, String response) {
                                    SOP("====***** 0000 GCMIdObserver succes = " + succes + " response " + response);
                                }
                            });
                            NAZARASDK.Analytics.TDLogEvent("sdk_install_referrer", mHashmap);
                            NAZARASDK.Analytics.FlurryLogEvent("sdk_install_referrer", mHashmap);
                            Analytics.TreasureData.uploadEventsTD();
                            SOP("=====***** ELSE NAZARASDK installTracking");
                        }

                    }
                }, 7000);
            }
        });
    }

    /**
     * The steps run in this order because the config reflection and the ANDROID_ID fallback both
     * go through the isInitialized gate, and storeMccMnc reads sInstance; all of them rely on init
     * having assigned sInstance first.
     */
    private void initializeSdkModules(HashMap<String, String> params) {
        // Saves through SPManager the TelcoModel line found for the pair held in mccmnc.
        storeMccMnc();
        // Applies the stored app config through AppConfigUtil before any manager singleton is
        // built below.
        AppConfig.reflectFromAppConfig();
        // Gets the merged live map, so a DEVIE_ID already restored from preferences or passed in
        // by the caller stops the ANDROID_ID lookup.
        storeAndroidId(params);

        // Both calls are made only to create the singletons with the application context; their
        // return values are discarded.
        UserManager.getsInstance(mContext);
        AppManager.getsInstance(mContext);
    }

    /**
     * Debug printing for the install-tracking and GCM callbacks; messages go to System.out only
     * when isDebug is true.
     */
    public static void SOP(String msg) {
        if (isDebug)
            System.out.println(msg);
    }

    private void storeMccMnc() {

        int[] mccmnc = {0, 0};
        if (mccmnc != null) {
            // The looked-up line is passed to SPManager unchanged, including whatever TelcoModel
            // returns when it finds no match.
            String line = TelcoModel.getEntireLineFromMccMnc(mccmnc[0], mccmnc[1]);
            SPManager.getInstance(sInstance.getContext()).initialSaveMCCMNC(line);
        }
    }

    /**
     * Adds the device id only when the key is absent. After the first run the key comes back from
     * PreferenceUtils, so the lookup is skipped and the first stored value stays.
     */
    private void storeAndroidId(HashMap<String, String> params) {

        // The key is spelled DEVIE_ID, and every reader has to use that same spelling.
        if (params.get("DEVIE_ID") == null) {
            HashMap<String, String> additionalParams = new HashMap<String, String>();
            // Goes through addParams, so the id is both put into mParams and persisted by
            // PreferenceUtils.updateParams.
            additionalParams.put("DEVIE_ID", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            addParams(additionalParams);
        }
    }

    /**
     * Private, so init is the only place an instance is made.
     */
    private NAZARASDK(Context context) {
        setContext(context);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Public; setting the context to null makes isInitialized fail for every gated call that
     * follows.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the live map itself, the same object that addParams writes into.
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    /**
     * This returns the live map, not a copy: writes through it change SDK params without reaching
     * PreferenceUtils. Before init it returns NordedexConstants.EMPTY_HASHMAP, or throws when DEBUG
     * is set.
     */
    public static HashMap<String, String> getAllParams() {
        if (!isInitialized()) return NordedexConstants.EMPTY_HASHMAP;
        return sInstance.getParams();
    }

    public static void addParams(HashMap<String, String> params) {
        if (isInitialized() && params != null) {
            // putAll overwrites existing keys, and only the entries passed in are handed to
            // PreferenceUtils for persistence, not the whole map.
            sInstance.getParams().putAll(params);
            PreferenceUtils.updateParams(sInstance.getContext(), params);
        }
    }

    /**
     * Almost every public entry point goes through this gate. It fails when init has not run or
     * the stored context is null. With NordedexConstants.DEBUG set it throws IllegalStateException,
     * so the "return false/null" branches in the wrappers are only reached when that flag is off.
     * Otherwise the failure is logged through NLog and the call is dropped.
     */
    private static boolean isInitialized() {
        if (sInstance == null || sInstance.getContext() == null) {
            if (NordedexConstants.DEBUG) throw new IllegalStateException("SDK not initialized");
            else NLog.e("SDK not initialized");
            return false;
        }
        return true;
    }


    /**
     * Clears both memory and storage. DEVIE_ID and GOOGLE_APP_ID are gone afterwards until the
     * next init or enableGCMNotification puts them back.
     */
    public static void clearAllParams() {
        if (isInitialized()) {
            NLog.d("All parameters have been cleared");
            // A new map is assigned instead of clearing the old one, so a map returned earlier by
            // getAllParams still holds the old entries.
            sInstance.mParams = new HashMap<String, String>();
            PreferenceUtils.clearAllParams(sInstance.getContext());
        }
    }

    /**
     * Both forwards happen in this order, the offer wall first and then the social login manager.
     * Neither one checks the request code here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isInitialized()) return;
        FyberOfferWallManager.getInstance().onActivityResult(requestCode, resultCode, data);
        SocialManager.getInstance(sInstance.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Request code 125 with every result granted reports true; anything else reports false.
     * There is no init check, and GeneralUtil.externalObserver is dereferenced, so
     * it must already be set.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Starting from the array length makes an empty result, which a cancelled permission
        // dialog can produce, count as not granted. With {GRANTED, DENIED} the loop ends false;
        // with {GRANTED, GRANTED} it ends true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // A wrong request code or any denial gives the same false report, so the observer cannot
        // tell the two apart.
        if (requestCode != 125 || !granted) {
            GeneralUtil.externalObserver.onAskPermission(false);
        } else {
            GeneralUtil.externalObserver.onAskPermission(true);
        }
    }


    /**
     * Forwards to ten ad managers in a fixed order; the Activity argument is not passed to any of
     * them.
     */
    public static void onPause(Activity a) {
        if (!isInitialized()) return;
        AdMobAdsManager.getInstance().onPause();
        TellalinAdsManager.getInstance().onPause();
        ZaprAdsManager.getInstance().onPause();
        UnityAdsManager.getInstance().onPause();
        MobVistaManager.getInstance().onPause();
        IronsrcManager.getInstance().onPause();
        DFPManager.getInstance().onPause();
        DFPCrosspromoManager.getInstance().onPause();
        DFPAdsManager.getInstance().onPause();
        DFPHTMLManager.getInstance().onPause();

    }

    /**
     * Resumes the same ten managers in the same order that onPause uses.
     */
    public static void onResume(Activity a) {
        if (!isInitialized()) return;
        AdMobAdsManager.getInstance().onResume();
        TellalinAdsManager.getInstance().onResume();
        ZaprAdsManager.getInstance().onResume();
        UnityAdsManager.getInstance().onResume();
        MobVistaManager.getInstance().onResume();
        IronsrcManager.getInstance().onResume();
        DFPManager.getInstance().onResume();
        DFPCrosspromoManager.getInstance().onResume();
        DFPAdsManager.getInstance().onResume();
        DFPHTMLManager.getInstance().onResume();


    }

    /**
     * Only the Zapr manager gets a destroy call; the other managers receive pause and resume only.
     */
    public static void onDestroy() {
        if (!isInitialized()) return;
        ZaprAdsManager.getInstance().onDestroy();

    }


    /**
     * Groups install-source tracking: a process-wide flag telling the init path whether to send
     * known referrers, and access to the stored referrer map.
     */
    public static class Acquisition {
        /**
         * Starts false in every process and is kept only in memory, so it is not carried over to
         * the next launch.
         */
        private static boolean SOURCE_UNKNOWN = false;

        public static boolean getSource() {
            return SOURCE_UNKNOWN;
        }

        public static void setSource(boolean source) {
            SOURCE_UNKNOWN = source;
        }

        /**
         * The listener is dropped when isInitialized fails, and its installTracking callback is
         * then never registered.
         */
        public static void init(AcquisitionListener iListener) {
            if (isInitialized()) {
                ManageAcquisition.getInstance().init(iListener);
            }
        }

        /**
         * No init check: sInstance.mContext is dereferenced directly, so calling this before init
         * throws NullPointerException. The stored map is returned, or null when none was recorded.
         */
        public static HashMap<String, String> getInstallData() {
            return (HashMap<String, String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);
        }

        public static class NordedexInstallTacking {

            /**
             * Returns false before init, or when the context is null, and true once the listener
             * has been handed to ManageInstallReceiver.
             */
            public static boolean init(InstallTrackListener listener) {
                if (!isInitialized()) return false;
                ManageInstallReceiver.getInstance().init(listener);
                return true;
            }
        }
    }

    /**
     * Ad entry points: the top-level methods go through MediationManager, and each nested class
     * wraps one provider's manager with the same gated pattern.
     */
    public static class Mediation {

        /**
         * No init check. The extra carries the ad tag of the string resource named ad_tag_url.
         */
        public static void ShowDFPVideo(Activity context) {
            // Starts VastVideoActivity straight from the given Activity, so that Activity must
            // still be running.
            Intent i = new Intent(context, VastVideoActivity.class);
            i.putExtra("dfp_url", context.getString(ViewUtil.getResId(context, "ad_tag_url", "string")));
            context.startActivity(i);
        }

        /**
         * Both listeners go straight to MediationManager.init after the optional EvteNia step.
         */
        public static void init(Activity a, VideoCallback vlistener, InterstitialCallback iListener) {
            if (!isInitialized()) return;
            // EvteNia setup is best effort: any exception is swallowed so the mediation init
            // below always runs.
            try {
                if (EvteNiaManager.getInstance().isEnable())
                    EvteNiaManager.getInstance().init(a);
            } catch (Exception e) {

            }
            MediationManager.getInstance().init(a, vlistener, iListener);
        }

        /**
         * Connectivity is checked first, so MediationManager is not asked about a video while
         * NetworkUtil reports the device offline.
         */
        public static boolean isVideoAvailable() {
            return isInitialized()
                    && (sInstance.mContext == null || NetworkUtil.isConnected(sInstance.mContext))
                    && MediationManager.getInstance().isVideoAvailable();
        }


        /**
         * Reports false before init; otherwise the mediation manager decides readiness.
         */
        public static boolean isAdReady() {
            if (!isInitialized()) return false;
            else return MediationManager.getInstance().isAdReady();
        }

        /**
         * Passes 0 as the argument to MediationManager.cacheAds.
         */
        public static void cacheAds() {
            if (isInitialized()) {
                MediationManager.getInstance().cacheAds(0);
            }
        }

        /**
         * Dropped silently before init, and the mediation manager gets no callback in that case.
         */
        public static void showVideo() {
            if (isInitialized()) {
                MediationManager.getInstance().showVideo();
            }
        }

        public static void showAd() {
            if (isInitialized()) {
                MediationManager.getInstance().showInterstitial();
            }
        }

        /**
         * Each nested provider class follows this pattern: queries return false before init, show
         * methods do nothing, and the result of init comes from the provider's manager.
         */
        public static class UnityAd {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return UnityAdsManager.getInstance().isEnabled();
            }

            /**
             * The boolean returned is the manager's own result from init, or false when the SDK is
             * not initialized.
             */
            public static boolean init(Activity activity, UnityAdsCallback callback) {
                if (!isInitialized()) return false;
                return UnityAdsManager.getInstance().init(activity, callback);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return UnityAdsManager.getInstance().isVideoAvailable();
            }

            public static void showVideo() {
                if (isInitialized()) {
                    UnityAdsManager.getInstance().showVideo();
                }
            }
        }


        /**
         * Covers both rewarded video and interstitial calls, with separate callbacks for each
         * passed at init.
         */
        public static class AppNext {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return AppNextManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, AppNextVideoCallback videoCallback, AppNextAdsCallback callback) {
                if (!isInitialized()) return false;
                return AppNextManager.getInstance().init(activity, videoCallback, callback);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return AppNextManager.getInstance().isVideoAvailable();
            }

            public static void showVideo() {
                if (isInitialized()) {
                    AppNextManager.getInstance().showVideo();
                }
            }

            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return AppNextManager.getInstance().isAdReady();
            }

            public static void showAd() {
                if (isInitialized()) {
                    AppNextManager.getInstance().showAd();
                }
            }
        }


        /**
         * MobVista has only interstitial calls here, with one callback given at init.
         */
        public static class MobVistaAd {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return MobVistaManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, MobVistaCallback callback) {
                if (!isInitialized()) return false;
                return MobVistaManager.getInstance().init(activity, callback);
            }

            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return MobVistaManager.getInstance().isAdReady();
            }

            public static void showAd() {
                if (isInitialized()) {
                    MobVistaManager.getInstance().showAd();
                }
            }
        }

        /**
         * Same two-callback form as AppNext: one for video and one for interstitials.
         */
        public static class TellalinAd {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return TellalinAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, TellalinVideoCallback videoCallback, TellalinAdsCallback callback) {
                if (!isInitialized()) return false;
                return TellalinAdsManager.getInstance().init(activity, videoCallback, callback);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return TellalinAdsManager.getInstance().isVideoAvailable();
            }

            public static void showVideo() {
                if (isInitialized()) {
                    TellalinAdsManager.getInstance().showVideo();
                }
            }

            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return TellalinAdsManager.getInstance().isAdReady();
            }

            public static void showAd() {
                if (isInitialized()) {
                    TellalinAdsManager.getInstance().showAd();
                }
            }
        }


        /**
         * Unlike the void show methods elsewhere, showAds returns the manager's boolean result, or
         * false before init.
         */
        public static class DFPHTML {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return DFPHTMLManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPInterstitialCallback adsCallback) {
                if (!isInitialized()) return false;
                return DFPHTMLManager.getInstance().init(activity, adsCallback);
            }


            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return DFPHTMLManager.getInstance().isAdReady();
            }

            public static boolean showAds() {
                if (!isInitialized()) return false;
                return DFPHTMLManager.getInstance().showAds();
            }

        }

        /**
         * Same shape as DFPHTML but backed by DFPCrosspromoManager.
         */
        public static class DFPCrosspromo {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return DFPCrosspromoManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPInterstitialCallback adsCallback) {
                if (!isInitialized()) return false;
                return DFPCrosspromoManager.getInstance().init(activity, adsCallback);
            }


            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return DFPCrosspromoManager.getInstance().isAdReady();
            }

            public static boolean showAds() {
                if (!isInitialized()) return false;
                return DFPCrosspromoManager.getInstance().showAds();
            }

        }

        /**
         * Same shape as DFPHTML but backed by DFPAdsManager.
         */
        public static class DFPAds {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return DFPAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPInterstitialCallback callback) {
                if (!isInitialized()) return false;
                return DFPAdsManager.getInstance().init(activity, callback);
            }


            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return DFPAdsManager.getInstance().isAdReady();
            }

            public static boolean showAds() {
                if (!isInitialized()) return false;
                return DFPAdsManager.getInstance().showAds();
            }

        }

        /**
         * Video through DFPManager; showVideo reports its errors through the DFPErrorListener it
         * is given.
         */
        public static class DFPVideo {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return DFPManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, DFPVideoCallback callback) {
                if (!isInitialized()) return false;
                return DFPManager.getInstance().init(activity, callback);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return DFPManager.getInstance().isVideoAvailable();
            }

            public static boolean showVideo(DFPErrorListener listener) {
                if (!isInitialized()) return false;
                return DFPManager.getInstance().showVideo(listener);
            }

        }


        /**
         * Adds isAdReadyToShow, which forwards an Activity, a zone id and an ad type to the Zapr
         * manager.
         */
        public static class ZaprAds {

            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return ZaprAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, ZaprVideoCallback videoCallback, ZaprAdsCallback adsCallback) {
                if (!isInitialized()) return false;
                return ZaprAdsManager.getInstance().init(activity, videoCallback, adsCallback);
            }

            /**
             * Returns false before init without contacting the manager.
             */
            public static boolean isAdReadyToShow(Activity activity, String zoneId, int adType) {
                if (!isInitialized()) return false;
                return ZaprAdsManager.getInstance().isAdReadyToShow(activity, zoneId, adType);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return ZaprAdsManager.getInstance().isVideoAvailable();
            }

            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return ZaprAdsManager.getInstance().isAdReady();
            }

            public static void showAd() {
                if (isInitialized()) {
                    ZaprAdsManager.getInstance().showAd();
                }

            }

            public static void showVideo() {

                if (isInitialized()) {
                    ZaprAdsManager.getInstance().showVideo();
                }
            }

            public static void showMIDAd(Activity activity, String zoneid) {
                if (!isInitialized()) return;
            }
        }


        /**
         * Same members as ZaprAds, backed by IronsrcManager.
         */
        public static class IronsrcAds {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return IronsrcManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, IronsrcVideoCallback videoCallback, IronsrcAdsCallback adsCallback) {
                if (!isInitialized()) return false;
                return IronsrcManager.getInstance().init(activity, videoCallback, adsCallback);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return IronsrcManager.getInstance().isVideoAvailable();
            }

            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return IronsrcManager.getInstance().isAdReady();
            }

            public static void showAd() {
                if (isInitialized()) {
                    IronsrcManager.getInstance().showAd();
                }

            }

            public static void showVideo() {

                if (isInitialized()) {
                    IronsrcManager.getInstance().showVideo();
                }
            }

            public static boolean isAdReadyToShow(Activity activity, String zoneId, int adType) {
                if (!isInitialized()) return false;
                return IronsrcManager.getInstance().isAdReadyToShow(activity, zoneId, adType);
            }

            public static void showMIDAd(Activity activity, String zoneid) {
                if (!isInitialized()) return;
            }
        }

        /**
         * showVideo is routed to the manager's showMIDVideo, and showMIDAd forwards the zone id
         * with the Activity.
         */
        public static class AdMob {
            public static boolean isEnabled() {
                if (!isInitialized()) return false;
                return AdMobAdsManager.getInstance().isEnabled();
            }

            public static boolean init(Activity activity, AdMobVideoCallback videoCallback, AdMobAdsCallback adsCallback) {
                if (!isInitialized()) return false;
                return AdMobAdsManager.getInstance().init(activity, videoCallback, adsCallback);
            }

            public static boolean isVideoAvailable() {
                if (!isInitialized()) return false;
                return AdMobAdsManager.getInstance().isVideoAvailable();
            }

            public static boolean isAdReady() {
                if (!isInitialized()) return false;
                return AdMobAdsManager.getInstance().isAdReady();
            }

            public static void showMIDAd(Activity activity, String zoneid) {
                if (!isInitialized()) return;
                AdMobAdsManager.getInstance().showMIDAd(activity, zoneid);
            }

            public static void showVideo() {
                if (isInitialized()) {
                    AdMobAdsManager.getInstance().showMIDVideo();
                }
            }

            public static void showAd() {
                if (isInitialized()) {
                    AdMobAdsManager.getInstance().showAd();
                }
            }
        }
    }

    public static class Analytics {
        /**
         * Passes the chosen analytics types to NordedexAnalytics together with the stored
         * application context.
         */
        public static void enable(ArrayList<AnalyticsType> ans) {
            if (!isInitialized()) return;
            NordedexAnalytics.getInstance().init(sInstance.getContext(), ans);
        }

        /**
         * Returns null before init when DEBUG is off, so callers must check for null.
         */
        public static NordedexAnalytics getManager() {
            if (!isInitialized()) return null;
            return NordedexAnalytics.getInstance();
        }

        /**
         * The single-argument form sends a null parameter map.
         */
        public static void FlurryLogEvent(String event) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().FlurryLogEvent(event, null);
            }
        }

        public static void FlurryLogEvent(String event, Map<String, String> map) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().FlurryLogEvent(event, map);
            }
        }

        /**
         * The table name is passed as given and also in lower case as the database table, so
         * "InitApiObserver" becomes "initapiobserver". Before init the call is dropped before
         * toLowerCase runs; after init a null name throws NullPointerException.
         */
        public static void TDLogEvent(String tableName) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().TDLogEvent(tableName, null, tableName.toLowerCase());
            }
        }

        public static void TDLogEvent(String tableName, Map<String, String> map) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().TDLogEvent(tableName, map, tableName.toLowerCase());
            }
        }

        /**
         * Only dbTableName is lower-cased; tableName is passed unchanged.
         */
        public static void TDLogEvent(String tableName, Map<String, String> map, String dbTableName) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().TDLogEvent(tableName, map, dbTableName.toLowerCase());
            }
        }

        /**
         * The private overloads pass an empty database table name to NordedexAnalytics.logEvent.
         */
        private static void logEvent(String event) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().logEvent(event, null, "");
            }
        }

        private static void logEvent(String event, Map<String, String> map) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().logEvent(event, map, "");
            }
        }

        private static void logEvent(String event, Map<String, String> map, String dbTableName) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().logEvent(event, map, dbTableName);
            }
        }

        /**
         * A map-first overload that sends one table name to NordedexAnalytics.
         */
        public static void logEvent(Map<String, String> map, String tableName) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().logEvent(map, tableName);
            }
        }

        /**
         * Forwards three table names together in a single call.
         */
        public static void logEvent(Map<String, String> map, String tn1, String tn2, String tn3) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().logEvent(map, tn1, tn2, tn3);
            }
        }

        /**
         * The map carries Object values rather than Strings, and the TDCallback reports the
         * outcome.
         */
        public static void logEventWithCallBack(String dbTableName, Map<String, Object> map, TDCallback callBack) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().logEventWithCallback(dbTableName, map, callBack);
            }
        }

        /**
         * The uri can be null, which the one-argument overload below passes.
         */
        public static void startSession(Activity a, String uri) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().startSession(a, uri);
            }
        }

        public static void stopSession(Activity a, String uri) {
            if (isInitialized()) {
                NordedexAnalytics.getInstance().stopSession(a, uri);
            }
        }

        /**
         * Delegates with a null uri; the inner call checks isInitialized again.
         */
        public static void startSession(Activity a) {
            if (isInitialized()) {
                startSession(a, null);
            }
        }

        public static void stopSession(Activity a) {
            if (isInitialized()) {
                stopSession(a, null);
            }
        }

        /**
         * No init check; this calls the NordedexAnalytics singleton directly.
         */
        public static void disableAllAnalytics() {
            NordedexAnalytics.getInstance().disableAllAnalytics();
        }

        /**
         * Reports false before init as well as when NordedexAnalytics reports analytics disabled.
         */
        public static boolean isEnabled() {
            if (!isInitialized()) return false;
            return NordedexAnalytics.getInstance().isEnabled();
        }

        /**
         * The name is looked up by NordedexAnalytics.checkIsEnabled.
         */
        public static boolean checkEnabled(String name) {
            if (!isInitialized()) return false;
            return NordedexAnalytics.getInstance().checkIsEnabled(name);
        }

        /**
         * Static wrappers over TreasureDataAnalyticsManager, with the Context supplied by the
         * caller rather than the stored one.
         */
        public static class TreasureData {

            public static void startSessionTD(Context context) {
                if (isInitialized()) {
                    TreasureDataAnalyticsManager.startSessionTD(context);
                }
            }

            public static void endSessionTD(Context context) {
                if (isInitialized()) {
                    TreasureDataAnalyticsManager.endSessionTD(context);
                }
            }

            public static void uploadEventsTD() {
                if (isInitialized()) {
                    TreasureDataAnalyticsManager.uploadEventsTD();
                }
            }

            /**
             * No init check; the result comes straight from
             * TreasureDataAnalyticsManager.checkFirstRun.
             */
            public static boolean checkIfFirstRun() {
                return TreasureDataAnalyticsManager.checkFirstRun();
            }

            /**
             * The event map carries Object values and is recorded through addFirstLaunchEvent.
             */
            public static void addFirstEventTD(String tableName, Map<String, Object> eventData) {
                if (isInitialized()) {
                    TreasureDataAnalyticsManager.addFirstLaunchEvent(tableName, eventData);
                }
            }
        }
    }

    /**
     * App profile fields held by AppManager; setters do nothing and getters return null before
     * init.
     */
    public static class App {
        public static void updateVersion(String version) {
            if (isInitialized()) {
                AppManager.getsInstance(sInstance.getContext()).updateVersion(version);
            }
        }

        public static String getAppVersion() {
            if (!isInitialized()) return null;
            return AppManager.getsInstance(sInstance.getContext()).getAppVersion();
        }

        public static void updateAppName(String appName) {
            if (isInitialized()) {
                AppManager.getsInstance(sInstance.getContext()).updateAppName(appName);
            }
        }

        public static String getAppName() {
            if (!isInitialized()) return null;
            return AppManager.getsInstance(sInstance.getContext()).getAppName();
        }


        public static String getCreatedOnTime() {
            if (!isInitialized()) return null;
            return AppManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized()) return null;
            return AppManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        /**
         * Clears the additional parameters held by AppManager.
         */
        public static void clearAdditionalParam() {
            if (isInitialized()) {
                AppManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
            }
        }

        public static void updateAdditionalParams(HashMap<String, String> additionalParams) {
            if (isInitialized()) {
                AppManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalParams);
            }
        }
    }


    /**
     * Read-only device fields from DeviceManager, plus its additional-parameter setters; getters
     * return null before init.
     */
    public static class Device {
        public static String getModel() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getModel();
        }

        public static String getManufacturer() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getManufacturer();
        }

        public static String getOs() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getOs();
        }

        public static String getMcc() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getMcc();
        }

        public static String getMnc() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getMnc();
        }

        public static String getIMEI() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getIMEI();
        }

        public static String getIMSI() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getIMSI();
        }

        /**
         * Converts the manager's JSONObject to its string form, and keeps null as null.
         */
        public static String getAdditionalAttributes() {
            if (!isInitialized()) return null;
            JSONObject attributes = DeviceManager.getsInstance(sInstance.getContext()).getAdditionalAttributes();
            return (attributes != null) ? attributes.toString() : null;
        }

        public static String getAdvertisingId() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getAdvertisingId();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized()) return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static void clearAdditionalParam() {
            if (isInitialized()) {
                DeviceManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
            }
        }

        public static void updateAdditionalParams(HashMap<String, String> additionalParams) {
            if (isInitialized()) {
                DeviceManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalParams);
            }
        }
    }

    /**
     * User profile fields in UserManager; each update only changes local state, and
     * Api.updateUserDetails or Persist.updateUserDetails sends them.
     */
    public static class User {
        public static void updateFirstName(String firstName) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateFirstName(firstName);
            }
        }

        public static String getFirstName() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getFirstName();
        }

        public static String getLastName() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getLastName();
        }

        public static void updateLastName(String lastName) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateLastName(lastName);
            }
        }

        public static void updateEmail(String email) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateEmail(email);
            }
        }

        public static String getEmail() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getEmail();
        }

        public static void updateAge(String age) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateAge(age);
            }
        }

        public static String getAge() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getAge();
        }

        public static void updateGender(String gender) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateGender(gender);
            }
        }

        public static String getGender() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getGender();
        }

        public static void updateCity(String city) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateCity(city);
            }
        }

        public static String getCity() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getCity();
        }

        public static void updateAddress(String address) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateAddress(address);
            }
        }

        public static String getAddress() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getAddress();
        }

        public static void updatePhone(String phone) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updatePhone(phone);
            }
        }

        public static String getPhone() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getPhone();
        }

        public static void updateProfilePic(String profilePic) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateProfilePic(profilePic);
            }
        }

        public static String getProfilePic() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getProfilePic();
        }

        public static void updateGameInterests(String gameInterests) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateGameInterests(gameInterests);
            }
        }

        public static String getGameInterests() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getGameInterests();
        }

        /**
         * Read-only: this class has no setter for this id.
         */
        public static String getNordedexId() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getNordedexId();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized()) return null;
            return UserManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static void clearAdditionalParam() {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
            }
        }

        public static void updateAdditionalParams(HashMap<String, String> additionalParams) {
            if (isInitialized()) {
                UserManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalParams);
            }
        }
    }

    /**
     * Event helpers: a builder factory plus a send that uses the default priority.
     */
    public static class Event {

        /**
         * No init check; the builder comes from EventBuilder.getNewInstance.
         */
        public static EventBuilder getEventBuilder() {
            return EventBuilder.getNewInstance();
        }

        /**
         * Sends through the Persist path, so no observer is attached.
         */
        public static void event(JSONObject j) {
            if (isInitialized()) {
                Persist.Event.event(j, NordedexConstants.Priority.DEFAULT);
            }
        }
    }

    /**
     * Fire-and-forget forms of the ApiManager calls: each one passes a null observer, the boolean
     * flag set to true, and the priority chosen by the caller.
     */
    public static class Persist {

        /**
         * The fourth argument is false here, while Api.updateUserDetails with an observer passes
         * true.
         */
        public static void updateUserDetails(int priority) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(null, true, priority, false);
            }
        }


        public static void updateAppAttributes(int priority) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(null, true, priority);
            }
        }

        public static void deleteAppAttributes(int priority) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(null, true, priority);
            }
        }

        /**
         * Same event call as Event.event, but the caller sets the priority.
         */
        public static class Event {
            public static void event(JSONObject j, int priority) {
                if (isInitialized()) {
                    ApiManager.getsInstance(sInstance.getContext()).event(j, null, true, priority);
                }
            }
        }

        /**
         * Notification calls without observers; Notification's overloads route here when their
         * observer is null.
         */
        public static class Notification {

            public static void pushNotification(JSONObject j, int priority) {
                if (isInitialized()) {
                    ApiManager.getsInstance(sInstance.getContext()).pushNotifications(j, null, true, priority);
                }
            }

            public static void enable(int priority) {
                if (isInitialized()) {
                    ApiManager.getsInstance(sInstance.getContext()).enablePush(null, true, priority);
                }
            }

            public static void disable(int priority) {
                if (isInitialized()) {
                    ApiManager.getsInstance(sInstance.getContext()).disablePush(null, true, priority);
                }
            }


            public static void subscribeToTopic(String topic, int priority) {
                if (isInitialized()) {
                    ApiManager.getsInstance(sInstance.getContext()).subscribeToTopic(topic, null, true, priority);
                }
            }

            public static void unSubscribeToTopic(String topic, int priority) {
                if (isInitialized()) {
                    ApiManager.getsInstance(sInstance.getContext()).unSubscribeToTopic(topic, null, true, priority);
                }
            }
        }
    }

    /**
     * Observer-based forms of the ApiManager calls at the default priority, with the boolean flag
     * set to false; a null observer sends the update and delete calls to Persist instead.
     */
    public static class Api {


        /**
         * Gets the observer; the trailing boolean arguments differ from apiCreate below.
         */
        public static void apiInit(InitApiObserver initApiObserver) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).apiInit(initApiObserver, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        /**
         * Same as apiInit but with a trailing true argument to ApiManager.apiCreate.
         */
        public static void apiCreate(InitApiObserver initApiObserver) {
            if (isInitialized()) {
                NLog.d("apiCreate Called");
                ApiManager.getsInstance(sInstance.getContext()).apiCreate(initApiObserver, false, NordedexConstants.Priority.DEFAULT, true);
            }
        }

        public static void getUserProfile(UserProfileObserver userProfileObserver) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).getUserProfile(userProfileObserver, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        /**
         * A null observer falls back to the Persist form, so null never reaches
         * ApiManager.updateUserProfile from here.
         */
        public static void updateUserDetails(UpdateUserProfileObserver updateUserProfileObserver) {
            if (isInitialized()) {
                if (updateUserProfileObserver == null) {
                    updateUserDetails();
                } else {
                    ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(updateUserProfileObserver, false, NordedexConstants.Priority.DEFAULT, true);
                }
            }
        }

        /**
         * Persists the profile at the default priority without a callback.
         */
        public static void updateUserDetails() {
            if (isInitialized()) {
                Persist.updateUserDetails(NordedexConstants.Priority.DEFAULT);
            }
        }



        public static void getAppAttributes(AppAttributeObserver appAttributeObserver) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).getAppAttributes(appAttributeObserver, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        /**
         * Null goes to Persist.updateAppAttributes; otherwise the observer is passed with the
         * false flag.
         */
        public static void updateAppAttributes(UpdateAppObserver updateAppObserver) {
            if (isInitialized()) {
                if (updateAppObserver == null) {
                    updateAppAttributes();
                } else {
                    ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(updateAppObserver, false, NordedexConstants.Priority.DEFAULT);
                }
            }
        }

        public static void updateAppAttributes() {
            if (isInitialized()) {
                Persist.updateAppAttributes(NordedexConstants.Priority.DEFAULT);
            }
        }


        /**
         * Null goes to Persist.deleteAppAttributes; otherwise the observer gets the delete result.
         */
        public static void deleteAppAttributes(DeleteAppObserver deleteAppAttributes) {
            if (isInitialized()) {
                if (deleteAppAttributes == null) {
                    deleteAppAttributes();
                } else {
                    ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(deleteAppAttributes, false, NordedexConstants.Priority.DEFAULT);
                }
            }
        }

        public static void deleteAppAttributes() {
            if (isInitialized()) {
                Persist.deleteAppAttributes(NordedexConstants.Priority.DEFAULT);
            }
        }


        /**
         * Used by both install-tracking runnables; the map is sent as built, with no keys added
         * here.
         */
        public static void sendInstallReferrer(HashMap<String, String> referrerParams,InstallReferrerObserver installReferrerObserver) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).sendInstallReferrer(referrerParams, installReferrerObserver, false, NordedexConstants.Priority.DEFAULT);
            }
        }




    }

    /**
     * Helpers for permissions, session counting, time stamps and network addresses; several of
     * them read sInstance without the isInitialized gate.
     */
    public static class Util {

        /**
         * Passes the flag straight to GeneralUtil; no init check.
         */
        public static void setPermissionDialog(boolean isBothStorageRequired_fornCustomDialog) {
            GeneralUtil.setPermissionDialog(isBothStorageRequired_fornCustomDialog);
        }

        /**
         * Each call adds two to the lifetime session count, once here and once inside
         * setNotification: a count of 3 becomes 5. It then enables notifications before the
         * permission flow starts.
         */
        public static void askPermission(Activity a, AskPermissionObserver observer, String[] permissions) {
            setLifeTimeSessionNumber();
            setNotification(a);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            // Below API 23 no dialog is shown, and the observer is told false at once.
            if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
                Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                observer.onAskPermission(false);
            } else {
                GeneralUtil.askPermission(a, observer,permissions);
            }

        }

        /**
         * Same flow as the overload above, but GeneralUtil chooses the permissions to ask for.
         */
        public static void askPermission(Activity a, AskPermissionObserver observer) {
            setLifeTimeSessionNumber();
            setNotification(a);
            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            if (currentapiVersion < android.os.Build.VERSION_CODES.M) {
                Log.i("NoodlePermissionGranter", "Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                observer.onAskPermission(false);
            } else {
                GeneralUtil.askPermission(a, observer);
            }

        }

        /**
         * Increments the session counter, enables push through the Persist path and registers a
         * listener whose callback does nothing.
         */
        public static void setNotification(Activity a) {
            setLifeTimeSessionNumber();
            Log.e("NSDK", "===== setNotification");
            try {
                // Each step has its own try, so a failure in enable does not stop the listener
                // registration below.
                Notification.enable();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            try {
                // The registered listener ignores every notification; it only puts a listener in
                // place with GCMManager.
                Notification.registerGCMListener(a, new GCMListener() {
                    @Override
                    public void onNotificationRecieved(String from, String collapse_key, Bundle mBundle) {
                    }
                });
            } catch (Exception e1) {

            }
        }

        /**
         * No init check: sInstance.mContext is dereferenced directly, so this needs init to have
         * run.
         */
        public static boolean hasPermissionGranted(String name) {
            return GeneralUtil.hasPermissionGranted(sInstance.mContext, name);
        }

        /**
         * Writes the static VolleyHelper.DEFAULT_TIMEOUT_MS directly, with no init check and no
         * range check.
         */
        public static void setReuqestTimeout(int timeout) {
            VolleyHelper.DEFAULT_TIMEOUT_MS = timeout;
        }

        /**
         * True only after init, and only when ApiManager validates its access token.
         */
        public static boolean isApiInited() {
            if (!isInitialized()) return false;
            return ApiManager.getsInstance(sInstance.getContext()).validateAccessToken();
        }

        /**
         * No init check: sInstance is dereferenced directly. A null or empty saved app id falls
         * back to the ANDROID_ID setting.
         */
        public static String getUserId() {
            String id = PreferenceUtils.getAppId(sInstance.getContext());
            if (id == null || id.isEmpty() || id.equals("")) {
                id = Settings.Secure.getString(sInstance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return id;
        }

        /**
         * A new SimpleDateFormat is built on each call with the default locale and time zone,
         * giving year, month and day joined by hyphens.
         */
        public static String getCurrentDate() {
            Calendar c = Calendar.getInstance();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());
            return formattedDate;
        }

        /**
         * 24-hour, zero-padded: five past two in the afternoon with nine seconds formats as
         * 14:05:09.
         */
        public static String getCurrentTime() {
            Calendar c = Calendar.getInstance();

            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            return formattedDate;
        }

        /**
         * Returns null when the context is null or the package lookup throws
         * NameNotFoundException; a null sInstance throws NullPointerException, which this catch
         * does not handle.
         */
        public static String getAppVersion() {
            String verName = null;
            try {
                if (sInstance.mContext != null) {
                    PackageInfo pInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
                    verName = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            return verName;
        }

        /**
         * Any exception from FlurryAgent is swallowed and null is returned.
         */
        public static String getSessionID() {
            String id = null;
            try {
                id = FlurryAgent.getSessionId();
            } catch (Exception e) {
            }
            return id;
        }

        /**
         * Read-increment-write on a per-package preferences file; a missing value counts as 0, so
         * the first call stores 1.
         */
        public static void setLifeTimeSessionNumber() {
            try {
                if (sInstance.mContext != null) {
                    String pkg = sInstance.mContext.getPackageName();
                    // The file name ends with the package name, so each app has its own counter.
                    SharedPreferences sharedpreferences = sInstance.mContext.getSharedPreferences("nsdk_lifetime_session_" + pkg, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    int sesion = sharedpreferences.getInt("lifetime_session", 0);
                    sesion = sesion + 1;
                    editor.putInt("lifetime_session", sesion);
                    Log.e("NSDK", "===== lifetime_session " + sesion);
                    // commit writes synchronously on the calling thread before the method returns.
                    editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns 0 when nothing has been stored yet, and -1 when the context is null or any
         * exception is thrown, a null sInstance included.
         */
        public static int getLifeTimeSessionNumber() {
            try {
                if (sInstance.mContext != null) {
                    String pkg = sInstance.mContext.getPackageName();
                    SharedPreferences sharedpreferences = sInstance.mContext.getSharedPreferences("nsdk_lifetime_session_" + pkg, Context.MODE_PRIVATE);
                    sharedpreferences.edit();
                    return sharedpreferences.getInt("lifetime_session", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        /**
         * Whole days since install, rounded down; -1 when any exception is thrown, a null
         * sInstance included.
         */
        public static long getLifeTimeDay() {
            long diff = -1;
            try {
                Date install_date = null;
                // Above API 8 the install time comes from PackageInfo.firstInstallTime; otherwise
                // the APK file's modification time stands in for it.
                if (android.os.Build.VERSION.SDK_INT > 8) {
                    PackageInfo packageInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
                    install_date = new Date(packageInfo.firstInstallTime);

                } else {
                    ApplicationInfo appInfo = sInstance.mContext.getPackageManager().getApplicationInfo(sInstance.mContext.getPackageName(), 0);
                    String sAppFile = appInfo.sourceDir;
                    install_date = new Date(new File(sAppFile).lastModified());
                }

                if (install_date != null) {
                    Calendar c = Calendar.getInstance();
                    Date current_date = c.getTime();
                    long diffInMs = current_date.getTime() - install_date.getTime();
                    // Integer division by 86,400,000 ms rounds down: 36 hours gives 129,600,000 /
                    // 86,400,000 = 1 day.
                    long diffInDays = diffInMs / (1000 * 60 * 60 * 24);
                    diff = diffInDays;
                } else {
                    diff = -1;
                }
            } catch (Exception e) {

            }
            return diff;
        }

        /**
         * No init check; a null context gives false, while a null sInstance throws
         * NullPointerException.
         */
        public static boolean checkAppSubscription() {
            if (sInstance.mContext != null) {
                return ManageInstallReceiver.checkAppSubscription(sInstance.mContext);
            } else {
                return false;
            }
        }

        /**
         * Same null handling as checkAppSubscription, using NetworkUtil.isConnected.
         */
        public static boolean isOnline() {
            if (sInstance.mContext != null) {
                return NetworkUtil.isConnected(sInstance.mContext);
            } else {
                return false;
            }
        }

        /**
         * Needs init to have run, since getUserId dereferences sInstance. The counter is read
         * without being incremented, and the event goes to the table "InitApiObserver", stored in
         * lower case by TDLogEvent.
         */
        public static void LogApiInitEvent(String logEventName) {
            java.util.HashMap mHashmap = new java.util.HashMap();
            mHashmap.put("user_id", getUserId());
            mHashmap.put("api_init", logEventName);
            // A count of -1 here means the session counter could not be read.
            mHashmap.put("LifeTimeSessionNumber", "" + getLifeTimeSessionNumber());
            if (isOnline()) {
                mHashmap.put("Connection", "online");
            } else {
                mHashmap.put("Connection", "offline");
            }
            NAZARASDK.Analytics.TDLogEvent("InitApiObserver", mHashmap);
        }

        /**
         * System.exit(0) ends the process at once, so no further Activity lifecycle callbacks run.
         */
        public static void exitGame() {
            System.exit(0);
        }

        public static String getLocalIPAddress() {
            // Returns null when there is no active network, and for network types other than
            // mobile and Wi-Fi.
            ConnectivityManager cm = (ConnectivityManager) sInstance.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            String myIP = "";
            // Each getActiveNetworkInfo call queries ConnectivityManager again; the first one
            // returns null when no network is active.
            if (cm.getActiveNetworkInfo() == null) return null;
            String ip = cm.getActiveNetworkInfo().getTypeName();
            int networkType = cm.getActiveNetworkInfo().getType();

            // The mobile branch calls GetLocalIpAddress twice, once for the log line and once for
            // the value returned.
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                Log.e("NSDK", "mobile networkTypeName " + ip + " GetLocalIpAddress() " + GetLocalIpAddress() + " networkType " + networkType);
                myIP = GetLocalIpAddress();
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) sInstance.mContext.getSystemService(Context.WIFI_SERVICE);
                // Formatter.formatIpAddress reads the int from WifiManager low byte first and
                // writes it as dotted four-part text.
                myIP = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                Log.e("NSDK", "wifi networkTypeName " + ip + " GetLocalIpAddress() " + myIP + " networkType " + networkType);
            } else {
                myIP = null;
            }
            return myIP;
        }

        /**
         * Walks the interfaces in the order the system gives and returns the first non-loopback
         * IPv4 address. It returns null when nothing matches or a SocketException is thrown.
         */
        public static String GetLocalIpAddress() {
            String address = "";
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress getInetAddress = enumIpAddr.nextElement();
                        // A 4-byte raw address selects IPv4; IPv6 addresses are 16 bytes and are
                        // skipped.
                        if (!getInetAddress.isLoopbackAddress() && getInetAddress.getAddress().length == 4) {
                            address = getInetAddress.getHostAddress().toString();
                            return address;
                        }
                    }
                }
            } catch (SocketException se) {
                System.out.println(se.toString());
            }
            return null;
        }
    }


    /**
     * Token storage goes through TokenManager; both calls are dropped before init.
     */
    public static class Token {
        public static void clearTokens() {
            if (isInitialized()) {
                TokenManager.getsInstance(sInstance.getContext()).clearTokens();
            }
        }

        /**
         * The map is handed to TokenManager.updateTokens unchanged.
         */
        public static void updateTokens(HashMap<String, String> tokens) {
            if (isInitialized()) {
                TokenManager.getsInstance(sInstance.getContext()).updateTokens(tokens);
            }
        }
    }


    /**
     * Both settings are passed to NLog with no init check, so they can be applied before init.
     */
    public static class Logger {
        public static void setLogLevel(int level) {
            NLog.setLogLevel(level);
        }

        public static void enableFileLogging(boolean boo) {
            NLog.enableFileLogging(boo);
        }
    }

    /**
     * App config storage: the writers and reflectFromAppConfig are gated, but the getters read
     * SPManager through sInstance without a check.
     */
    public static class AppConfig {
        /**
         * Saves the raw config string through AppConfigUtil.saveAppConfig.
         */
        public static void initialSave(String str) {
            if (isInitialized()) {
                in.co.cc.nsdk.utils.AppConfigUtil.saveAppConfig(sInstance.getContext(), str);
            }

        }

        /**
         * Passes the string to AppConfigUtil.updateAppConfig rather than saveAppConfig.
         */
        public static void updateParams(String str) {
            if (isInitialized()) {
                in.co.cc.nsdk.utils.AppConfigUtil.updateAppConfig(sInstance.getContext(), str);
            }

        }

        /**
         * Also run by init through initializeSdkModules, after the instance exists.
         */
        public static void reflectFromAppConfig() {
            if (isInitialized()) {
                in.co.cc.nsdk.utils.AppConfigUtil.reflectFromAppConfig(sInstance.getContext());
            }
        }

        /**
         * No init check, so this throws NullPointerException before init.
         */
        public static String getAppConfigString() {
            return in.co.cc.nsdk.managers.SPManager.getInstance(sInstance.getContext()).getAppConfigString();
        }

        public static SDKAppConfig getAppConfig() {
            return in.co.cc.nsdk.managers.SPManager.getInstance(sInstance.getContext()).getAppConfig();
        }

        /**
         * Returns the "game" object of the stored config as JSON text, or null when that key is
         * missing or not an object, or when the stored text does not parse.
         */
        public static String getGameConfigString() {
            String str = null;
            try {
                String strData = in.co.cc.nsdk.managers.SPManager.getInstance(sInstance.getContext()).getAppConfigString();
                JSONObject jsonObject = new JSONObject(strData);
                JSONObject jGameConfig = jsonObject.optJSONObject("game");
                if (jGameConfig != null) {
                    str = jGameConfig.toString();
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }

            return str;
        }

        /**
         * Serializes the game object with three fallbacks in turn: custom Gson, plain Gson, then
         * toString. It returns null when the object is null or cannot be reached.
         */
        public static String getGameConfig() {
            String string = null;
            Throwable err = null;
            Object obj;
            try {
                // A null config from SPManager throws here, and the catch returns null.
                obj = getAppConfig().game;
                if (obj == null) return string;
            } catch (Throwable error) {
                err = error;
                err.printStackTrace();
                return string;
            }

            try {
                // Whole-number doubles are written as longs
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                        JsonPrimitive primitive = null;
                        try {
                            // 3.0 equals its long value and is written as 3; 2.5 does not and
                            // stays 2.5.
                            primitive = (src.doubleValue() == src.longValue()) ? new JsonPrimitive(src.longValue()) : new JsonPrimitive(src);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        return primitive;
                    }
                }).create();
                // A failure in this pass falls through to the plain Gson attempt.
                string = gson.toJson(obj);
                return string;
            } catch (Throwable ignored) {
            }

            try {
                // Plain Gson keeps the default double output, so 3.0 would be written as 3.0 here.
                string = new Gson().toJson(obj);
                return string;
            } catch (Throwable ignored) {
            }

            try {
                // Last resort: the object's own toString.
                string = obj.toString();
                return string;
            } catch (Throwable error) {
                err = error;
            }

            // Reached only when toString also throws, so err is set and null is returned.
            err.printStackTrace();
            return string;
        }

        /**
         * Linear search of AppConfigUtil.lTypes by name, where the first match wins. A null or
         * unknown name, or an empty list, gives null.
         */
        public static String getLeaderboradID(String gameLeaderboardName) {
            if (in.co.cc.nsdk.utils.AppConfigUtil.lTypes == null || in.co.cc.nsdk.utils.AppConfigUtil.lTypes.size() == 0) {
                return null;
            }

            for (int i = 0; i < in.co.cc.nsdk.utils.AppConfigUtil.lTypes.size(); i++) {
                // equals is called on each entry's name, so the argument may be null but entry
                // names may not.
                if (in.co.cc.nsdk.utils.AppConfigUtil.lTypes.get(i).name.equals(gameLeaderboardName)) {
                    return in.co.cc.nsdk.utils.AppConfigUtil.lTypes.get(i).id;
                }
            }
            return null;
        }

        /**
         * Same search as getLeaderboradID, returning the title field instead of the id.
         */
        public static String getLeaderboradTitle(String gameLeaderboardName) {
            if (in.co.cc.nsdk.utils.AppConfigUtil.lTypes == null || in.co.cc.nsdk.utils.AppConfigUtil.lTypes.size() == 0) {
                return null;
            }

            for (int i = 0; i < in.co.cc.nsdk.utils.AppConfigUtil.lTypes.size(); i++) {
                if (in.co.cc.nsdk.utils.AppConfigUtil.lTypes.get(i).name.equals(gameLeaderboardName)) {
                    return in.co.cc.nsdk.utils.AppConfigUtil.lTypes.get(i).title;
                }
            }
            return null;
        }
    }

    /**
     * Overrides NetworkConstants.BASE_URL with no init check, so it can be called before init.
     */
    public static class URL {
        public static void changeBaseURL(String url) {
            // TextUtils.isEmpty is true for both null and "", and either one leaves the current
            // URL unchanged.
            if (!TextUtils.isEmpty(url))
                NetworkConstants.BASE_URL = url;
            else
                NLog.e("changeBaseURL url is empty");
        }
    }

    /**
     * Reward and merchandise calls: only init is gated, and the others call
     * RewardMerchandiseManager whether or not the SDK is initialized.
     */
    public static class RewardMerchandise {

        public static void init(Activity a, String gamecode, boolean flag, boolean isLiveUrl) {
            if (!isInitialized()) return;
            // enable receives the game code and flag before init receives the Activity and the
            // live-URL choice.
            RewardMerchandiseManager.getInstance().enable(gamecode, flag);
            RewardMerchandiseManager.getInstance().init(a, isLiveUrl);
        }

        /**
         * No init check; the observer is passed straight to RewardMerchandiseManager.
         */
        public static void checkIsUserWinner(CheckIfWinnerObserver mListener) {
            RewardMerchandiseManager.getInstance().checkIsUserWinner(mListener);
        }

        public static void submitWinnerDetails(CheckWinnerDetailsSubmitted mListener) {
            RewardMerchandiseManager.getInstance().submitWinnerDetails(mListener);
        }

        /**
         * Answered by RewardMerchandiseManager with no init check.
         */
        public static boolean isCampaignsAvailable() {
            return RewardMerchandiseManager.getInstance().isCampaignsAvailable();
        }

        public static String getCampaignsResponse() {
            return RewardMerchandiseManager.getInstance().getCampaignsResponse();
        }

        public static void isUserWinner(String gameId, IsWinnerObserver mWinnerObserver) {
            RewardMerchandiseManager.getInstance().isUserWinner(gameId, mWinnerObserver);
        }

        public static void checkIfUserIsLevelBaseWinner(String campaignID, String giftId, String level, LevelBaseWinnerObserver mWinnerObserver) {
            RewardMerchandiseManager.getInstance().checkIfUserIsLevelBaseWinner(campaignID, giftId, level, mWinnerObserver);
        }

        public static void getLeaderboardRewards(String campaignId, LeaderboardRewardsObserver mWinnerObserver) {
            RewardMerchandiseManager.getInstance().getLeaderboardRewards(campaignId, mWinnerObserver);
        }

        public static void getLevelBaseRewards(String campaignId, LevelBaseRewardsObserver mWinnerObserver) {
            RewardMerchandiseManager.getInstance().getLevelBaseRewards(campaignId, mWinnerObserver);
        }


        public static void submitWinnerRewardsDetails(String campaignId, String typegame, String username, String email, String mobile, CheckWinnerDetailsSubmitted mListener) {
            RewardMerchandiseManager.getInstance().submitWinnerRewardsDetails(campaignId, typegame, username, email, mobile, mListener);
        }

        /**
         * The score is passed as a String, unchanged.
         */
        public static void submitScore(String gameName, String score, String userName, ScorePostObserver mScoreListener) {
            RewardMerchandiseManager.getInstance().submitScore(gameName, score, userName, mScoreListener);
        }
    }

    /**
     * Registration-id lookup through GCMUtil, using the stored application context.
     */
    public static class Push {
        public static void getGCMId(String googleAppId, GCMUtil.GCMIdObserver gcmIdObserver) {
            if (isInitialized()) {
                GCMUtil.getDeviceRegistrationId(sInstance.getContext(), googleAppId, gcmIdObserver);
            }
        }
    }

    /**
     * Observer overloads below fall back to the Persist path when the observer is null.
     */
    public static class Notification {
        public static PostNotification getNotificationBuilder() {
            return PostNotification.newInstance();
        }

        /**
         * The limit is passed to ApiManager unchanged, at the default priority.
         */
        public static void getNotification(int limit, GetNotificaitonObserver observer) {
            if (isInitialized()) {
                ApiManager.getsInstance(sInstance.getContext()).getNotifications(limit, observer, false, NordedexConstants.Priority.DEFAULT);
            }
        }


        /**
         * Null observer: sent through Persist.Notification with the boolean flag set to true;
         * otherwise it is sent with the observer and false.
         */
        public static void pushNotification(JSONObject j, PostNotificationObserver observer) {
            if (isInitialized()) {
                if (observer == null) pushNotification(j);
                else
                    ApiManager.getsInstance(sInstance.getContext()).pushNotifications(j, observer, false, NordedexConstants.Priority.DEFAULT);
            }

        }

        public static void pushNotification(JSONObject j) {
            if (isInitialized()) {
                Persist.Notification.pushNotification(j, NordedexConstants.Priority.DEFAULT);
            }
        }

        /**
         * The enable, disable, subscribe and unsubscribe overloads all use this same null-observer
         * fallback.
         */
        public static void enable(NotificationToggleListener observer) {
            if (isInitialized()) {
                if (observer == null) enable();
                else
                    ApiManager.getsInstance(sInstance.getContext()).enablePush(observer, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void enable() {
            if (isInitialized()) {
                Persist.Notification.enable(NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void disable(NotificationToggleListener observer) {
            if (isInitialized()) {
                if (observer == null) disable();
                else
                    ApiManager.getsInstance(sInstance.getContext()).disablePush(observer, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void disable() {
            if (isInitialized()) {
                Persist.Notification.disable(NordedexConstants.Priority.DEFAULT);
            }
        }


        public static void subscribeToTopic(String topic, NotificationSubscribeObserver observer) {
            if (isInitialized()) {
                if (observer == null) subscribeToTopic(topic);
                else
                    ApiManager.getsInstance(sInstance.getContext()).subscribeToTopic(topic, observer, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void subscribeToTopic(String topic) {
            if (isInitialized()) {
                Persist.Notification.subscribeToTopic(topic, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void unSubscribeToTopic(String topic, NotificationUnSubscribeObserver observer) {
            if (isInitialized()) {
                if (observer == null) unSubscribeToTopic(topic);
                else
                    ApiManager.getsInstance(sInstance.getContext()).unSubscribeToTopic(topic, observer, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void unSubscribeToTopic(String topic) {
            if (isInitialized()) {
                Persist.Notification.unSubscribeToTopic(topic, NordedexConstants.Priority.DEFAULT);
            }
        }

        /**
         * Saves the Google app id as GOOGLE_APP_ID, fetches a GCM id, and on the first-time path
         * logs the user profile, then sends an install report after 7000 ms.
         */
        public static void enableGCMNotification(String googleAppId) {
            if (isInitialized()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("GOOGLE_APP_ID", googleAppId);
                // Persisted by addParams, and read back below from the live map, so the id used is
                // the one just stored.
                NAZARASDK.addParams(params);
                Log.e(TAG, "enableGCMNotification :: GOOGLE_APP_ID " + getAllParams().get("GOOGLE_APP_ID"));

                Push.getGCMId(getAllParams().get("GOOGLE_APP_ID"), new GCMUtil.GCMIdObserver() {

                    @Override
                    public void onGCMIdObtained(boolean success, String id) {
                        try {
                            NLog.d("onGCMIdObtained, success=" + success + " ,id=" + id);
                            // A failed lookup ends here with nothing logged to analytics.
                            if (!success) return;
                            NLog.e("isFirstLaunch :: " + String.valueOf(!isFirstLaunch));
                            final String dbTableName = NordedexAnalytics.getInstance().getTDTableName("TREASUREDATA");

                            // The branch is chosen from the flag read at init, not from
                            // firstCallSDK below, so the branch taken stays the same for every
                            // later success in this process.
                            if (!isFirstLaunch) {
                                Log.v(TAG, "---------- FIRST TIME -----------");
                                final String userDeviceId = PreferenceUtils.getAppId(sInstance.getContext());

                                // A null app id is logged as blank, and the events below are
                                // still sent.
                                if (userDeviceId != null && userDeviceId.length() > 0)
                                    NLog.e("userDeviceId :: " + userDeviceId);
                                else
                                    NLog.e("userDeviceId is blank");

                                // The flag is written through SPManager, which init reads at the
                                // next launch.
                                SPManager.getInstance(sInstance.mContext).firstCallSDK(true);

                                NLog.e("Adding gcm id " + id + " for First time in table :: " + dbTableName);
                                NLog.e("Adding user android device id " + userDeviceId + " for First time in table :: " + dbTableName);

                                // The analytics keys are user_device_id and gcm_id; the install
                                // runnable below uses the same device-id key, where init's path
                                // uses android_id.
                                java.util.Map<String, String> map = new java.util.HashMap<String, String>();
                                map.put("user_device_id", userDeviceId);
                                map.put("gcm_id", id);
                                Analytics.TDLogEvent("user_profile_data", map);
                                Analytics.FlurryLogEvent("user_profile_data", map);
                                Analytics.TreasureData.uploadEventsTD();

                                // new Handler() binds to the Looper of the thread delivering
                                // onGCMIdObtained. The runnable runs outside the surrounding try,
                                // so an exception inside it is not caught there.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the stored referrer again when the runnable fires,
                                        // 7000 ms later, rather than when the GCM id arrived.
                                        java.util.HashMap mapData = (java.util.HashMap) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);
                                        if (mapData != null) {
                                            mapData.put("user_device_id", userDeviceId);
                                            mapData.put("package_name", sInstance.mContext.getPackageName());
                                            mapData.put("app_version", Util.getAppVersion());
                                            mapData.put("gcm_id", id);
                                            // app_name is empty when a referrer is stored and
                                            // UNKNOWN otherwise; init's path uses INSTALL_REFERRER
                                            // and INSTALL_REFERRER_UNKNOWN.
                                            mapData.put("app_name", "");
                                            mapData.put("app_date", Util.getCurrentDate().toString());
                                            mapData.put("app_time", Util.getCurrentTime().toString());


                                            Log.e("NSDK", "===== installTracker size " + mapData.size());
                                            Api.sendInstallReferrer(mapData, new InstallReferrerObserver() {
                                                @Override
                                                public void onInstallReferrerSend(boolean succes, String response) {
                                                    SOP("====***** 1111 GCMIdObserver succes = " + succes + " response " + response);
                                                }
                                            });

                                            Analytics.TDLogEvent("install_referrer", mapData);
                                            Analytics.FlurryLogEvent("install_referrer", mapData);
                                        } else {
                                            // Fallback payload: UNKNOWN utm fields, plus the
                                            // device id, GCM id and package and version fields.
                                            java.util.HashMap<String, String> mHashmap = new java.util.HashMap<String, String>();
                                            mHashmap.put("user_device_id", userDeviceId);
                                            mHashmap.put("utm_source", "UNKNOWN");
                                            mHashmap.put("utm_medium", "UNKNOWN");
                                            mHashmap.put("utm_term", "UNKNOWN");
                                            mHashmap.put("utm_content", "UNKNOWN");
                                            mHashmap.put("utm_campaign", "UNKNOWN");
                                            mHashmap.put("gcm_id", id);
                                            mHashmap.put("app_name", "UNKNOWN");
                                            mHashmap.put("package_name", sInstance.mContext.getPackageName());
                                            mHashmap.put("app_version", Util.getAppVersion());
                                            mHashmap.put("app_date", Util.getCurrentDate().toString());
                                            mHashmap.put("app_time", Util.getCurrentTime().toString());
                                            SOP("===== NSDK date " + Util.getCurrentDate().toString());
                                            SOP("===== NSDK time " + Util.getCurrentTime().toString());

                                            // Setting the flag here makes the referrer branch in
                                            // init's installTracking send to the server, if that
                                            // branch runs later in this process.
                                            Acquisition.setSource(true);
                                            Api.sendInstallReferrer(mHashmap, new InstallReferrerObserver() {
                                                @Override
                                                public void onInstallReferrerSend(boolean succes, String response) {
                                                    SOP("====***** 0000 GCMIdObserver succes = " + succes + " response " + response + " " + Util.getCurrentDate().toString() + " " + Util.getCurrentTime().toString());
                                                }
                                            });
                                            Analytics.TDLogEvent("install_referrer", mHashmap);
                                            Analytics.FlurryLogEvent("install_referrer", mHashmap);
                                        }

                                        // One upload follows either branch, after its events have
                                        // been logged.
                                        Analytics.TreasureData.uploadEventsTD();
                                    }
                                }, 7000);

                            } else {
                                Log.v(TAG, "---------- NOT FOR FIRST TIME -----------");
                            }
                        } catch (Throwable e) {
                            // Covers only the synchronous part of the callback; the delayed
                            // runnable is outside this catch.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * The Activity and listener are handed to GCMManager only after init.
         */
        public static void registerGCMListener(Activity activity, GCMListener listener) {
            if (isInitialized()) {
                GCMManager.getInstance().registerListener(activity, listener);
            }
        }

        public static NotificationDecoration getNotificationDecorationBuilder() {
            return NotificationDecoration.newInstance();
        }

        /**
         * Stores the decoration in SPManager so it is available when the app is not running.
         */
        public static void customizeNotificationWhenAppNotRunning(NotificationDecoration dec) {
            if (isInitialized()) {
                SPManager.getInstance(sInstance.getContext()).saveNotificationDecoration(dec);
            }
        }

    }


    public static class Resource {

        /**
         * FOR YOUR OWN APPLICATION OR LIBRARY
         *
         * @param resourceName take same name you want to use
         * @param type         like layout, drawable, string, anim
         */
        public static int getApplicationResourceId(String resourceName, String type) {
            // Returns 0 before init, the same value getIdentifier returns for a name it cannot
            // find.
            if (!isInitialized()) return 0;
            int resourceId;
            Resources res = sInstance.getContext().getResources();
            resourceId = res.getIdentifier(resourceName, type, sInstance.getContext().getPackageName());
            return resourceId;
        }


        /**
         * Android Resource ids
         *
         * @param type like layout, drawable, string, anim
         */
        public static int getSystemResourceId(String resourceName, String type) {
            // No init check; looks the name up in the platform's "android" package, and returns 0
            // when nothing matches.
            return Resources.getSystem().getIdentifier(resourceName, type, "android");
        }
    }


}
