/*
 * Fetches banner campaigns for a screen and hands them to the matching BannerUnit, reporting
 * failures to the banner delegate. load first checks whether a campaign is already cached for the
 * config and, if so, applies it directly. Otherwise it takes the per-config cache task lock, picks
 * the first banner network and calls loadNetwork, which goes through startFetchingAd2 to send an
 * AdListRequest. The request completes after startFetchingAd2 returns, so the lock is released
 * inside the async callback. Failure paths reschedule the screen's refresh and call
 * notifyLoadFailed.
 */
package com.app.pokktsdk.mraid;

import android.content.Context;
import android.support.annotation.Nullable;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.delegates.DelegateHolder;
import com.app.pokktsdk.enums.AdFormat;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.AdInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.task.AdListRequest;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerLoader {

    @Nullable
    private static Network findBannerNetwork() {
        List<Network> networks = TellalinState.getNetworkList();
        for (Network network : networks) {
            if (network.getAdFormat() == AdFormat.BANNER.getValue()) {
                return network;
            }
        }
        return null;
    }

    public static void load(Context context,final AdConfig config) {
        try {
            // A cached campaign skips the fetch entirely. The else-if then applies it only for
            // banner configs, so a non-banner config with an available ad does nothing here.
            if (!TellalinState.isAdAvailable(config)) {
                // The lock keeps two fetches for the same config from running at once. When it is
                // already held, the call reschedules and reports failure instead of waiting.
                if (TellalinState.acquireCacheTaskLock(config)) {
                    Network network = findBannerNetwork();
                    if (network != null) {
                        loadNetwork(context,network, config);
                    } else {
                        Logger.e("No banner ad available");
                        // No request will be sent to release the lock later, so it is released
                        // here before rescheduling.
                        TellalinState.releaseCacheTaskLock(config);
                        rescheduleBanner(config);
                        notifyLoadFailed(config.getScreenName(),"No banner ad available");
                    }
                } else {
                    Logger.e("SDK is in process of fetching Ad list!");
                    rescheduleBanner(config);
                    notifyLoadFailed(config.getScreenName(),"SDK is in process of fetching Ad list!");
                }
            } else if(config.getAdFormat() == AdFormat.BANNER) {
                Logger.i("Banner Ad is already available !!");
                HashMap<String,BannerUnit> unitMap = BannerManager.getInstance().banners;
                // Screen names are matched ignoring case, and only the first matching unit
                // receives the cached campaign.
                for(Map.Entry<String,BannerUnit> entry: unitMap.entrySet()){
                    BannerUnit unit = unitMap.get(entry.getKey());
                    if(unit.getScreenName().equalsIgnoreCase(config.getScreenName())) {
                        unit.setCampaign(context, TellalinState.getAdCampaign(config));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from the steps above is logged and turned into a reschedule plus a
            // failure callback with a fixed message.
            Logger.printStackTrace(e.getMessage(), e);
            rescheduleBanner(config);
            notifyLoadFailed(config.getScreenName(),"Banner load failed");
        }
    }

    public static void loadNetwork(Context context,Network network,AdConfig config) {
        try {
            // Errors that escape startFetchingAd2 go through the same reschedule-and-notify path,
            // and the exception message is appended to the reported error.
            startFetchingAd2(context,network, config);
        } catch (Exception e) {
            Logger.printStackTrace("Banner load failed",e);
            rescheduleBanner(config);
            notifyLoadFailed(config.getScreenName(),"Banner load failed: " + e.getMessage());
        }
    }

    public static void notifyLoadFailed(String screenName,String error) {
        // When no banner delegate is registered, the failure is dropped without any callback.
        if (DelegateHolder.getBannerDelegate() != null) {
            DelegateHolder.getBannerDelegate().onBannerLoadFailed(screenName,error);
        }
    }

    private static boolean matchesFormat(Network network, AdFormat adFormat) {
        // Compares the enum's integer value with the integer format stored on the network.
        return adFormat.getValue() == network.getAdFormat();
    }

    public static void startFetchingAd2(final Context context, final Network network, final AdConfig config) {
        try {
            // Load the parameters required for the ad request
            AdRequestParams.getInstance().load(context, TellalinState.getTellalinConfig(), false);
            // Both callback branches release the cache task lock taken in load, because this
            // method returns before the request finishes.
            TaskCallback callback = new TaskCallback() {
                @Override
                public void onSuccess(Context context, TellalinConfig tellalinConfig, String[] message) {
                    // Reads the campaign for this config back from TellalinState once the request
                    // completes.
                    AdCampaign campaign = TellalinState.getAdCampaign(config);
                    // A campaign is usable only when its interstitial creative string passes
                    // isValidString, since that creative is the markup the banner units render.
                    if (campaign != null && TellalinAdManager.isValidString(campaign.getInterstitialCreative())) {
                        HashMap<String,BannerUnit> unitMap = BannerManager.getInstance().banners;
                        for(Map.Entry<String,BannerUnit> entry: unitMap.entrySet()){
                            BannerUnit unit = unitMap.get(entry.getKey());
                            if(unit.getScreenName().equalsIgnoreCase(config.getScreenName())) {
                                unit.setCampaign(context,campaign);
                                break;
                            }
                        }
                    } else {
                        rescheduleBanner(config);
                        notifyLoadFailed(config.getScreenName(),"Invalid Campaign !");
                    }
                    // The release comes after the campaign has been applied or the failure
                    // reported, in both outcomes of onSuccess.
                    TellalinState.releaseCacheTaskLock(config);
                }

                @Override
                public void onFailure(Context context, TellalinConfig tellalinConfig, String[] message) {
                    TellalinState.releaseCacheTaskLock(config);
                    rescheduleBanner(config);
                    // Only the first message element is reported; an empty array would throw here.
                    notifyLoadFailed(config.getScreenName(),message[0]);
                }
            };
            // A request is sent only when the network's format matches the config's and its
            // response format is 0. Anything else is reported as an invalid response format.
            if (matchesFormat(network, config.getAdFormat()) && network.getResponseFormat() == 0) {
                // A single AdInfo pairing this network with this config is submitted.
                new AdListRequest(context, TellalinState.getTellalinConfig(), callback).executeConcurrent(new AdInfo[]{
                        new AdInfo(network, config)
                });
            } else {
                Logger.e("Invalid Response Format!");
                TellalinState.releaseCacheTaskLock(config);
                rescheduleBanner(config);
                notifyLoadFailed(config.getScreenName(),"Invalid Response Format");
            }
        } catch (Exception e) {
            Logger.printStackTrace("startFetchingAd() :: ", e);
            TellalinState.releaseCacheTaskLock(config);
            rescheduleBanner(config);
            notifyLoadFailed(config.getScreenName(),e.getMessage());
        }
    }

    private static void rescheduleBanner(AdConfig config) {
        Logger.i("Rescheduling banner call for screen name: " + config.getScreenName());
        // Looks the unit up by its exact screen-name key, unlike the case-insensitive loops above,
        // and asks it to schedule its next refresh. If the unit has been removed in the meantime,
        // nothing is scheduled.
        BannerUnit unit = BannerManager.getInstance().getBanner(config.getScreenName());
        if (unit != null) {
            unit.scheduleRefresh();
        } else {
            Logger.d("Somehow Banner Unit has been deleted.");
        }
    }

}
