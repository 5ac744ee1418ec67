/*
 * Routes interstitial requests to the shared AdMob manager once an activity has been registered.
 * Callers obtain the single instance, call init with an activity, then use isAdAvailable, cache
 * and show, each of which checks isInitialized first.
 */
package in.co.cc.nsdk.ad.interstitialads;

import android.app.Activity;
import android.util.Log;

import in.co.cc.nsdk.ad.admob.AdMobAdsManager;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.utils.NLog;

public class InterstitialAdManager {
    private static InterstitialAdManager sInstance = null;
    private Activity mContext;

    /**
     * Creates the instance on first call and returns that same object on every later call.
     */
    public static InterstitialAdManager getInstance(){
        if (sInstance == null){
            sInstance = new InterstitialAdManager();
        }

        return sInstance;
    }

    private InterstitialAdManager(){}

    /**
     * Must run before the other public methods, since they all need the stored activity to be
     * non-null.
     */
    public void init(Activity context, InterstitialAdCallBack callBack){
        mContext = context;
        Log.d("VMAX", "===== init NSDK");
    }

    public boolean isAdAvailable() {
        if(!isInitialized()) {
            return false;
        }

        return AdMobAdsManager.getInstance().isAdReady();
    }

    public void cache() {
        if(!isInitialized()) {
            return;
        }
        AdMobAdsManager.getInstance().cacheAds();
    }

    public void show() {
        if(!isInitialized()) {
            return;
        }
        AdMobAdsManager.getInstance().showAd();
    }

    /**
     * Fails hard in debug builds by throwing; otherwise it logs an error and returns false so that
     * callers quietly do nothing.
     */
    private boolean isInitialized() {
        if(sInstance == null || mContext == null) {
            if(NordedexConstants.DEBUG) {
                throw new IllegalStateException("Interstitial ad not initialized");
            } else {
                NLog.e("Interstitial ad initialized");
            }
            return false;
        }

        return true;
    }
}
