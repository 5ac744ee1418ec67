// Stand-in for Google Play services' NativeCustomTemplateAd (an ad service, not rebuilt): a loaded native ad of a
// custom template, read asset by asset. AdLoader makes it.
package com.google.android.gms.ads.formats;

import java.util.List;

public interface NativeCustomTemplateAd {
    /** The text asset of that name, null when the ad has none. */
    CharSequence getText(String assetName);

    /** The image asset of that name, null when the ad has none. */
    NativeAd.Image getImage(String assetName);

    List<String> getAvailableAssetNames();

    void recordImpression();

    /** Reports a click on the asset to the click listener given with the template. */
    void performClick(String assetName);

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
