// Stand-in for comScore Analytics (its AAR is native code): keeps the configured partners and, once
// started, writes each video measurement to the log under the tag "comScore" instead of sending it.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final Configuration configuration = new Configuration();
    private static final Vce vce = new Vce();
    static boolean started;

    public static Configuration getConfiguration() {
        return configuration;
    }

    public static synchronized void start(Context context) {
        started = true;
        for (PartnerConfiguration client : configuration.clients) {
            Log.i("comScore", "started for partner " + client.partnerId + " client " + client.externalClientId);
        }
    }

    public static Vce getSharedVceInstance(Context context) {
        return vce;
    }
}
