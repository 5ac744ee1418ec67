/*
 * Listener contract for the lifecycle of an interstitial ad, from request through load, show and
 * click to close or load failure; each event carries a map of string parameters.
 */
package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

public interface ZaprAdsCallback {
    public void onInterstitialAdRequestSend(HashMap<String , String> params);
    public void onInterstitialAdShown(HashMap<String , String> params);
    public void onInterstitialAdLoaded(HashMap<String , String> params);
    public void onInterstitialAdClicked(HashMap<String , String> params);
    public void onInterstitialAdClosed(HashMap<String , String> params);
    public void onFailedToLoadInterstitialAd(HashMap<String , String> params);
    public void onShowInterstitialAd(HashMap<String , String> params);
}
