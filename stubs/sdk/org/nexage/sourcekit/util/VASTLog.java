// Stand-in for the Nexage VAST player (a video-ad player, not rebuilt): its log level.
package org.nexage.sourcekit.util;

public class VASTLog {
    public enum LOG_LEVEL {
        verbose, debug, info, warning, error, none
    }

    private static LOG_LEVEL level = LOG_LEVEL.error;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static void e(String tag, String msg) {
        if (level.ordinal() <= LOG_LEVEL.error.ordinal()) android.util.Log.e(tag, msg);
    }
}
