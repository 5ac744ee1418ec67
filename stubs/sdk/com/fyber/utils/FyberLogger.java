// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): the logging switch, which the stand-in ignores.
package com.fyber.utils;

public class FyberLogger {
    public static void enableLogging(boolean enable) {
    }
}
