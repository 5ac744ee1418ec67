/*
 * Declares the interstitial callbacks for Tellalin ads. Each event, from request sent through
 * load, open, show and close, passes a string-to-string map of log data.
 */
package in.co.cc.nsdk.ad.tellalin;

import java.util.HashMap;

/**
* TellalinAds callbacks for interstitial
*
*/
public interface TellalinAdsCallback
{

    void onAdFailedToLoad(HashMap<String,String> hashMap);

    void onAdLoaded(HashMap<String,String> hashMap);

    void onAdOpened(HashMap<String,String> hashMap);

    void onAdClosed(HashMap<String,String> hashMap);

    void onAdRequestSend(HashMap<String,String> hashMap);

    void onShowAd(HashMap<String,String> hashMap);

}
