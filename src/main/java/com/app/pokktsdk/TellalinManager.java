package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.view.ViewGroup;

import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.delegates.AdDelegate;
import com.app.pokktsdk.delegates.BannerDelegate;
import com.app.pokktsdk.delegates.DelegateHolder;
import com.app.pokktsdk.delegates.ErrorReporter;
import com.app.pokktsdk.delegates.TellalinInitDelegate;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.mraid.BannerManager;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.NetworkEvent;
import com.app.pokktsdk.model.OfferTrackerData;
import com.app.pokktsdk.notification.NotificationScheduler;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.task.CampaignCheckTask;
import com.app.pokktsdk.task.RemoveExpiredOffersTask;
import com.app.pokktsdk.task.SendAppInstallEventTask;
import com.app.pokktsdk.task.SendIAPDetailsTask;
import com.app.pokktsdk.task.SendNetworkTrackerTask;
import com.app.pokktsdk.task.TransactionCheckTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

/**
 * Exposes static APIs to perform following operations
 * <p/>
 * 1. initialize the Tellalin Sdk 2. Check if rewarded ad available 3. Check if
 * offerwall campaign available 4. Play rewarded ad 5. Open Offerwall 6. Query
 * pending coins 7. Send in app purchase details
 * </p>
 */
@Keep
public class TellalinManager {

    /**
     * This function checks if debug logging is enabled
     *
     * @return true if logging is on, else false
     */
    public static boolean isDebugEnabled() {
        return Logger.getShouldLog();
    }

