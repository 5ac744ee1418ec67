// Stand-in for Google Play services' InterstitialAd (an ad service, not rebuilt): loadAd posts onAdLoaded to the
// main looper, or onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL) when the ad unit id starts with "nofill"; show()
// uses up the loaded ad and posts onAdOpened, then onAdClosed. show() with no ad loaded does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean fill = !String.valueOf(adUnitId).startsWith("nofill");
        main.post(() -> {
            loaded = fill;
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        // No ad screen is shown here: onAdClosed follows onAdOpened at once, whereas the real
        // interstitial calls it only when the user closes the ad.
        main.post(() -> {
            if (listener != null) {
                listener.onAdOpened();
            }
        });
        main.post(() -> {
            if (listener != null) {
                listener.onAdClosed();
            }
        });
    }
}
