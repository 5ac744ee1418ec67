/*
 * Phantom reference to a wrapper stream that holds the raw stream itself; after the wrapper is
 * collected and enqueued, cleanup closes that raw stream.
 */
package com.evtenia.speed;

import java.io.Closeable;
import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

/**
 * Enqueued once its EvteNiaInputStream is unreachable; cleanup then closes the stream it wrapped.
 */
class StreamCleanupRef extends PhantomReference<EvteNiaInputStream> {
    /**
     * Must not refer back to the wrapper, or the wrapper would stay reachable and never be
     * enqueued.
     */
    private final Object inputStream;

    StreamCleanupRef(EvteNiaInputStream referent, Object inputStream, ReferenceQueue<? super EvteNiaInputStream> queue) {
        super(referent, queue);
        this.inputStream = inputStream;
    }

    void cleanup() {
        if (inputStream instanceof Closeable) {
            try {
                ((Closeable) inputStream).close();
            } catch (Exception e) {
                // Ignore
            }
        }
    }
}
