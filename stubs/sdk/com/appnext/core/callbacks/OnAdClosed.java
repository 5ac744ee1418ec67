// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): called on the main looper when an ad closed.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
