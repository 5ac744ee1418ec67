package in.co.cc.nsdk.ad;

/**
 * Events for one NordedexAd. Ad methods and video methods are reported separately, and each passes
 * the ad it concerns.
 */
public interface AdCallback {

    /**
     * Creation events carry no AdInfo, unlike every other event.
     */
    void onAdCreated(NordedexAd ad);

    void onAdLoaded(NordedexAd ad, AdInfo info);

    void onNoAd(NordedexAd ad, AdInfo info);

    void onError(NordedexAd ad, AdInfo info);

    void onAdClosed(NordedexAd ad, AdInfo info);

    void onAdClicked(NordedexAd ad, AdInfo info);

    void onVideoCreated(NordedexAd ad);

    void onVideoLoaded(NordedexAd ad, AdInfo info);

    void onVideoError(NordedexAd ad, AdInfo info);

    void onVideoClosed(NordedexAd ad, AdInfo info);

    void onVideoClicked(NordedexAd ad, AdInfo info);

    void onVideoView(NordedexAd ad, AdInfo info);

    void onNoVideo(NordedexAd ad, AdInfo info);

    void onRewardVideoCompleted(NordedexAd ad, AdInfo info);

    void onRewardVideoPlaybackError(NordedexAd ad, AdInfo info);

    void onRewardVideoInterrupted(NordedexAd ad, AdInfo info);

}
