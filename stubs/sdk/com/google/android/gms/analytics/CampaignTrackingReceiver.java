// Stand-in for Google Analytics (see GoogleAnalytics): keeps the install referrer's campaign, which
// later hits carry.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    static volatile String campaign;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null && !referrer.isEmpty()) {
                campaign = referrer;
            }
        }
    }
}
