/*
 * Receives AdMob ad lifecycle events, from request sent through load, open, show and close or load
 * failure, each passing its details as a string map.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobAdsCallback {

    void onAdClosed(HashMap<String, String> data);
    void onAdLoaded(HashMap<String, String> data);
    void onAdOpened(HashMap<String, String> data);
    void onAdFailedToLoad(HashMap<String, String> data);
    void onAdRequestSend(HashMap<String, String> data);
    void onShowAd(HashMap<String, String> data);
}
