/*
 * Three ways a proxied stream can end, each reporting how many bytes had been read by then.
 */
package com.evtenia.speed;

/**
 * Told by a {@link ProxyInputStream} how its stream ended, with the bytes read so far.
 */
public interface ProxyStreamListener {
    void onComplete(long bytesRead);

    void onCancelled(long bytesRead, HTTPMetrics.PZCancelReason reason);

    void onError(Exception e, long bytesRead, HTTPMetrics.PZFailureReason reason);
}
