/*
 * Forwards messages to a java.util.logging logger named "VastLib", mapping debug to CONFIG and
 * error, warn and info to SEVERE, WARNING and INFO. Every logging method is gated by the static
 * shouldLog flag, which starts false, so nothing is emitted until setShouldLog(true) is called.
 * The overloads differ only in how arguments reach Logger.log: as a single object, a two-element
 * array, a Throwable recorded with its stack trace, or a varargs array.
 */
package com.tellalin.VastAd;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VastLogger {

    private static final Logger logger = Logger.getLogger("VastLib");
    /**
     * Shared by all callers in the process and read on each call, so a change takes effect on the
     * next message.
     */
    private static boolean shouldLog = false;


    public static void debug(final String msg) {
        if (shouldLog) {
            // CONFIG sits below INFO, so under the default logging configuration debug output is
            // dropped even with shouldLog set.
            logger.log(Level.CONFIG, msg);
        }
    }

    /**
     * java.util.logging fills in parameters only at indexed placeholders such as {0}; a message
     * without one is printed as written and the argument goes unused.
     */
    public static void debug(final String msg, final Object argument) {
        if (shouldLog) {
            logger.log(Level.CONFIG, msg, argument);
        }
    }

    public static void debug(final String msg, final Object arg1, final Object arg2) {
        if (shouldLog) {
            logger.log(Level.CONFIG, msg, new Object[]{arg1, arg2});
        }
    }

    /**
     * Java picks this overload over the Object one when a Throwable is passed, so the exception is
     * recorded with its stack trace instead of as a format parameter.
     */
    public static void debug(final String msg, final Throwable exception) {
        if (shouldLog) {
            logger.log(Level.CONFIG, msg, exception);
        }
    }

    /**
     * Reached for three or more trailing arguments; with exactly one or two, the more specific
     * overloads above are chosen.
     */
    public static void debug(final String msg, final Object... arguments) {
        if (shouldLog) {
            logger.log(Level.CONFIG, msg, arguments);
        }
    }


    public static void error(final String msg) {
        if (shouldLog) {
            logger.log(Level.SEVERE, msg);
        }
    }

    public static void error(final String msg, final Object argument) {
        if (shouldLog) {
            logger.log(Level.SEVERE, msg, argument);
        }
    }

    public static void error(final String msg, final Object arg1, final Object arg2) {
        if (shouldLog) {
            logger.log(Level.SEVERE, msg, new Object[]{arg1, arg2});
        }
    }

    public static void error(final String msg, final Throwable exception) {
        if (shouldLog) {
            logger.log(Level.SEVERE, msg, exception);
        }
    }

    public static void error(final String msg, final Object... arguments) {
        if (shouldLog) {
            logger.log(Level.SEVERE, msg, arguments);
        }
    }

    public static void info(final String msg) {
        if (shouldLog) {
            logger.log(Level.INFO, msg);
        }
    }

    public static void info(final String msg, final Object argument) {
        if (shouldLog) {
            logger.log(Level.INFO, msg, argument);
        }
    }

    public static void info(final String msg, final Object arg1, final Object arg2) {
        if (shouldLog) {
            logger.log(Level.INFO, msg, new Object[]{arg1, arg2});
        }
    }

    public static void info(final String msg, final Throwable exception) {
        if (shouldLog) {
            logger.log(Level.INFO, msg, exception);
        }
    }

    public static void info(final String msg, final Object... arguments) {
        if (shouldLog) {
            logger.log(Level.INFO, msg, arguments);
        }
    }

    /**
     * Reports only the logger's level, not shouldLog, so it can return true while logging calls
     * are being skipped.
     */
    public static boolean isDebugEnabled() {
        return logger.isLoggable(Level.CONFIG);
    }

    public static boolean isErrorEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public static boolean isInfoEnabled() {
        return logger.isLoggable(Level.INFO);
    }

    public static boolean isWarnEnabled() {
        return logger.isLoggable(Level.WARNING);
    }


    /**
     * No other method changes the flag, and messages sent while it is false are dropped rather
     * than buffered.
     */
    public static void setShouldLog(boolean doLog) {
        shouldLog = doLog;
    }

    public static void warn(final String msg) {
        if (shouldLog) {
            logger.log(Level.WARNING, msg);
        }
    }

    public static void warn(final String msg, final Object argument) {
        if (shouldLog) {
            logger.log(Level.WARNING, msg, argument);
        }
    }

    public static void warn(final String msg, final Object arg1, final Object arg2) {
        if (shouldLog) {
            logger.log(Level.WARNING, msg, new Object[]{arg1, arg2});
        }
    }

    public static void warn(final String msg, final Throwable exception) {
        if (shouldLog) {
            logger.log(Level.WARNING, msg, exception);
        }
    }

    public static void warn(final String msg, final Object... arguments) {
        if (shouldLog) {
            logger.log(Level.WARNING, msg, arguments);
        }
    }

}
