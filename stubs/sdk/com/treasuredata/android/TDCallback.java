// Stand-in for TreasureData's Android SDK (not served): told on the main looper how an add or an
// upload went.
package com.treasuredata.android;

public interface TDCallback {
    void onSuccess();

    void onError(String errorCode, Exception e);
}
