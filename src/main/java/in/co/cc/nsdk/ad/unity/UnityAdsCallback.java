/*
 * Declares the listener that receives Unity Ads video events, each carrying a map of details such
 * as network name, ad type, action and sometimes load time.
 */
package in.co.cc.nsdk.ad.unity;

import java.util.HashMap;

public interface UnityAdsCallback {
    void onUnityAdsRequestSend(HashMap<String, String> param);

    void onUnityAdsReady(HashMap<String, String> param);

    void onUnityAdsStart(HashMap<String, String> param);

    void onUnityAdsClosed(HashMap<String, String> param);

    void onUnityAdsError(HashMap<String, String> param);

    void onUnityAdsFinish(HashMap<String, String> param);

    void onUnityAdsShow(HashMap<String, String> param);
}