    /**
     * Get Rewarded Ad View Coins
     *
     * @param adConfig is the adConfig of the Ad to be fetched
     * @return the points corresponding to the Rewarded Ad
     */
    public static float getRewardedAdVc(AdConfig adConfig) {
        // Stays 0 when Tellalin isn't initialised, adConfig is null, no ad is available, or any step
        // throws.
        float points = 0.0F;
        try {
            if (!TellalinState.isTellalinInitialized()) {
                Logger.e("Getting Rewarded Ad Vc failed: Init Failed");
            } else if (adConfig == null) {
                Logger.e("AdConfig is Null");
            } else {
                // The lookups below use the clone. TellalinState's maps are keyed by AdConfig, so
                // they find an entry only for a config equal to the one it was stored under.
                AdConfig adConfigCopy = adConfig.clone();
                if (TellalinState.isAdAvailable(adConfigCopy)) {
                    points = TellalinState.getPoints(adConfigCopy);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace("Could not get Rewarded Ad Vc", e);
        }

        return points;
    }

    /**
     * This function can be used to get version of sdk
     *
     * @return strSdkVersion current sdk version.
     */
    public static String getSdkVersion() {
        return "5.0";
    }

    /**
     * This function can be used to turn logging on or off
     *
     * @param context  can be activity or application context context
     * @param isDebugEnabled set this to true if you want to turn on logging
     */
    public static void setDebug(Context context, boolean isDebugEnabled) {
        Logger.setShouldLog(context, isDebugEnabled);
    }

    /**
     * This function initializes the sdk with the given configuration
     *
     * @param context              the context used for initialization
     * @param tellalinConfig configuration object containing the init parameters
     */
    public static void initTellalin(Context context,
                                 TellalinConfig tellalinConfig) {
        Logger.i("tellalin is initialising...");

        try {
            // This is checked before the lock. A repeat call after init completes gets an init
            // notification, while a call during init only logs.
            if (TellalinState.isTellalinInitialized()) {
                //Init was already called.
                Logger.e("Please call init only once!");
                TellalinAdManager.notifyInitialised(context, TellalinState.isTellalinInitialized(),
                        "Please call init only once!");
            } else if (!TellalinState.acquireTellalinInitLock()) {
                //Init operation is in progress. Do nothing.
                Logger.e("Tellalin initializing !");
            } else {
                // Check that all permissions are present and all activities are declared
                TellalinAdManager.checkPermissions(context);
                TellalinAdManager.checkLayouts(context);

                AndroidDeviceInfo.updateLocationInfo(context);

                // Update Google Play Services details
                TellalinAdManager.initGooglePlay(context);

                //Save Tellalin Config
                updateTellalinConfig(tellalinConfig);
                // saveConfig reads back the config stored by updateTellalinConfig, so that call must
                // come first. A null tellalinConfig leaves any earlier stored config in place.
                TellalinAdManager.saveConfig(context, TellalinState.getTellalinConfig());

                //Clean networks
                TellalinState.cleanNetworks();

                // A session the app already started is kept rather than restarted.
                if (!SessionManager.isStarted()) {
                    TellalinManager.startSession(context);
                }
                // A stored access key leads to a network fetch and a flush of saved sessions. Without
                // one, the user is registered instead and neither of those runs here. Networks
                // were cleared just above, so the fetch starts from an empty list.
                if (TellalinAdManager.isValidString(SdkPreferences.getInstance(context).getAccessKey())) {
                    TellalinAdManager.fetchNetworks(context);
                    // Send stored sessions
                    SessionManager.sendSessions(context);

                } else {
                    TellalinAdManager.registerUser(context);
                }

                // Removing expired offers
                new RemoveExpiredOffersTask(context, tellalinConfig, null).execute();

                // store the tellalin init time in prefs
                SdkPreferences.getInstance(context).setLastSeen(System.currentTimeMillis());
                //Check old data which should be sent
                TellalinAdManager.cleanNotificationData(context);

                NotificationScheduler scheduler = new NotificationScheduler(context);
                scheduler.schedulePullNotifications();
                TellalinAdManager.fetchAdvertisingId(context);
            }
        } catch (Exception e) {
            Logger.printStackTrace("Failed To Initialize Tellalin ! ", e);
            // Any exception during init is reported as a failed init with the exception message,
            // which may be null.
            TellalinAdManager.onInitialised(context, false, e.getMessage());
        }
    }

    /**
     * Initiate caching of an ad. Ad Caching is done before playing an ad.
     *
     * @param context  the context of the caller
     * @param adConfig is the adConfig of the  Ad to be cached
     */
    public static void cacheAd(Context context, AdConfig adConfig) {
        Logger.i("Start caching Ad ");
        try {
            if (!TellalinState.isTellalinInitialized()) {
                Logger.e("Cache Ad failed: Init Failed");
                // The early failures pass null as the config. Only the exception path hands back
                // the caller's adConfig.
                if (DelegateHolder.getAdDelegate() != null) {
                    DelegateHolder.getAdDelegate().onAdCachingFailed(null, "Tellalin is not initialised.");
                }
            } else if (adConfig == null) {
                Logger.e("AdConfig is Null");
                if (DelegateHolder.getAdDelegate() != null) {
                    DelegateHolder.getAdDelegate().onAdCachingFailed(null, "AdConfig is null");
                }
            } else {

                AdConfig adConfigCopy = adConfig.clone();
                TellalinAdManager.cacheAd(context, adConfigCopy, true, false);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdCachingFailed(adConfig, "Caching Failed");
            }
        }
    }

    public static long getCachingTimeOutDuration(Context context, Network network) {
        return TellalinAdManager.getCachingTime(context, network);
    }

    public static void loadBanner(Context context, String l, final ViewGroup navLayout) {
        BannerManager.getInstance().loadBanner(context, l, navLayout);
    }

    public static void onResumeBanner(Context context, String l) {
        BannerManager.getInstance().reloadBanner(context, l);
    }

    public static void destroyBanner(ViewGroup navLayout) {
        BannerManager.getInstance().removeBanner(navLayout);
    }

    public static void setBannerAutoRefresh(boolean autoRefresh) {
        BannerManager.getInstance().setAutoRefresh(autoRefresh);
    }

    /**
     * This function checks if a rewarded ad is available to be played. The
     * result is conveyed via the ad delegate.
     *
     * @param context  the context of the caller
     * @param adConfig is the adConfig of the  Ad to be viewed
     */
    public static void checkAdAvailability(Context context, AdConfig adConfig) {
        try {
            if (!TellalinState.isTellalinInitialized()) {
                Logger.e("Check Ad Availability failed: Init Failed");
                if (DelegateHolder.getAdDelegate() != null) {
                    DelegateHolder.getAdDelegate().onAdAvailabilityStatus(null, false);
                }
            } else if (adConfig == null) {
                Logger.e("AdConfig is Null");
                if (DelegateHolder.getAdDelegate() != null) {
                    DelegateHolder.getAdDelegate().onAdAvailabilityStatus(null, false);
                }
            } else {
                AdConfig adConfigCopy = adConfig.clone();
                if (TellalinState.isAdAvailable(adConfigCopy)) {

                    //Send ad available tracker only first time
                    try {
                        // The flag is process-wide and is set only after a tracker is actually
                        // sent, so a missing current network lets a later call try again.
                        if (!TellalinState.isAdAvailableTrackerSent) {
                            Network network = TellalinState.getCurrentNetwork(adConfigCopy);
                            if (network != null) {
                                // A non-numeric network id throws here. The catch below logs it,
                                // and the finally still reports the ad as available.
                                NetworkEvent event = new NetworkEvent(Integer.parseInt(network.getNetworkId()),
                                        TellalinEvents.VIDEO_EVENT_AD_AVAILABLE.getValue(), 1);
                                SendNetworkTrackerTask senderTask = new SendNetworkTrackerTask(
                                        context, TellalinState.getTellalinConfig(), null);
                                senderTask.execute(event);
                                TellalinState.isAdAvailableTrackerSent = true;
                            }
                        }
                    } catch (Exception e) {
                        Logger.printStackTrace("Could not send ad available tracker", e);
                    } finally {
                        // The delegate receives the caller's adConfig, not the clone used for
                        // lookups.
                        if (DelegateHolder.getAdDelegate() != null) {
                            DelegateHolder.getAdDelegate().onAdAvailabilityStatus(adConfig, true);
                        }
                    }
                } else {
                    // Not yet available: no delegate call is made from this branch, and a caching
                    // request is started on the clone instead.
                    TellalinAdManager.cacheAd(context, adConfigCopy, false, true);
                }
            }

        } catch (Exception e) {
            Logger.printStackTrace(e);
            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdAvailabilityStatus(adConfig, false);
            }
        }
    }

    /**
     * This function checks if an offerwall campaign is available. The result
     * is conveyed via onOfferwallCampaignCheck.
     *
     * @param context     the context of the caller
     * @param tellalinConfig the configuration used for the request
     */
    public static void checkCampaignAvailable(Context context,
                                              TellalinConfig tellalinConfig) {

        Logger.e("Offerwall checkCampaignAvailable called");
        if (!TellalinState.isTellalinInitialized()) {
            Logger.e("Check Campaign Available failed: Init Failed");

            // When Tellalin isn't initialised, the failure goes to the init callback rather than the
            // offerwall delegate. The methods below follow the same pattern.
            TellalinAdManager.notifyInitialised(context, false,
                    "Tellalin is not initialised.");

        } else {
            TaskCallback callback = new TaskCallback() {
                @Override
                public void onSuccess(Context taskContext, TellalinConfig config,
                                      String[] param) {

                    if (DelegateHolder.getOfferwallDelegate(context) != null) {
                        // param[0] holds a count, and any value above 0 means a campaign is
                        // available. For example, "3" gives true and "0" gives false. A
                        // non-numeric value throws inside this callback.
                        int p = Integer.parseInt(param[0]);
                        DelegateHolder.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, (p > 0));
                    }
                    TellalinAdManager.sendAnalytics(context,
                            "checkCampaignAvailable success", null);
                }

                @Override
                public void onFailure(Context taskContext, TellalinConfig config,
                                      String[] param) {

                    if (DelegateHolder.getOfferwallDelegate(context) != null) {
                        DelegateHolder.getOfferwallDelegate(context).onOfferwallCampaignCheck(context, false);
                    }
                    TellalinAdManager.sendAnalytics(context,
                            "checkCampaignAvailable failed", null);
                }
            };
            // Uses the tellalinConfig passed in, not the one stored during init.
            CampaignCheckTask task = new CampaignCheckTask(context, tellalinConfig,
                    callback);
            task.execute();

        }

    }

