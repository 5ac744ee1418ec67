// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): the shared pool that runs its requests.
package com.zalteza.zapr.basesdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class RequestPoolExecutor {
    private static ScheduledThreadPoolExecutor executor;

    /** A ScheduledThreadPoolExecutor of two daemon threads. */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(2, r -> {
                Thread thread = new Thread(r, "zapr-request");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executor;
    }
}
