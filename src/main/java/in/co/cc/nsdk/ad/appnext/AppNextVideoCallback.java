/*
 * Receives AppNext video events, namely request, load, open, click, video end, close or error,
 * plus a show notice, each passing its details in a string-keyed map.
 */
package in.co.cc.nsdk.ad.appnext;

import java.util.HashMap;

public interface AppNextVideoCallback {


    void OnAdLoaded(HashMap<String, String> data);
    void OnAdOpened(HashMap<String, String> data);
    void OnAdError(HashMap<String, String> data);
    void OnAdClicked(HashMap<String, String> data);
    void OnAdClosed(HashMap<String, String> data);
    void OnVideoEnded(HashMap<String, String> data);

    void onAdRequestSend(HashMap<String, String> data);
    void onShowVideo(HashMap<String, String> data);
}
