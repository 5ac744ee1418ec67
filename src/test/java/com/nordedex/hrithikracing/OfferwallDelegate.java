/*
 * Implements OfferwallCampaignDelegate by appending one line of text per callback to the shared
 * TellalinRun.events list, so a test can compare the calls and their arguments in order. The two
 * earnedCoins overloads differ only in whether the earned text is added.
 */
package com.nordedex.hrithikracing;

import android.content.Context;

import com.app.pokktsdk.TellalinRun;
import com.app.pokktsdk.delegates.OfferwallCampaignDelegate;

/** The game's offerwall delegate, named by the offerwallDelegate meta-data that OfferwallTest sets: notes each answer. */
public class OfferwallDelegate implements OfferwallCampaignDelegate {
    public void onOfferwallCampaignCheck(Context context, boolean live) {
        TellalinRun.events.add("offerwallCampaign " + live);
    }

    public void onOfferwallClosed(Context context) {
        TellalinRun.events.add("offerwallClosed");
    }

    public void earnedCoins(int points) {
        TellalinRun.events.add("coins " + points);
    }

    public void earnedCoins(int points, String earned) {
        TellalinRun.events.add("coins " + points + " " + earned);
    }

    public void requestFailed(String reason) {
        TellalinRun.events.add("coinsFailed " + reason);
    }
}
