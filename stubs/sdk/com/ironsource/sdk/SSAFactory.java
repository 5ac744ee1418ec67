// Stand-in for IronSource's SSAFactory (an ad service, not rebuilt): the advertiser instance reports the app's
// start to the log instead of IronSource's servers.
package com.ironsource.sdk;

import android.content.Context;
import android.util.Log;

public final class SSAFactory {
    private static final SSAFactory ADVERTISER = new SSAFactory();

    private SSAFactory() {
    }

    public static SSAFactory getAdvertiserInstance() {
        return ADVERTISER;
    }

    public void reportAppStarted(Context context) {
        Log.i("SSAFactory", "app started: " + context.getPackageName());
    }
}