    /**
     * This function queries the coins pending for the user. The result is
     * conveyed via earnedCoins or requestFailed of the offerwall delegate.
     *
     * @param context     the context of the caller
     * @param tellalinConfig the configuration used for the request
     */
    public static void getPendingCoins(Context context, TellalinConfig tellalinConfig) {
        Logger.d("getting pending coins...");
        if (!TellalinState.isTellalinInitialized()) {
            Logger.e("Getting Pendign Coins failed: Init Failed");

            TellalinAdManager.notifyInitialised(context, false,
                    "Tellalin is not initialised.");

        } else {

            // Clearing these first stops a later resume of ShowOfferwallActivity from closing
            // itself because of a flag left by an earlier getCoins.
            SdkPreferences.getInstance(context).setAssetValue("");
            SdkPreferences.getInstance(context).setCloseOnSuccessFlag(false);

            TaskCallback callback = new TaskCallback() {
                @Override
                public void onSuccess(Context taskContext, TellalinConfig config,
                                      String[] param) {
                    if (DelegateHolder.getOfferwallDelegate(context) != null) {
                        // param[0], the coins summed by the task, must parse as an integer; it is
                        // also passed on as text.
                        DelegateHolder.getOfferwallDelegate(context).earnedCoins(Integer.valueOf(param[0]), param[0]);
                    } else {
                        Logger
                                .e("getPendingCoins: CheckTransactionOperationTaskCoinResponseListener is null");
                    }
                    TellalinAdManager.sendAnalytics(context,
                            "Parsing transaction response", null);
                }

                @Override
                public void onFailure(Context taskContext, TellalinConfig config,
                                      String[] param) {
                    if (DelegateHolder.getOfferwallDelegate(context) != null) {
                        DelegateHolder.getOfferwallDelegate(context).requestFailed(param[0]);
                    }
                    TellalinAdManager.sendAnalytics(context,
                            "getPendingCoins call failed", null);
                }
            };
            TransactionCheckTask task = new TransactionCheckTask(context,
                    tellalinConfig, callback);
            task.execute();
        }
    }

