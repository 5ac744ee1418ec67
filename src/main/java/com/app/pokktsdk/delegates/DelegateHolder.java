/*
 * Holds one process-wide instance of each SDK callback interface in static fields that the rest of
 * the SDK reads when it has an event to report. The ad, banner and init delegates are pushed in by
 * the app through setters, while the offerwall delegate is created lazily from a class name in
 * manifest meta-data the first time it is requested. Getters log and return null when nothing is
 * set, so callers test for null before forwarding, as TellalinCustomNetworkAdDelegate does.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.ManifestUtils;
import com.app.pokktsdk.util.TellalinAdManager;

/**
 * This class for delegates launching and holding.
 *
 */
public class DelegateHolder {

    /**
     * Each field holds at most one delegate; a later set call replaces the earlier one for the
     * whole process.
     */
    private static AdDelegate adDelegate = null;
    private static OfferwallCampaignDelegate offerwallDelegate = null;
    private static BannerDelegate bannerDelegate = null;
    private static TellalinInitDelegate tellalinInitDelegate = null;

    public static AdDelegate getAdDelegate() {
        if (adDelegate == null) {
            Logger.e("failed to find Ad-delegate! Please set the implemented AdDelegate interface.");
        }
        return adDelegate;
    }

    /**
     * @param context this is application context
     * @return object
     */
    public static OfferwallCampaignDelegate getOfferwallDelegate(Context context) {
        // The manifest lookup and reflection run only while the field is null, so after one
        // success the same instance is returned on every call, and after a failure each call tries
        // again.
        if (offerwallDelegate == null) {
            Logger.e("creating offerwall-delegate...");
            try {
                String delegateClass = ManifestUtils.getManifestString(context, "offerwallDelegate");
                if (TellalinAdManager.isValidString(delegateClass)) {
                    try {
                        // The class named in the manifest needs a public no-argument constructor
                        // and must implement OfferwallCampaignDelegate; otherwise the Throwable is
                        // logged and null is returned.
                        offerwallDelegate = (OfferwallCampaignDelegate) Class.forName(delegateClass).newInstance();
                        Logger.e("offerwall-delegate has been created!");
                    } catch (Throwable e) {
                        Logger.printStackTrace("Could not load offerwall delegate", e);
                    }
                } else {
                    Logger.e("failed to create offerwall-delegate! make sure to set offerwallDelegate meta-data in your manifest");
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
        return offerwallDelegate;
    }

    public static void setAdDelegate(AdDelegate delegate) {
        // A null argument is refused and logged, leaving any existing delegate in place, so these
        // setters cannot unset a delegate.
        if (delegate != null) {
            adDelegate = delegate;
        } else {
            Logger.e("Please Provide a proper AdDelegate");
        }
    }

    public static void setBannerDelegate(BannerDelegate delegate) {
        if (delegate != null) {
            bannerDelegate = delegate;
        } else {
            Logger.e("Please Provide a proper BannerDelegate");
        }
    }

    public static void setTellalinInitDelegate(TellalinInitDelegate delegate) {
        if (delegate != null) {
            tellalinInitDelegate = delegate;
        } else {
            Logger.e("Please Provide a proper TellalinInitDelegate");
        }
    }

    public static BannerDelegate getBannerDelegate() {
        if (bannerDelegate == null) {
            Logger.e("failed to find delegate! Please set the implemented BannerDelegate interface.");
        }
        return bannerDelegate;
    }

    public static TellalinInitDelegate getTellalinInitDelegate() {
        if (tellalinInitDelegate == null) {
            Logger.e("failed to find delegate! Please set the implemented TellalinInitDelegate interface.");
        }
        return tellalinInitDelegate;
    }
}
