// Stand-in for the IMA SDK's AdEvent (an ad service, not rebuilt): one playback event of the ads manager,
// handed to event listeners on the main looper.
package com.google.ads.interactivemedia.v3.api;

public final class AdEvent {
    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }

    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT,
        THIRD_QUARTILE, COMPLETED, SKIPPED, CLICKED, TAPPED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }
}