    /**
     * This function can be used to track in-app purchase details.
     *
     * @param context             the context of the caller
     * @param inAppPurchaseDetail is the purchase details object of type InAppPurchaseDetail.
     */
    public static void trackIAP(Context context,
                                InAppPurchaseDetail inAppPurchaseDetail) {
        if (!TellalinState.isTellalinInitialized()) {
            Logger.e("Tracking In App Purchase failed: Init Failed");

            TellalinAdManager.notifyInitialised(context, false,
                    "Tellalin is not initialised.");

        } else {

            try {

                // A null detail is only logged: nothing is sent and no callback is made.
                if (inAppPurchaseDetail != null) {

                    // Revenue is added to the current session before the details are sent.
                    SessionManager.addRevenue(context, inAppPurchaseDetail.getPrice());
                    SendIAPDetailsTask task = new SendIAPDetailsTask(context,
                            TellalinState.getTellalinConfig(), null);
                    task.execute(inAppPurchaseDetail);

                } else {
                    Logger.d("InAppPurchaseDetails not provided !");
                }

            } catch (Exception e) {
                Logger.printStackTrace("Track IAP Failed", e);
            }
        }
    }

    /**
     * This function sends the app install event.
     *
     * @param context the context of the caller
     */
    public static void notifyAppInstall(Context context) {
        if (!TellalinState.isTellalinInitialized()) {
            Logger.e("Sending App Info failed: Init Failed");

            TellalinAdManager.notifyInitialised(context, false,
                    "Tellalin is not initialised.");

        } else {
            try {
                OfferTrackerData offerTrackerData = new OfferTrackerData();
                offerTrackerData.setEvent(TellalinEvents.APP_INSTALLED_SUCCESS);
                SendAppInstallEventTask task = new SendAppInstallEventTask(context,
                        TellalinState.getTellalinConfig(), null);
                task.execute(offerTrackerData);
            } catch (Exception e) {
                Logger.printStackTrace("Notify App Install failed", e);
            }
        }
    }

