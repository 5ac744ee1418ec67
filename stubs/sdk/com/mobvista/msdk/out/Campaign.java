// Stand-in for the MobVista SDK (an ad service, not rebuilt): one served app campaign. Its image is a
// plain grey picture, handed over on the main looper; its icon URL is on the stand-in ad server.
package com.mobvista.msdk.out;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

public class Campaign {
    private final String appName;
    private final String iconUrl;

    Campaign(String appName, String iconUrl) {
        this.appName = appName;
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void loadImageUrlAsyncWithBlock(final OnImageLoadListener listener) {
        // Always a grey drawable and never loadError; the real campaign downloads its image.
        new Handler(Looper.getMainLooper()).post(() -> listener.loadSuccess(new ColorDrawable(Color.GRAY), 0));
    }
}
