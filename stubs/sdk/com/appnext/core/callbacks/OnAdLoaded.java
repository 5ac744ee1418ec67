// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): called on the main looper when an ad loaded and ready to show.
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded();
}
