// Stand-in for Google Play services' AdLoader (an ad service, not rebuilt): loads custom template native ads.
// loadAd posts to the main looper: onCustomTemplateAdLoaded with a new ad, then the AdListener's onAdLoaded; or,
// when the ad unit id starts with "nofill", onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL). The ad's assets:
// "MainImage", a plain colored image; "Caption", the first custom-targeting value of the request (the promoted
// app's package), else the template id; "clicklink", empty (no click-through URL). performClick calls the
// template's click listener, when one was given, on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private AdListener adListener;
    private String templateId;
    private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener;
    private NativeCustomTemplateAd.OnCustomClickListener clickListener;

    private AdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static final class Builder {
        private final AdLoader loader;

        public Builder(Context context, String adUnitId) {
            loader = new AdLoader(adUnitId);
        }

        public Builder withAdListener(AdListener adListener) {
            loader.adListener = adListener;
            return this;
        }

        public Builder forCustomTemplateAd(String templateId,
                NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            loader.templateId = templateId;
            loader.loadedListener = loadedListener;
            loader.clickListener = clickListener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }

    public void loadAd(PublisherAdRequest request) {
        // Fill depends only on this prefix, unlike the real loader, where an ad server decides; a
        // null id counts as "null" and fills.
        if (String.valueOf(adUnitId).startsWith("nofill")) {
            main.post(() -> {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
            return;
        }
        String caption = templateId;
        // The caption is the first non-empty value list of the request's targeting, in the order
        // it was added; a real ad's assets come from the served creative instead.
        for (List<String> values : request.getCustomTargeting().values()) {
            if (!values.isEmpty()) {
                caption = values.get(0);
                break;
            }
        }
        final TemplateAd ad = new TemplateAd(caption);
        main.post(() -> {
            if (loadedListener != null) {
                loadedListener.onCustomTemplateAdLoaded(ad);
            }
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

    private final class TemplateAd implements NativeCustomTemplateAd {
        private final String caption;
        private final NativeAd.Image mainImage = new NativeAd.Image() {
            private final Drawable drawable = new ColorDrawable(Color.DKGRAY);

            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };

        TemplateAd(String caption) {
            this.caption = caption;
        }

        @Override
        public CharSequence getText(String assetName) {
            switch (assetName) {
                case "Caption":
                    return caption;
                case "clicklink":
                    return "";
                default:
                    return null;
            }
        }

        @Override
        public NativeAd.Image getImage(String assetName) {
            return "MainImage".equals(assetName) ? mainImage : null;
        }

        @Override
        public List<String> getAvailableAssetNames() {
            return new ArrayList<>(Arrays.asList("MainImage", "Caption", "clicklink"));
        }

        /** The stand-in has no ad server to report the impression to. */
        @Override
        public void recordImpression() {
        }

        @Override
        public void performClick(String assetName) {
            if (clickListener != null) {
                main.post(() -> clickListener.onCustomClick(this, assetName));
            }
        }
    }
}
