// Stand-in for Fabric Answers (not served): once Fabric has started it, custom events go to the log
// under the tag "Answers" instead of to Fabric.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers instance = new Answers();
    private String app;

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void start(String app) {
        this.app = app;
    }

    /** Events before start are dropped, as Answers drops them before Fabric.with. */
    public synchronized void logCustom(CustomEvent event) {
        if (app != null) {
            Log.i("Answers", app + " " + event);
        }
    }
}
