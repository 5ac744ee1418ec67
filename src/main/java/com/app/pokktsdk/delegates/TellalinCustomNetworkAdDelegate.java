package com.app.pokktsdk.delegates;

import android.content.Context;
import android.support.annotation.Keep;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points through which ad network integrations report ad lifecycle events. Each
 * method updates TellalinState, sends analytics, then forwards to the AdDelegate if one is set.
 * Exceptions are logged and never reach the network's caller.
 */
@Keep
public class TellalinCustomNetworkAdDelegate {

    /**
     * Call this when availability is sent back to SDK by network
     *
     * @param context   : Context object for performing actions
     * @param adConfig  : Ad Config for which availability is sent
     * @param network   : Network object on which this callback is received
     * @param available : Status of availability of Ad
     */
    public static void onAdAvailabilityStatus(Context context, Network network,
                                              AdConfig adConfig, boolean available) {
        try {
            // Available: the caching run ends, its lock is released and this network becomes
            // current.
            if (available) {
                TellalinState.releaseCacheTaskLock(adConfig);

                TellalinState.setCurrentNetwork(adConfig, network);
                TellalinState.setAvailability(adConfig, true);

            } else if (TellalinState.getNetworkCachingIterator(false, adConfig) != null
                    && TellalinState.getNetworkCachingIterator(false, adConfig).hasNext()) {
                // Not available, but more networks are queued: try the next one. The cache lock
                // stays held because caching goes on with that network.
                TellalinAdManager.routeAdRequest(context,
                        TellalinState.getNetworkCachingIterator(false, adConfig).next(),
                        adConfig, false, true);
            } else {
                // No network left: release the lock and clear the current network and
                // availability.
                TellalinState.releaseCacheTaskLock(adConfig);

                TellalinState.setCurrentNetwork(adConfig, null);
                TellalinState.setAvailability(adConfig, false);
            }


            // Analytics and the error report need a network name, so they are skipped for a null
            // network.
            if (network != null) {
                Map<String, String> params = new HashMap();
                params.put("ScreenName", adConfig.getScreenName());

                String message = "Ad Available Called " + network.getName();
                TellalinAdManager.sendAnalytics(context, message, params);
                ErrorReporter.report(context, message);

                Logger.i("Check Availability Status " + available + " for network " + network.getName());

            }

            // The delegate is told on every call. This includes available being false while the
            // next network is still being tried.
            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdAvailabilityStatus(adConfig, available);
            }

        } catch (Exception e) {
            Logger.printStackTrace("failed to send ad availability callback", e);
        }

    }


    /**
     * Call this when network has completed caching of Ad
     *
     * @param context     : Context object for performing actions
     * @param network     : Network object on which network has completed caching
     * @param coins       : Coins potential for Ad whichs has been cached by a network
     * @param time        : Time taken by network to download an Ad
     * @param adConfig    : Ad Config for which Ad has been cached
     */
    public static void onAdCachingCompleted(Context context, Network network, float coins, String time, AdConfig adConfig) {
        try {

            // network is dereferenced here, so a null network throws. The catch then skips every
            // state update and the callback.
            Logger.d("TellalinCustomNetworkAdDelegate On Download Completed got called " +
                    "with coins " + coins + " network " + network.getName());

            // Caching is finished, so the cache lock is released before availability is set.
            TellalinState.releaseCacheTaskLock(adConfig);

            TellalinState.setAvailability(adConfig, true);
            TellalinState.isAdAvailableTrackerSent = false;
            TellalinState.setCurrentNetwork(adConfig, network);
            // Points are stored only for rewarded configs.
            if (adConfig.isRewarded()) TellalinState.setPoints(adConfig, coins);

            Map<String, String> params = new HashMap();
            params.put("ScreenName", adConfig.getScreenName());
            params.put("DownloadTime", time);
            params.put("ConnectionType", AndroidDeviceInfo.getNetworkClass(context));

            String message = "Ad download completed " + network.getName();
            TellalinAdManager.sendAnalytics(context, message, params);
            ErrorReporter.report(context, message);

            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdCachingCompleted(adConfig, coins);
            }

            Logger.i(network.getName() + " Caching Completed In " + time + " secs");
            SessionManager.trackEvent(context, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_SUCCESS);
        } catch (Exception e) {
            Logger.printStackTrace("failed to send caching completed callback", e);
        }

    }


    /**
     * Call this when network has failed to cache an Ad
     *
     * @param context          : Context object for performing actions
     * @param error            : Error message regarding failure of caching by network
     * @param network          : Network object on which network has failed caching
     * @param adConfig         : Ad config for which we are trying to download Ad
     * @param manual           : Wheather Ad is being requested by publisher or its a server callback
     * @param setForMediation  : Report the failure as availability status instead of caching failure
     */
    public static void onAdCachingFailed(Context context, String error,
                                         Network network, AdConfig adConfig,
                                         boolean manual, boolean setForMediation) {
        try {
            // The failed network is cleared first, whether or not another one is tried.
            TellalinState.setCurrentNetwork(adConfig, null);

            if (TellalinState.getNetworkCachingIterator(false, adConfig) != null &&
                    TellalinState.getNetworkCachingIterator(false, adConfig).hasNext()) {
                // Another network remains: retry with it, passing the same manual and
                // setForMediation flags. The delegate is not told.
                TellalinAdManager.routeAdRequest(context,
                        TellalinState.getNetworkCachingIterator(false, adConfig).next(),
                        adConfig, manual, setForMediation);

            } else {
                // All networks failed: release the cache lock.
                TellalinState.releaseCacheTaskLock(adConfig);

                // The play lock is released only for requests that are not manual.
                if (!manual) TellalinState.releaseTellalinPlayLock();

                TellalinState.setAvailability(adConfig, false);
                if (adConfig.isRewarded()) TellalinState.setPoints(adConfig, 0);

                // With setForMediation, the failure reaches the delegate as availability false
                // through onAdAvailabilityStatus, which also sends its own analytics for this
                // network. Otherwise onAdCachingFailed is called.
                if (setForMediation) {
                    onAdAvailabilityStatus(context, network, adConfig, false);

                } else {
                    if (DelegateHolder.getAdDelegate() != null) {
                        DelegateHolder.getAdDelegate().onAdCachingFailed(adConfig, error);
                    }
                }
            }

            if (network != null) {
                Logger.d(network.getName() + " TellalinCustomNetworkAdDelegate Caching failed ! " + "Reason: " + error);

                Map<String, String> params = new HashMap();
                params.put("ScreenName", adConfig.getScreenName());

                String message = "Ad download failed " + network.getName();
                TellalinAdManager.sendAnalytics(context, message, params);
                Logger.i(network.getName() + " " + error);
                ErrorReporter.report(context, error + " " + network.getName());

                SessionManager.trackEvent(context, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);

            }
        } catch (Exception e) {
            Logger.printStackTrace("failed to send Caching failed callback", e);
        }

    }


    /**
     * Call this when network has closed Ad Activity.
     *
     * @param context         : Application context
     * @param complete        : Complete {@code true} if video is watched fully by user in rewarded formats Otherwise it will be {@code false}.
     * @param network         : Network which has closed Ad Activity.
     * @param adConfig        : Ad Config for which Ad Activity has been opened and closed.
     */
    public static void onAdClosed(Context context, boolean complete, Network network, AdConfig adConfig) {
        try {
            // A shown ad cannot be played again. Both locks are released and availability and
            // rewarded points are reset before the delegate is told, so a callback that checks
            // availability sees false.
            TellalinState.releaseCacheTaskLock(adConfig);
            TellalinState.releaseTellalinPlayLock();

            TellalinState.setAvailability(adConfig, false);
            if (adConfig.isRewarded()) TellalinState.setPoints(adConfig, 0);

            if (network != null) {
                Map<String, String> params = new HashMap();
                params.put("ScreenName", adConfig.getScreenName());

                String message = "Ad closed " + network.getName();
                TellalinAdManager.sendAnalytics(context, message, params);
                ErrorReporter.report(context, message);

            }

            Logger.i("Ad Closed");

            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdClosed(adConfig, complete);
            }
        } catch (Exception e) {
            Logger.printStackTrace("failed to send Ad Closed callback", e);
        }

    }


    /**
     * Call this when network has displayed an Ad.
     *
     * @param context         : Application context
     * @param network         : Network object which has displayed an Ad.
     * @param adConfig        : Ad Config for which Ad has been displayed.
     */
    public static void onAdDisplayed(Context context, Network network, AdConfig adConfig) {
        try {
            // Display changes no state; it is only reported.
            if (network != null) {
                Map<String, String> params = new HashMap();
                params.put("ScreenName", adConfig.getScreenName());

                String message = "Ad displayed " + network.getName();
                TellalinAdManager.sendAnalytics(context, message, params);
                ErrorReporter.report(context, message);
            }

            Logger.i("Ad Displayed");

            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdDisplayed(adConfig);
            }
        } catch (Exception e) {
            Logger.printStackTrace("failed to send Ad displayed callback", e);
        }

    }


    /**
     * Call this whenever network has finished playing an rewarded Ad.
     *
     * @param context         : Application context
     * @param network         : Network object which has finished playing rewarded ad completely.
     * @param adConfig        : Ad Config for which Ad has been displayed.
     */
    public static void onRewardedAdCompleted(Context context, Network network, AdConfig adConfig) {
        try {
            if (network != null) {
                Map<String, String> params = new HashMap();
                params.put("ScreenName", adConfig.getScreenName());

                String message = "Ad completed " + network.getName();
                TellalinAdManager.sendAnalytics(context, message, params);
                ErrorReporter.report(context, message);
            }

            Logger.i("Ad Completed");

            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdCompleted(adConfig);
            }

        } catch (Exception e) {
            Logger.printStackTrace("failed to send Rewarded ad completed callback", e);
        }

    }


    /**
     * Call this whenever network has updated rewarded value for an Ad.
     *
     * @param context         : Application context
     * @param earnedCoins     : Rewards received while this ad was played.
     * @param network         : Network object which has updated coins for an rewarded ad.
     * @param adConfig        : Ad Config for which rewarded value has been credited.
     */
    public static void onRewardedAdGratified(Context context, float earnedCoins, Network network, AdConfig adConfig) {
        try {
            // Non-rewarded configs are ignored: no revenue, analytics or callback.
            if (adConfig.isRewarded()) {
                if (network != null) {
                    // Revenue is added only for networks whose type is 1. Analytics are sent for
                    // any non-null network.
                    if (network.getNetworkType() == 1) {
                        SessionManager.addRevenue(context, earnedCoins);
                    }

                    Map<String, String> params = new HashMap();
                    params.put("ScreenName", adConfig.getScreenName());

                    String message = "Ad gratified " + network.getName();
                    TellalinAdManager.sendAnalytics(context, message, params);
                    ErrorReporter.report(context, message);

                }

                Logger.i("Ad Gratified");

                if (DelegateHolder.getAdDelegate() != null) {
                    DelegateHolder.getAdDelegate().onAdGratified(adConfig, earnedCoins);
                }

            } else {
                Logger.i("Non rewarded ");
            }
        } catch (Exception e) {
            Logger.printStackTrace("failed to send rewarded ad gratified callback", e);
        }

    }


    /**
     * Call this whenever a rewarded Ad has been skipped.
     *
     * @param context         : Application context
     * @param network         : Network object on which the ad has been skipped.
     * @param adConfig        : Ad Config for which Ad has been skipped.
     */
    public static void onRewardedAdSkipped(Context context, Network network, AdConfig adConfig) {
        try {
            if (network != null) {
                Map<String, String> params = new HashMap();
                params.put("ScreenName", adConfig.getScreenName());

                String message = "Ad skipped " + network.getName();
                TellalinAdManager.sendAnalytics(context, message, params);
                ErrorReporter.report(context, message);
            }

            Logger.i("Ad Skipped");

            if (DelegateHolder.getAdDelegate() != null) {
                DelegateHolder.getAdDelegate().onAdSkipped(adConfig);
            }
        } catch (Exception e) {
            Logger.printStackTrace("failed to send rewarded ad skipped callback", e);
        }

    }

    /**
     * Clears only the availability flag. Current network, points and locks are left as they are.
     */
    public static void clearChartboostCacheAds(AdConfig adConfig) {
        TellalinState.setAvailability(adConfig, false);
    }

}
