// Stand-in for the IMA SDK's AdsManager (an ad service, not rebuilt): plays a fetched VAST ad without decoding
// media. init() emits LOADED; start() puts a plain black view in the display container and emits STARTED,
// FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED and ALL_ADS_COMPLETED in order, each posted to the main
// looper on its own, then removes the view. pause() holds the remaining events until resume(); destroy() drops
// them.
package com.google.ads.interactivemedia.v3.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdsManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final ArrayDeque<AdEvent.AdEventType> pending = new ArrayDeque<>();
    private final AdDisplayContainer container;
    private View adView;
    private boolean posted;
    private boolean paused;
    private boolean destroyed;

    AdsManager(AdDisplayContainer container) {
        this.container = container;
    }

    /** The stand-in's playback does not fail, so no error reaches these listeners. */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        pending.add(AdEvent.AdEventType.LOADED);
        next();
    }

    public void start() {
        ViewGroup group = container == null ? null : container.adContainer;
        if (group != null && adView == null) {
            adView = new View(group.getContext());
            adView.setBackgroundColor(Color.BLACK);
            group.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // This stub never emits CONTENT_PAUSE_REQUESTED or CONTENT_RESUME_REQUESTED, unlike IMA,
        // which sends them before and after an ad so the app can pause and resume its content.
        pending.addAll(Arrays.asList(AdEvent.AdEventType.STARTED, AdEvent.AdEventType.FIRST_QUARTILE,
                AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE, AdEvent.AdEventType.COMPLETED,
                AdEvent.AdEventType.ALL_ADS_COMPLETED));
        next();
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (paused) {
            paused = false;
            next();
        }
    }

    public void destroy() {
        destroyed = true;
        pending.clear();
        removeAdView();
    }

    /** Posts the next pending event, one at a time. */
    private void next() {
        if (posted || paused || destroyed || pending.isEmpty()) {
            return;
        }
        posted = true;
        main.post(() -> {
            posted = false;
            if (paused || destroyed || pending.isEmpty()) {
                return;
            }
            AdEvent event = new AdEvent(pending.poll());
            if (event.getType() == AdEvent.AdEventType.ALL_ADS_COMPLETED) {
                removeAdView();
            }
            for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
                listener.onAdEvent(event);
            }
            next();
        });
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
