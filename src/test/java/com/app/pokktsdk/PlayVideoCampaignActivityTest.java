package com.app.pokktsdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static com.app.pokktsdk.TellalinRun.events;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T3: showAd plays a cached campaign in PlayVideoCampaignActivity: cards, trackers, reward, skip and mute. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoCampaignActivityTest {

    private static PlayVideoCampaignActivity show(Application app, AdConfig config) throws Exception {
        TellalinManager.cacheAd(app, config);
        awaitEvent("cached " + config.getScreenName());
        TellalinManager.showAd(app, config);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        return Robolectric.buildActivity(PlayVideoCampaignActivity.class, intent).setup().get();
    }

    private static <T extends View> T view(PlayVideoCampaignActivity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The device's player, prepared with the video the view was given. */
    private static MediaPlayer player(ShadowVideoView video, int duration) throws Exception {
        video.setDuration(duration);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoURIString());
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        return player;
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The trackers of the campaign the server has had so far, by their path. */
    private static List<String> trackers() {
        List<String> paths = new ArrayList<String>();
        for (StandInServer.Exchange ex : server.received("tracker.example", "/t/")) {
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
        PlayVideoCampaignActivity activity = show(app, levelEnd);
        awaitRequest("tracker.example", "/t/start-card-view");
        awaitRequest("tracker.example", "/t/play");
        assertTrue(events.contains("displayed level_end"));

        play(2100);
        ShadowVideoView video = shadowOf((VideoView) view(activity, "id_tellalin_videoview"));
        MediaPlayer player = player(video, 4000);
        awaitRequest("tracker.example", "/t/creativeView");
        play(200);
        for (String quartile : new String[]{"firstQuartile", "midpoint", "thirdQuartile"}) {
            play(1000);
            awaitRequest("tracker.example", "/t/" + quartile);
        }
        video.getOnCompletionListener().onCompletion(player);
        awaitRequest("tracker.example", "/t/end-card-view");
        assertTrue(events.contains("completed level_end"));
        assertTrue(events.contains("gratified level_end 10.0"));
        assertEquals("the broken complete tracker is reported", "https://tracker.example/gone/complete",
                awaitRequest("ads.example", "/api/urlTracker/track").params().get("url"));

        play(2100);
        awaitRequest("tracker.example", "/t/close");
        awaitEvent("closed level_end false");
        assertTrue(activity.isFinishing());
        List<String> order = trackers();
        assertEquals(order.toString(), order.indexOf("firstQuartile") + 1, order.indexOf("midpoint"));
        assertTrue(order.toString(), order.indexOf("play") < order.indexOf("impression") && order.indexOf("impression") < order.indexOf("firstQuartile")
                && order.indexOf("thirdQuartile") < order.indexOf("complete") && order.indexOf("complete") < order.indexOf("close"));

        AdConfig garage = new AdConfig("garage", true);
        activity = show(app, garage);
        video = shadowOf((VideoView) view(activity, "id_tellalin_videoview"));
        player(video, 30000);
        play(6000);
        view(activity, "id_tellalin_mute_button").performClick();
        awaitRequest("tracker.example", "/t/garage-mute");
        assertEquals(View.VISIBLE, view(activity, "id_tellalin_skip_button").getVisibility());
        view(activity, "id_tellalin_skip_button").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRequest("tracker.example", "/t/garage-close");
        assertTrue(events.contains("skipped garage"));
        assertTrue(events.contains("closed garage false"));
        assertTrue(server.received("tracker.example", "/t/garage-skip").size() == 1);
    }
}
