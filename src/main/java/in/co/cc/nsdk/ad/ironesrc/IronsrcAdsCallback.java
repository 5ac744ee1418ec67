/*
 * Declares the interstitial lifecycle events reported from the ironSource network, from request
 * and load through show, click and close, plus init, load and show failures. Each event carries a
 * string-to-string map of parameters.
 */
package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

public interface IronsrcAdsCallback {
    void onInterstitialReady(HashMap<String, String> params);
    void onInterstitialLoadFailed(HashMap<String, String> params);
    void onInterstitialOpen(HashMap<String, String> params);
    void onInterstitialClose(HashMap<String, String> params);
    void onInterstitialShowFailed(HashMap<String, String> params);
    void onInterstitialClick(HashMap<String, String> params);
    void onInterstitialInitFailed(HashMap<String, String> params);
    void onInterstitialRequestSend(HashMap<String, String> params);
    void onInterstitialShowAd(HashMap<String, String> params);
}
