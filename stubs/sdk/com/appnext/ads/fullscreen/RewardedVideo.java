// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): a rewarded video; see com.appnext.core.Ad
// for the load/show rules ("nofill" placement ids get no fill). Its show reports videoEnded between
// open and close.
package com.appnext.ads.fullscreen;

import android.content.Context;

import com.appnext.core.Ad;
import com.appnext.core.callbacks.OnVideoEnded;

public class RewardedVideo extends Ad {
    private OnVideoEnded onVideoEnded;

    public RewardedVideo(Context context, String placementId) {
        super(placementId);
    }

    /**
     * Empty here; in AppNext's SDK these setters set progress display, close button and video
     * length.
     */
    public void setProgressType(String type) {
    }

    public void setProgressColor(String color) {
    }

    public void setShowClose(boolean show) {
    }

    public void setVideoLength(String length) {
    }

    public void setOnVideoEndedCallback(OnVideoEnded callback) {
        onVideoEnded = callback;
    }

    @Override
    protected void onWatched() {
        post(() -> { if (onVideoEnded != null) onVideoEnded.videoEnded(); });
    }
}
