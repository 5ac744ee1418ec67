// Stand-in for IronSource's InterstitialListener (an ad service, not rebuilt): the interstitial events, called on
// the main looper. An app key starting with "nofill" gets onInterstitialAdLoadFailed (ERROR_CODE_NO_ADS_TO_SHOW,
// "No fill").
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed(IronSourceError error);

    void onInterstitialAdOpened();

    void onInterstitialAdClosed();

    void onInterstitialAdShowSucceeded();

    void onInterstitialAdShowFailed(IronSourceError error);

    void onInterstitialAdClicked();
}
