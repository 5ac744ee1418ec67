// Stand-in for Google Play services' PublisherAdView (an ad service, not rebuilt): a FrameLayout. loadAd posts to
// the main looper: the creative, a plain colored view filling this one, replaces the last and onAdLoaded is
// called, or, when the ad unit id starts with "nofill", onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL). A tap on
// the creative is its close button: it sends the app event ("action", "close").
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;

    public PublisherAdView(Context context) {
        super(context);
    }

    /** The creative always fills the view, the fluid size. */
    public void setAdSizes(AdSize... adSizes) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    public void loadAd(PublisherAdRequest request) {
        final boolean fill = !String.valueOf(adUnitId).startsWith("nofill");
        main.post(() -> {
            if (fill) {
                View creative = new View(getContext());
                creative.setBackgroundColor(Color.DKGRAY);
                // A tap sends the close event here, whereas the real view sends app events only
                // when the served creative fires them.
                creative.setOnClickListener(v -> {
                    if (appEventListener != null) {
                        appEventListener.onAppEvent("action", "close");
                    }
                });
                removeAllViews();
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if (adListener == null) {
                return;
            }
            if (fill) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
