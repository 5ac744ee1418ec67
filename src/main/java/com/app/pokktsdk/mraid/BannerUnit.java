/*
 * Holds one screen's banner state: its config, the containers showing it, the current campaign and
 * a refresh timer driven by a Handler. BannerLoader delivers campaigns through setCampaign, which
 * clears old MRAID views, shows the creative in each container through a fresh MraidHelper and
 * restarts the timer. When the timer fires, loadAd runs again only if auto refresh is on, the
 * banner is not expanded and a container is shown. MraidHelper reports back through onLoaded,
 * onLoadFailed and onExpandChanged, which forward to the banner delegate or set the expanded flag.
 */
package com.app.pokktsdk.mraid;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.delegates.DelegateHolder;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

import java.util.ArrayList;

import org.nexage.sourcekit.mraid.MRAIDView;

public class BannerUnit implements MraidHelper.MraidCallback {

    private Context context = null;
    private AdConfig config = null;
    private AdCampaign campaign;
    /**
     * The no-argument Handler binds to the constructing thread's Looper. The unit must therefore
     * be built on a thread that has a Looper, and refreshTask runs on that thread.
     */
    private Handler handler;
    private boolean expanded = false;
    /**
     * Edited directly by BannerManager; each entry is a container in which this screen's banner is
     * shown.
     */
    public ArrayList<ViewGroup> containers = new ArrayList<>();

    public BannerUnit(Context context, AdConfig config) {
        this.context = context;
        this.config = config;
        handler = new Handler();
    }

    protected void loadAd() {
        Logger.i("Loading Banner Ad: " + getScreenName());
        BannerLoader.load(context, config);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCampaign(Context context, AdCampaign adCampaign) {
        try {
            if (adCampaign != null && TellalinAdManager.isValidString(adCampaign.getInterstitialCreative())) {
                this.campaign = adCampaign;
                // This screen's refresh state is reset to false each time a valid campaign is
                // applied.
                BannerManager.getInstance().refreshStates.put(getScreenName(), false);
                // Old MRAID views are removed from the containers first, so each container ends up
                // holding the new creative instead of the old one.
                for (int i = 0; i < containers.size(); i++) {
                    ViewGroup container = containers.get(i);
                    int totalChildren = container.getChildCount();
                    for (int k = 0; k < totalChildren; k++) {
                        if (container.getChildAt(k) instanceof MRAIDView) {
                            container.removeView(container.getChildAt(k));
                        }
                    }
                }
                for (int i = 0; i < containers.size(); i++) {
                    ViewGroup container = containers.get(i);
                    // Each container gets its own helper, as in reuseBanner.
                    MraidHelper helper = new MraidHelper();
                    helper.setCallback(this);
                    helper.showAd(context, adCampaign.getInterstitialCreative(),adCampaign.getInterstitialBaseUrl(),container, null);
                }
                // Restarts the timer, so the next refresh is counted from when the new creative
                // was shown.
                scheduleRefresh();
            }
        } catch (Exception e) {
            Logger.printStackTrace("[BannerUnit][setAdCampaignForBanner]",e);
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ViewGroup container = null;
            Logger.d("Auto refresh called and enabled status is: " + !(BannerManager.getInstance().isAutoRefresh()));
            // With auto refresh off, the task ends without rescheduling, and the chain stays
            // stopped until scheduleRefresh is called again, for example by setAutoRefresh(true).
            // Only the first shown container is checked.
            if (BannerManager.getInstance().isAutoRefresh()) {
                for (int i = 0; i < containers.size(); i++) {
                    if (containers.get(i).isShown()) {
                        container = containers.get(i);
                        break;
                    }
                }

                if(!expanded && container != null) {
                    Logger.d("Refreshing banner for container tag: " + container.getTag() + ": and screen name: " + getScreenName());
                    // Means banner is not expanded
                    loadAd();
                } else {
                    // If banner is expanded or no container is shown, reschedule to a later time
                    Logger.d("Rescheduling refresh call: " + getScreenName());
                    scheduleRefresh();
                }
            }
        }
    };

    protected void setScreenName(String screenName) {
        config.setScreenName(screenName);
    }

    @Override
    public void onExpandChanged(boolean isResized) {
        Logger.d("Banner Expanded or resized for screen : " + isResized);
        // While this flag is true, refreshTask skips loading and only reschedules, so an expanded
        // or resized banner is not replaced.
        expanded = isResized;
    }

    public void scheduleRefresh() {
        // Cancelling first leaves at most one refreshTask queued on this handler.
        cancelRefresh();
        if (BannerManager.getInstance().isAutoRefresh() && campaign != null) {
            Logger.d("Scheduling banner refresh for screen name is: " + getScreenName() + " and interval is: " + campaign.getBannerRefreshRate());
            // The campaign's banner refresh rate is used as the postDelayed delay in milliseconds;
            // for example, 30000 fires the task 30 seconds later.
            int refreshRateTime = campaign.getBannerRefreshRate();
            handler.postDelayed(refreshTask,refreshRateTime);
        } else {
            // No campaign loaded or auto refresh off: retry after a fixed interval
            handler.postDelayed(refreshTask,60000L);
        }

    }

    @Override
    public void onLoadFailed(String error) {
        Logger.d("Banner Load Failed for screen : " + getScreenName());
        if (DelegateHolder.getBannerDelegate() != null) {
            // When no banner delegate is registered, the failure is only logged.
            DelegateHolder.getBannerDelegate().onBannerLoadFailed(getScreenName(),error);
        }
    }

    public void cancelRefresh() {
        if(handler != null) {
            // Removes all pending posts of refreshTask from this handler.
            handler.removeCallbacks(refreshTask);
        }
    }

    public void reuseBanner() {
        try {
            // The check is looser than the one in setCampaign: either a valid creative or a valid
            // base URL is enough. The refresh timer is not restarted here.
            if (campaign != null && (TellalinAdManager.isValidString(campaign.getInterstitialCreative()) || TellalinAdManager.isValidString(campaign.getInterstitialBaseUrl()))) {
                for (int i = 0; i < containers.size(); i++) {
                    ViewGroup container = containers.get(i);
                    // Only containers with no children are filled, so containers already showing
                    // the banner are left alone.
                    if (container.getChildCount() == 0) {
                        // Reuse banner as view not added yet. Each container gets its own helper,
                        // as a helper destroys the view it showed before.
                        MraidHelper mraidHelper = new MraidHelper();
                        mraidHelper.setCallback(this);
                        mraidHelper.showAd(context, campaign.getInterstitialCreative(),campaign.getInterstitialBaseUrl(), container, null);
                    }
                }
            } else {
                Logger.e("Reuse banner failed which is unusual");
            }
        } catch (Exception e) {
            Logger.printStackTrace("[BannerUnit][reuseBanner]",e);
        }
    }

    protected String getScreenName() {
        return config.getScreenName();
    }

    @Override
    public void onLoaded() {
        Logger.d("Banner Loaded for screen : " + getScreenName());
        // Forwards the load to the banner delegate under this unit's current screen name, if a
        // delegate is registered.
        if (DelegateHolder.getBannerDelegate() != null) {
            DelegateHolder.getBannerDelegate().onBannerLoaded(getScreenName());
        }
    }
};
