/*
 * Single hook the acquisition code calls to start install tracking.
 */
package in.co.cc.nsdk.acquisition;

/**
 * Told when an install referrer has arrived and the install can be tracked.
 */
public interface AcquisitionListener {
    void installTracking();
}
