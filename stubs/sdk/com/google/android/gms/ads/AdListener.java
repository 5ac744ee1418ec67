// Stand-in for Google Play services' AdListener (an ad service, not rebuilt): the ad events, each a no-op until
// overridden; the ads of this package call them on the main looper. An ad unit id starting with "nofill" gets
// onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
