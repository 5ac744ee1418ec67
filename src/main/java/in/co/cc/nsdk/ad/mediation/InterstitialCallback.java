/*
 * One method per interstitial lifecycle step, from request sent through loaded, shown, opened,
 * clicked and closed, plus errors; each receives the network's event map.
 */
package in.co.cc.nsdk.ad.mediation;

import java.util.HashMap;

/**
 * The host's interstitial events from MediationManager, whichever network sent them. Each gets the
 * network's event map, which is reused for the next event, so copy it to keep it.
 */
public interface InterstitialCallback {
    void onShowAd(HashMap<String, String> ad);
    void onAdRequestSend(HashMap<String, String> ad);
    void onAdLoaded(HashMap<String, String> ad);
    void onErrorReceived(HashMap<String, String> ad);
    void onAdClicked(HashMap<String, String> ad);
    void onClosed(HashMap<String, String> ad);
    void onAdOpened(HashMap<String, String> ad);
}
