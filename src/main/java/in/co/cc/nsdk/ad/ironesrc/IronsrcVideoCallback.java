/*
 * Declares the rewarded-video events reported from the ironSource network: availability changes,
 * start, end, reward and close, and init, request and show steps. Every event passes a
 * string-to-string parameter map.
 */
package in.co.cc.nsdk.ad.ironesrc;

import java.util.HashMap;

public interface IronsrcVideoCallback {
    void onRewardedVideoAdClosed(HashMap<String, String> params);
    void onVideoAvailabilityChanged(HashMap<String, String> params, boolean available);
    void onRewardedVideoAdRewarded(HashMap<String, String> params);
    void onVideoStart(HashMap<String, String> params);
    void onVideoEnd(HashMap<String, String> params);
    void onRewardedVideoShowFail(HashMap<String, String> params);
    void onRewardedVideoInitFail(HashMap<String, String> params);
    void onRewardedVideoRequestSend(HashMap<String, String> params);
    void onShowRewardedVideo(HashMap<String, String> params);
}
