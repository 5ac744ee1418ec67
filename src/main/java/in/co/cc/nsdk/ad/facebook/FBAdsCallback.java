/*
 * Declares the listener for interstitial ad lifecycle events, from request and load through show,
 * click and close. Each method receives a string map of details describing that event.
 */
package in.co.cc.nsdk.ad.facebook;

import java.util.HashMap;

public interface FBAdsCallback {

    void onInterstitialRequestSend(HashMap<String, String> data);

    void onInterstitialInitFailed(HashMap<String, String> data);

    void onInterstitialReady(HashMap<String, String> data);

    void onInterstitialShowFailed(HashMap<String, String> data);

    void onInterstitialShowAd(HashMap<String, String> data);

    void onInterstitialClose(HashMap<String, String> data);

    void onInterstitialClick(HashMap<String, String> data);

    void onInterstitialLoadFailed(HashMap<String, String> data);

    void onInterstitialOpen(HashMap<String, String> data);

}
