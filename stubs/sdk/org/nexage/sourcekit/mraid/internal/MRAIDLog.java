// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): the fork's log level.
package org.nexage.sourcekit.mraid.internal;

import android.util.Log;

public class MRAIDLog {
    public enum LOG_LEVEL { verbose, error }

    private static LOG_LEVEL level = LOG_LEVEL.error;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    /** Writes only at the verbose level. */
    public static void d(String message) {
        if (level == LOG_LEVEL.verbose) {
            Log.d("MRAID", message);
        }
    }
}
