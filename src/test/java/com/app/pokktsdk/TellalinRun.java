/*
 * Provides the shared fixture for the SDK tests. init starts a new server, installs recording
 * delegates and waits for the init event; every delegate callback appends a line such as "cached
 * level_end 10.0" to events. await drives progress by idling Robolectric's main looper and
 * sleeping between checks, so work posted from SDK threads gets to run; awaitEvent and
 * awaitRequest are built on it. showVideo, prepare, view and play let the video tests build the
 * player activity, ready its MediaPlayer and move its clock forward.
 */
package com.app.pokktsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.app.pokktsdk.delegates.AdDelegate;
import com.app.pokktsdk.delegates.BannerDelegate;
import com.app.pokktsdk.delegates.TellalinInitDelegate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the Tellalin job tests: the game's config, delegates that write what reaches them
 * to {@link #events}, init against the stand-in server, the device's video player, and waiting for
 * work on other threads.
 */
public final class TellalinRun {
    public static final String APP_ID = "hrithik-tellalin";
    /**
     * Delegates may append from SDK threads while the test thread reads, hence the synchronized
     * list. Iterating it still needs its lock, as awaitEvent takes.
     */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Replaced on every init call, and static, so it holds the latest server for every test that
     * runs.
     */
    public static StandInServer server;

    private TellalinRun() {
    }

    public static TellalinConfig config() {
        TellalinConfig config = new TellalinConfig();
        config.setApplicationId(APP_ID);
        config.setSecurityKey("tellalin-secret");
        return config;
    }

    /** Grants the manifest's install-time permissions, as the device does when the game is installed. */
    public static void installPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.WAKE_LOCK);
    }

    /** Sets the recording delegates and initialises the SDK as the game does; returns the init result. */
    public static String init(Context context) throws Exception {
        // The server is started before init so that the SDK's first requests have an endpoint to
        // reach.
        server = StandInServer.start();
        TellalinManager.setInitDelegate(new TellalinInitDelegate() {
            public void onTellalinInitialised(boolean success, String message) {
                events.add("init " + success + " " + message);
            }
        });
        TellalinManager.setAdDelegate(new AdDelegate() {
            public void onAdCompleted(AdConfig c) { events.add("completed " + c.getScreenName()); }
            public void onAdSkipped(AdConfig c) { events.add("skipped " + c.getScreenName()); }
            // A null config prints as "null" rather than throwing in the recorder.
            public void onAdClosed(AdConfig c, boolean complete) { events.add("closed " + (c == null ? null : c.getScreenName()) + " " + complete); }
            public void onAdCachingFailed(AdConfig c, String reason) { events.add("cachingFailed " + (c == null ? null : c.getScreenName()) + " " + reason); }
            public void onAdGratified(AdConfig c, float points) { events.add("gratified " + c.getScreenName() + " " + points); }
            public void onAdCachingCompleted(AdConfig c, float points) { events.add("cached " + c.getScreenName() + " " + points); }
            public void onAdDisplayed(AdConfig c) { events.add("displayed " + c.getScreenName()); }
            public void onAdAvailabilityStatus(AdConfig c, boolean available) { events.add("available " + (c == null ? null : c.getScreenName()) + " " + available); }
        });
        TellalinManager.setBannerDelegate(new BannerDelegate() {
            public void onBannerLoadFailed(String screen, String reason) { events.add("bannerFailed " + screen + " " + reason); }
            public void onBannerLoaded(String screen) { events.add("bannerLoaded " + screen); }
        });
        // The count is taken first so that an init line from an earlier call cannot satisfy the
        // wait; the last event must be new and start with "init ".
        int seen = events.size();
        TellalinManager.initTellalin(context, config());
        await(() -> events.size() > seen && events.get(events.size() - 1).startsWith("init "));
        return events.get(events.size() - 1);
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        // 500 rounds with a 20 ms sleep each is about ten seconds. Each round idles the main
        // looper first, so posted callbacks run on the test thread before the condition is
        // checked.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // On timeout, the failure lists every recorded event and every request the server
        // received.
        assertTrue("timed out; events: " + events + "; server got: " + server.received(), false);
    }

    /** Waits for a delegate event starting with the given text. */
    public static void awaitEvent(final String prefix) throws Exception {
        await(() -> {
            // The lock must be held while iterating; otherwise a delegate writing from another
            // thread could break the loop.
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Caches the ad, shows it and builds the player activity the SDK starts. */
    public static PlayVideoCampaignActivity showVideo(Application app, AdConfig config) throws Exception {
        TellalinManager.cacheAd(app, config);
        awaitEvent("cached " + config.getScreenName());
        TellalinManager.showAd(app, config);
        // getNextStartedActivity takes the intent off the queue, so each call uses up one started
        // activity.
        return Robolectric.buildActivity(PlayVideoCampaignActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    public static <T extends View> T view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /** The device's player gets ready with the video the player's view was given; returns it. */
    public static MediaPlayer prepare(PlayVideoCampaignActivity activity, int duration) throws Exception {
        ShadowVideoView video = shadowOf((VideoView) view(activity, "id_tellalin_videoview"));
        video.setDuration(duration);
        // Registering media info for the view's URI lets this MediaPlayer prepare with the given
        // duration. The prepared listener is then called by hand, because the shadowed VideoView
        // never prepares itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoURIString()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getVideoURIString());
        player.prepare();
        video.getOnPreparedListener().onPrepared(player);
        return player;
    }

    /** Lets the given time pass on the main looper. */
    public static void play(long millis) {
        // Advances the looper's clock and runs every task that falls due within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits until the server has had a request for the host and path. */
    public static StandInServer.Exchange awaitRequest(final String host, final String path) throws Exception {
        await(() -> !server.received(host, path).isEmpty());
        // Returns the first matching request, not the latest one.
        return server.received(host, path).get(0);
    }
}
