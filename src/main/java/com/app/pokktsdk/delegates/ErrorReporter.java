/*
 * Only static helpers. report always logs the message as an error.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.app.pokktsdk.util.Logger;

/**
 * Reports SDK errors to the log, and while debug logging is on also in a toast. Toasts are posted
 * to the main thread, since errors arrive from background tasks too.
 */
public class ErrorReporter {

    public static void report(Context context, String message) {
        Logger.e(message);
        if (Logger.getShouldLog()) {
            showToast(context, message);
        }
    }

    /**
     * Another name for report, with exactly the same behaviour.
     */
    public static void reportError(Context context, String message) {
        report(context, message);
    }

    public static void showToast(final Context context, final String message) {
        // Posting to the main looper lets any thread call this; the toast appears once the main
        // thread runs the posted task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
