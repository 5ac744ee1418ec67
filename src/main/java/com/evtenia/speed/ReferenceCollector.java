/*
 * Keeps StreamCleanupRef objects reachable until the garbage collector enqueues them, then a
 * daemon thread takes each one off the pending set and calls its cleanup. register creates the
 * reference on the shared queue, and the thread starts when the class is first initialized.
 */
package com.evtenia.speed;

import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class ReferenceCollector {
    // Queue of cleared references
    private static final ReferenceQueue referenceQueue = new ReferenceQueue();

    /**
     * Holds each registered reference strongly, since a reference object that is itself collected
     * would never be enqueued.
     */
    private static final Set pendingRefs = Collections.newSetFromMap(new ConcurrentHashMap());

    private static Thread collectorThread;

    static {
        collectorThread = new Thread("PZCollector") {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                for (;;) {
                    try {
                        // remove blocks until a reference is enqueued, so the loop waits without
                        // polling; any exception, including one from cleanup, is ignored so the
                        // thread keeps running.
                        StreamCleanupRef ref = (StreamCleanupRef) referenceQueue.remove();

                        if (ref != null) {
                            pendingRefs.remove(ref);
                            ref.cleanup();
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            }
        };

        collectorThread.setPriority(Thread.MIN_PRIORITY);
        // As a daemon thread, it does not keep the JVM alive.
        collectorThread.setDaemon(true);
        collectorThread.start();
    }

    static void register(EvteNiaInputStream cis, Object inputStream) {
        StreamCleanupRef ref = new StreamCleanupRef(cis, inputStream, referenceQueue);
        pendingRefs.add(ref);
    }
}
