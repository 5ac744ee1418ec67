/*
 * Receives AdMob rewarded-video events, covering request, load or load failure, show, start,
 * reward and close, and each one passes its details as a string-keyed map.
 */
package in.co.cc.nsdk.ad.admob;

import java.util.HashMap;

public interface AdMobVideoCallback {

    void onRewardedVideoAdLoaded(HashMap<String, String> data);
    void onRewardedVideoAdClosed(HashMap<String, String> data);
    void onRewardedVideoAdFailedToLoad(HashMap<String, String> data);
    void onRewardedVideoStarted(HashMap<String, String> data);
    void onRewarded(HashMap<String, String> data);

    void onRewardedVideoRequestSend(HashMap<String, String> data);
    void onShowRewardedVideo(HashMap<String, String> data);
}
