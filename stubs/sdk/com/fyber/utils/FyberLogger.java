// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): whether Fyber writes its log.
package com.fyber.utils;

public class FyberLogger {
    private static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }
}
