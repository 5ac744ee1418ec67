package com.app.pokktsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.pokktsdk.enums.AdFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static com.app.pokktsdk.TellalinRun.play;
import static com.app.pokktsdk.TellalinRun.prepare;
import static com.app.pokktsdk.TellalinRun.showVideo;
import static com.app.pokktsdk.TellalinRun.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DevicePositionTracker pauses the video while the device is turned away and resumes it when
 * it faces the user again; the accelerometer, connectivity and native features reach an MRAID ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewabilityAndSensorsTest {
    /**
     * A single shadow sensor instance serves both purposes: the test adds it to the SensorManager,
     * and hold stamps it on every event it sends.
     */
    private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** The device is held so that gravity reads (x, y, z), at the given sensor time. */
    private static void hold(float x, float y, float z, long nanos) {
        // The shadow delivers the event at once to the listeners registered at that moment, so a
        // reading sent before the SDK registers is lost. The timestamp is the event's own sensor
        // time, independent of the wall clock.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The values are gravity in m/s² per axis: (0, 9.8, 0) is upright, and (0, 0, -9.8) is
        // screen-down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER)
                .setValues(new float[]{x, y, z}).setTimestamp(nanos).build());
    }

    /**
     * The first half checks the pause and resume with a video ad. The second half caches and shows
     * an interstitial, then checks the events and commands that go between the SDK and the
     * creative.
     */
    @Test
    public void turningAwayPausesTheVideoAndSensorsReachTheCreative() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        // The sensor is added before init and before the player opens, so it already exists when
        // the SDK asks the SensorManager for an accelerometer.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ACCELEROMETER);
        TellalinRun.init(app);
        hold(0, 9.8f, 0, 0);
        PlayVideoCampaignActivity player = showVideo(app, new AdConfig("level_end", true));
        play(2100);
        prepare(player, 4000);
        VideoView video = view(player, "id_tellalin_videoview");
        TextView idle = view(player, "id_tellalin_idle_text");
        // The tracker samples once a second of the device's wall clock.
        Thread.sleep(1000);
        // Gravity along -z means the screen faces away from the user. The assertions run straight
        // after the event, with no looper idling, so the pause must happen while the event is
        // being delivered.
        hold(0, 0, -9.8f, 0);
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, idle.getVisibility());
        assertEquals("Video Paused", idle.getText().toString());
        // A second full sleep lets the next reading fall in a new one-second sample, so the
        // upright reading counts.
        Thread.sleep(1000);
        hold(0, 9.8f, 0, 0);
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, idle.getVisibility());
        player.onBackPressed();
        assertEquals("0,1", awaitRequest("tracker.example", "/t/close").params().get("status"));
        assertTrue(TellalinRun.events.contains("closed level_end true"));

        AdConfig bonus = new AdConfig("bonus", true);
        bonus.setAdFormat(AdFormat.INTERSTITIAL);
        TellalinManager.cacheAd(app, bonus);
        // The ad is shown only after the cached callback, so showAd finds a ready campaign.
        awaitEvent("cached bonus");
        Activity game = Robolectric.setupActivity(Activity.class);
        TellalinManager.showAd(game, bonus);
        // Robolectric records the intent that showAd starts but does not launch it, so the test
        // builds the interstitial activity from that recorded intent itself.
        TellalinInterstitialActivity ad = Robolectric.buildActivity(TellalinInterstitialActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // Idling runs the work the activity posted during setup, so the MRAIDView and its WebView
        // exist before the lookup.
        ShadowLooper.idleMainLooper();
        WebView page = ((MRAIDView) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getWebView();
        // The timestamps step by 0.6 s (1.0 s, 1.6 s, 2.2 s). The jump in x and y from 0 to 15
        // between the first two readings is what the test expects to count as a shake.
        hold(0, 0, 9.8f, 1000000000L);
        hold(15, 15, 9.8f, 1600000000L);
        // The shadow keeps only the last script evaluated, so each event is checked right after
        // the reading that causes it.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'mraid:shake'"));
        hold(10, 0, 9.8f, 2200000000L);
        // The detail carries the raw reading as floats, so 10 is written as 10.0.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'mraid:tiltChange',{detail:{x:10.0,y:0.0,z:9.8}}"));
        // The test has set up no network, and the SDK reports the shadow's default connection to
        // the creative as 'cell'.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'mraid:networkChange',{detail:'cell'}"));

        // No page actually loads, so the test calls the client directly with the command URL that
        // the creative would navigate to.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://callTel?url=tel:5550100");
        Intent dial = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://storePicture?url=https://ads.example/media/end.png");
        File poster = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "end.png");
        // The picture is downloaded in the background, so the test waits for the file, which is
        // named after the last part of the URL, to appear in the public Pictures directory.
        await(poster::exists);
        ad.onBackPressed();
        awaitEvent("closed bonus true");
    }
}
