/*
 * Declares the ad events reported from the Mobvista network, from request through close, each
 * carrying a string-to-string parameter map.
 */
package in.co.cc.nsdk.ad.mobvista;

import java.util.HashMap;

public interface MobVistaCallback {
    void onAdLoaded(HashMap<String, String> params);
    void onAdLoadError(HashMap<String, String> params);
    void onAdRequestSend(HashMap<String, String> params);
    void onAdClick(HashMap<String, String> params);
    void onShowAd(HashMap<String, String> params);
    void onAdClosed(HashMap<String, String> params);
}
