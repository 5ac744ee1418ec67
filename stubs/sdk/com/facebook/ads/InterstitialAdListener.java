// Stand-in for Facebook Audience Network's InterstitialAdListener (an ad service, not rebuilt): the interstitial
// events, called on the main looper. A placement id starting with "nofill" gets onError with "No fill".
package com.facebook.ads;

public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onInterstitialDismissed(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
