/*
 * A listener with one method for resuming playback and one for stopping it.
 */
package com.app.pokktsdk.callback;

/**
 * Told by DevicePositionTracker whether the device faces the user, so playback can resume or stop.
 */
public interface OrientationCallback {

    void onResumed();

    void onStopped();
}
