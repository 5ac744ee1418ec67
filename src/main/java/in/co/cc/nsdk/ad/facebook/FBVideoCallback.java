/*
 * Declares the listener for rewarded video events: request, init failure, availability changes,
 * show, playback start and end, reward and close. Each method receives a string map of event
 * details, and availability also gets a flag.
 */
package in.co.cc.nsdk.ad.facebook;

import java.util.HashMap;

public interface FBVideoCallback {

    void onRewardedVideoRequestSend(HashMap<String, String> data);

    void onRewardedVideoInitFail(HashMap<String, String> data);

    void onVideoAvailabilityChanged(HashMap<String, String> data, boolean isAvailable);

    void onShowRewardedVideo(HashMap<String, String> data);

    void onRewardedVideoShowFail(HashMap<String, String> data);

    void onVideoStart(HashMap<String, String> data);

    void onVideoEnd(HashMap<String, String> data);

    void onRewardedVideoAdRewarded(HashMap<String, String> data);

    void onRewardedVideoAdClosed(HashMap<String, String> data);

}
