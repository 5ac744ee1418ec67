// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): an interstitial; see
// com.appnext.core.Ad for the load/show rules ("nofill" placement ids get no fill).
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {

    public Interstitial(Context context, String placementId) {
        super(placementId);
    }

    public void setSkipText(String text) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setCreativeType(String type) {
    }
}