    /**
     * Show Ad to the user. Before this call ensure that ad is cached by
     * caching request
     *
     * @param context  the context of the caller
     * @param adConfig is the adConfig of the Ad to be shown
     */
    public static void showAd(Context context, AdConfig adConfig) {
        Logger.i("Show Ad");
        try {
            if (!TellalinState.isTellalinInitialized()) {
                // Only logs. Unlike the null-config branch, no delegate callback is made when init
                // hasn't completed.
                Logger.e("Show Ad failed: Init Failed");


            } else if (adConfig == null) {
                Logger.e("AdConfig is Null");
                if (DelegateHolder.getAdDelegate() != null) {
                    DelegateHolder.getAdDelegate().onAdClosed(null, false);
                }
            } else {
                TellalinAdManager.showAd(context, adConfig.clone());
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdClosed(adConfig, false);
            }
        }
    }

    /**
     * This function can be used to show the tellalin offerwall.
     *
     * @param context     the context of the caller
     * @param tellalinConfig the configuration passed to the offerwall
     */
    public static void getCoins(Context context, TellalinConfig tellalinConfig) {

        // tellalinConfig is dereferenced before the init check, so it must not be null.
        Logger.d((tellalinConfig.getOfferWallAssetValue().equals("")) ? " Get Coins Called!!"
                : " Get Coins with asset value Called!!");

        if (!TellalinState.isTellalinInitialized()) {
            Logger.e("get Coins failed: Init Failed");

            TellalinAdManager.notifyInitialised(context, false,
                    "Tellalin is not initialised.");

        } else {
            // ShowOfferwallActivity.onResume reads the close-on-success flag, so it is stored
            // before the activity starts.
            SdkPreferences.getInstance(
                    context).setAssetValue(tellalinConfig.getOfferWallAssetValue());
            SdkPreferences.getInstance(context).setCloseOnSuccessFlag(
                    tellalinConfig.isCloseOnSuccessFlag());
            try {

                Intent intent = new Intent(context,
                        ShowOfferwallActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // onResume consumes this extra, so only the first resume skips the
                // close-on-success check.
                intent.putExtra("firstTimeLaunch", true);
                // The activity reads this back with getSerializableExtra, so TellalinConfig must stay
                // Serializable.
                intent.putExtra("tellalinConfig", tellalinConfig);
                context.startActivity(intent);

            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    }

    /**
     * Set the AdDelegate to receive the callbacks of the ads
     *
     * @param sdkOfferwallDelegate the delegate to be set
     */
    public static void setAdDelegate(AdDelegate sdkOfferwallDelegate) {
        DelegateHolder.setAdDelegate(sdkOfferwallDelegate);
    }

    /**
     * Set the InitListener to get the callback when init is done
     *
     * @param initListener the delegate to be set
     */
    public static void setInitDelegate(TellalinInitDelegate initListener) {
        DelegateHolder.setTellalinInitDelegate(initListener);
    }

    /**
     * Set the BannerDelegate to get the callback when banner is cached/not available
     *
     * @param delegate the delegate to be set
     */
    public static void setBannerDelegate(BannerDelegate delegate) {
        DelegateHolder.setBannerDelegate(delegate);
    }

    /**
     * Start Session
     *
     * @param context the context of the caller
     */
    public static void startSession(Context context) {
        SessionManager.startSession(context);
    }

    /**
     * End Session
     */
    public static void endSession() {
        SessionManager.updateEndTime();
    }


    /**
     * update the tellalin config details.
     *
     * @param tellalinConfig the TellalinConfig to be updated
     */
    public static void updateTellalinConfig(TellalinConfig tellalinConfig) {
        // Stores a clone. A null config is logged and leaves the previous one in place.
        TellalinState.setTellalinConfig(tellalinConfig);
    }

    public static void exportLog(Activity context) {
        Logger.exportLog(context);
    }

    public static void exportLogToCloud(Context context) {
        Logger.exportLogToCloud(context);
    }

    public void showToast(Activity activity, String message) {
        ErrorReporter.showToast(activity, message);
    }
}
