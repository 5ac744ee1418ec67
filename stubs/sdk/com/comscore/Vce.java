// Stand-in for comScore Analytics (its AAR is native code): video measurement; logs each view once
// Analytics has started.
package com.comscore;

import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class Vce {
    public void trackNativeView(View view, String campaignId, String adId, HashMap labels) {
        if (Analytics.started) {
            Log.i("comScore", "view " + campaignId + " " + adId + " " + labels);
        }
    }
}
