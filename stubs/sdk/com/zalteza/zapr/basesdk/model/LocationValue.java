// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): one location fix.
package com.zalteza.zapr.basesdk.model;

public class LocationValue {
    public double latitude;
    public double longitude;
    /** When the fix was taken, in epoch milliseconds. */
    public long timestamp;
}
