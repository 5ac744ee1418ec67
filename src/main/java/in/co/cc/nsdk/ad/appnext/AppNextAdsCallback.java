package in.co.cc.nsdk.ad.appnext;

import java.util.HashMap;

/**
 * AppNext ad events with string maps. Method names mix "On" and "on", and implementations must
 * match each exactly.
 */
public interface AppNextAdsCallback {


    void OnAdLoaded(HashMap<String, String> data);       // callback of AppNext Ad successfully loaded
    void OnAdOpened(HashMap<String, String> data);       // callback of AppNext Ad successfully opened
    void OnAdClosed(HashMap<String, String> data);
    void OnAdClicked(HashMap<String, String> data);
    void onSkipEnable(HashMap<String, String> data);
    void OnAdError(HashMap<String, String> data);

    void onAdRequestSend(HashMap<String, String> data);
    void onShowAd(HashMap<String, String> data);
}
