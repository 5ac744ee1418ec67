// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): called on the main looper when an ad rewarded video played to its end.
package com.appnext.core.callbacks;

public interface OnVideoEnded {
    void videoEnded();
}
