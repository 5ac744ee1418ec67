// Stand-in for Moat viewability analytics (an ad SDK, not served): hands out video trackers that log.
package com.moat.analytics.mobile;

import android.app.Activity;

public class MoatFactory {
    private final Activity activity;

    private MoatFactory(Activity activity) {
        this.activity = activity;
    }

    public static MoatFactory create(Activity activity) {
        return new MoatFactory(activity);
    }

    public NativeVideoTracker createNativeVideoTracker(String partnerId) {
        return new NativeVideoTracker(partnerId, activity.getClass().getName());
    }
}
