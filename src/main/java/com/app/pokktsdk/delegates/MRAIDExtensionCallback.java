package com.app.pokktsdk.delegates;

import android.location.Location;
import android.support.annotation.Keep;

@Keep
public interface MRAIDExtensionCallback {

    /**
     * call for location change.
     * @param location location
     */
    void onLocationChange(Location location);

    /**
     * call for connection change.
     */
    void onConnectionChange();

    /**
     * call for heading change.
     * @param value heading value
     */
    void onHeadingChange(float value);

    /**
     * call for shake.
     * @param intensity intensity
     */
    void onShake(float intensity);

    /**
     * call for tilt.
     * @param orientation name of the orientation
     * @param x degrees of tilt
     * @param y degrees tilt
     * @param z degrees tilt
     */
    void tilt(String orientation, float x, float y, float z);
}
