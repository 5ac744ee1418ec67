// Stand-in for Facebook Audience Network's RewardedVideoAdListener (an ad service, not rebuilt): the rewarded
// video events, called on the main looper. A placement id starting with "nofill" gets onError with "No fill".
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onError(Ad ad, AdError error);

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();

    void onLoggingImpression(Ad ad);
}
