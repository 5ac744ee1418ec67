/*
 * Drives the Tellalin adapter and its SDK end to end. It installs permissions, configures
 * non-sequential mediation with one Tellalin network, and waits until both video and interstitial
 * are cached. It then plays the video by building the started player activity, stepping playback
 * and firing completion, and checks the event order up to close. Finally it shows the
 * interstitial, checks that its activity starts, and checks that the SDK registered with the
 * server.
 */
package in.co.cc.nsdk.ad.tellalin;

import android.app.Application;
import android.widget.VideoView;

import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.TellalinInterstitialActivity;
import com.app.pokktsdk.TellalinRun;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tellalin through its adapter: the SDK registers, caches and shows against its stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TellalinAdsManagerTest {

    @Test
    public void cachesAndShowsVideoAndInterstitialThroughTheTellalinSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are installed before AdRun.start, so they are in place when the SDK
        // initialises.
        TellalinRun.installPermissions(app);
        // Not sequential: the adapter caches as soon as the SDK's init has ended.
        AdRun run = new AdRun().start(net("sequential", "'sequential':false"), net("tellalin", "'key':'" + TellalinRun.APP_ID + "','key2':'tellalin-secret',"
                + "'priority':0,'ads_priority':0,'interstitial':true,'test_gratify':-1,'timeout_video':30,'timeout_interstitial':30"));
        // Caching goes over the network and may take longer than a fixed idle, so await polls. The
        // events list is the failure message and shows what did arrive.
        assertTrue(run.events.toString(), AdRun.await(() -> NAZARASDK.Mediation.isVideoAvailable() && NAZARASDK.Mediation.isAdReady()));
        assertTrue(run.events.contains("onDownloadCompleted Tellalin/Loaded"));
        assertTrue(run.events.contains("onAdLoaded Tellalin/Loaded"));

        NAZARASDK.Mediation.showVideo();
        AdRun.idle(1);
        // The SDK starts its player by intent. Building that intent with Robolectric creates the
        // activity so its VideoView can be driven.
        PlayVideoCampaignActivity player = Robolectric.buildActivity(PlayVideoCampaignActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Playback is stepped with TellalinRun.play before prepare, between prepare and
        // completion, and after completion, so the player sees a prepared media and then its end.
        TellalinRun.play(2100);
        android.media.MediaPlayer media = TellalinRun.prepare(player, 4000);
        TellalinRun.play(4200);
        // Completion is fired by hand through the shadow VideoView's listener with the prepared
        // MediaPlayer, since no real media plays under Robolectric.
        shadowOf((VideoView) TellalinRun.view(player, "id_tellalin_videoview")).getOnCompletionListener().onCompletion(media);
        TellalinRun.play(2100);
        assertTrue(run.events.toString(), AdRun.await(() -> run.events.contains("onClosed Tellalin/Closed")));
        List<String> e = run.events;
        // Only relative order is checked with indexOf, so other events may interleave. A missing
        // later event gives -1 and breaks the chain, and the first is checked to be at least 0.
        assertTrue(e.toString(), e.indexOf("onShowVideo Tellalin/ShowVideo") >= 0
                && e.indexOf("onShowVideo Tellalin/ShowVideo") < e.indexOf("onAdStarted Tellalin/Started")
                && e.indexOf("onAdStarted Tellalin/Started") < e.indexOf("onAdFinished Tellalin/Gratified")
                && e.indexOf("onAdFinished Tellalin/Gratified") < e.indexOf("onClosed Tellalin/Closed"));

        NAZARASDK.Mediation.showAd();
        AdRun.idle(1);
        // The interstitial opens as its own activity, read from the next started intent rather
        // than created.
        assertEquals(TellalinInterstitialActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(run.events.contains("onShowAd Tellalin/ShowAd"));
        assertTrue("the SDK registered with the server", !run.server.received("ads.example", "/api/userInfo/register").isEmpty());
    }
}
