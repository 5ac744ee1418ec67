// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): called on the main looper when an ad failed to load or show.
package com.appnext.core.callbacks;

public interface OnAdError {
    void adError(String error);
}
