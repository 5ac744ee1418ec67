// Stand-in for Fabric (not served): starts the kits it is given.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.answers.Answers;

public class Fabric {
    private static Fabric instance;

    public static synchronized Fabric with(Context context, Answers... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        // Unlike Fabric, this starts kits on every call.
        for (Answers kit : kits) {
            kit.start(context.getPackageName());
        }
        return instance;
    }
}
