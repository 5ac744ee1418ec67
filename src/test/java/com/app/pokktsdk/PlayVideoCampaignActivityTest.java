/*
 * Plays two cached video campaigns through PlayVideoCampaignActivity, driving time by hand.
 * showVideo caches a campaign, shows it and builds the started activity. prepare gives the view's
 * VideoView a MediaPlayer of a chosen length. play advances the main looper's clock so the
 * activity's timed steps run. The first campaign goes through the start card, the quartile
 * trackers, manual completion, the end card and close, and the test checks the order of the
 * requests the tracker got. The second is muted and then skipped through its confirmation dialog.
 */
package com.app.pokktsdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static com.app.pokktsdk.TellalinRun.events;
import static com.app.pokktsdk.TellalinRun.play;
import static com.app.pokktsdk.TellalinRun.prepare;
import static com.app.pokktsdk.TellalinRun.server;
import static com.app.pokktsdk.TellalinRun.showVideo;
import static com.app.pokktsdk.TellalinRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** showAd plays a cached campaign in PlayVideoCampaignActivity: cards, trackers, reward, skip and mute. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoCampaignActivityTest {

    /** The trackers of the campaign the server has had so far, by their path. */
    private static List<String> trackers() {
        List<String> paths = new ArrayList<String>();
        for (StandInServer.Exchange ex : server.received("tracker.example", "/t/")) {
            // substring(3) strips the leading "/t/", so "/t/midpoint" is listed as "midpoint".
            paths.add(ex.path.substring(3));
        }
        return paths;
    }

    @Test
    public void playsCardsVideoAndEndCardThenSkipsAndMutesAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        AdConfig levelEnd = new AdConfig("level_end", true);
        PlayVideoCampaignActivity activity = showVideo(app, levelEnd);
        // Showing from the application context requires NEW_TASK; the flags must be exactly these
        // two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, activity.getIntent().getFlags());
        awaitRequest("tracker.example", "/t/start-card-view");
        awaitRequest("tracker.example", "/t/play");
        assertTrue(events.contains("displayed level_end"));

        // Looper time drives the activity's timers; this 2100 ms passes before the player is
        // ready.
        play(2100);
        // With a 4000 ms video the quartile marks fall at 1000, 2000 and 3000 ms. Steps of 200 ms,
        // then three of 1000 ms, reach 1200, 2200 and 3200 ms, each just past one mark.
        MediaPlayer player = prepare(activity, 4000);
        awaitRequest("tracker.example", "/t/creativeView");
        play(200);
        for (String quartile : new String[]{"firstQuartile", "midpoint", "thirdQuartile"}) {
            play(1000);
            awaitRequest("tracker.example", "/t/" + quartile);
        }
        // The VideoView shadow never reaches the end by itself, so completion is fired by hand
        // with the prepared player.
        shadowOf((VideoView) view(activity, "id_tellalin_videoview")).getOnCompletionListener().onCompletion(player);
        awaitRequest("tracker.example", "/t/end-card-view");
        assertTrue(events.contains("completed level_end"));
        assertTrue(events.contains("gratified level_end 10.0"));
        // The complete tracker's URL fails, and its address is then reported to the urlTracker
        // endpoint on the ads host.
        assertEquals("the broken complete tracker is reported", "https://tracker.example/gone/complete",
                awaitRequest("ads.example", "/api/urlTracker/track").params().get("url"));

        // A further 2100 ms on the looper lets the end card give way to the close tracker and the
        // closed event.
        play(2100);
        awaitRequest("tracker.example", "/t/close");
        awaitEvent("closed level_end false");
        assertTrue(activity.isFinishing());
        List<String> order = trackers();
        // midpoint must come directly after firstQuartile, with no other tracker between them.
        assertEquals(order.toString(), order.indexOf("firstQuartile") + 1, order.indexOf("midpoint"));
        assertTrue(order.toString(), order.indexOf("play") < order.indexOf("impression") && order.indexOf("impression") < order.indexOf("firstQuartile")
                && order.indexOf("thirdQuartile") < order.indexOf("complete") && order.indexOf("complete") < order.indexOf("close"));

        AdConfig garage = new AdConfig("garage", true);
        activity = showVideo(app, garage);
        // A 30000 ms video, played for 6000 ms before mute and skip are tried.
        player = prepare(activity, 30000);
        play(6000);
        view(activity, "id_tellalin_mute_button").performClick();
        // Muting sets the player's volume to 0; only the left channel is checked.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        awaitRequest("tracker.example", "/t/garage-mute");
        assertEquals(View.VISIBLE, view(activity, "id_tellalin_skip_button").getVisibility());
        view(activity, "id_tellalin_skip_button").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRequest("tracker.example", "/t/garage-close");
        assertTrue(events.contains("skipped garage"));
        assertTrue(events.contains("closed garage false"));
        // The skip tracker is sent exactly once.
        assertEquals(1, server.received("tracker.example", "/t/garage-skip").size());
    }
}
