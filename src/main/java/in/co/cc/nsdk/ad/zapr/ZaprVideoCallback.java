/*
 * Listener contract for video ad events across request, readiness, start, click, finish and error,
 * plus the player's completion and close; every callback receives its details as a map of string
 * keys to string values.
 */
package in.co.cc.nsdk.ad.zapr;

import java.util.HashMap;

public interface ZaprVideoCallback {
    public void onVideoAdRequestSend(HashMap<String , String> params);
    public void onVideoAdStarted(HashMap<String , String> params);
    public void onVideoAdFinished(HashMap<String , String> params);
    public void onVideoAdClicked(HashMap<String , String> params);
    public void onVideoAdError(HashMap<String , String> params);
    public void onAdReady(HashMap<String , String> params);
    public void onShowVideo(HashMap<String , String> params);
    public void onVideoPlayerCompleted(HashMap<String , String> params);
    public void onVideoPlayerClosed(HashMap<String , String> params);
}
