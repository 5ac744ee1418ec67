/*
 * Plays DFP VAST video through VastVideoActivity, which the SDK starts; the test builds that
 * activity from the recorded intent. play drives one ad to its end. The test covers mediation's
 * showVideo, the game's ShowDFPVideo with the app's ad tag resource, and a tag without fill. In
 * that last case mediation hands the show to IronSource, the next video entry by priority.
 */
package in.co.cc.nsdk.ad.dfp;

import android.content.Intent;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DFP video plays its VAST ad tag in VastVideoActivity, from mediation and from ShowDFPVideo. */
@RunWith(RobolectricTestRunner.class)
public class DFPManagerTest {

    /** Launches the activity the SDK started and waits until the ad is over. */
    private static Intent play(AdRun run) throws Exception {
        // Robolectric only records the started activity, so building it from this intent is what
        // actually plays the ad.
        Intent intent = shadowOf(run.activity).getNextStartedActivity();
        VastVideoActivity screen = Robolectric.buildActivity(VastVideoActivity.class, intent).setup().get();
        // A false result means the activity did not finish within 10 s.
        assertTrue(AdRun.await(screen::isFinishing));
        AdRun.idle(1);
        return intent;
    }

    @Test
    public void playsTheAdTagAndFallsBackOnAnError() throws Exception {
        String iron = "'key':'iron-key','priority':1,'timeout_video':10";
        AdRun run = new AdRun().start(net("dfp", "'key':'https://ads.example/dfp/vast.xml','priority':0"),
                net("ironsrc", iron));
        AdRun.idle(6);
        NAZARASDK.Mediation.showVideo();
        play(run);
        assertEquals(Arrays.asList("onAdRequestSend DFP/Requested", "onDownloadCompleted DFP/Loaded",
                "onShowVideo DFP/Started", "onAdFinished DFP/Gratified"), run.events("DFP/"));
        // The count of requests to the tag's path shows each play fetches the tag again: one now,
        // two after the next play.
        assertEquals(1, run.server.received("ads.example", "/dfp/vast.xml").size());

        // The game's own call plays the app's ad_tag_url resource.
        NAZARASDK.Mediation.ShowDFPVideo(run.activity);
        assertEquals("https://ads.example/dfp/vast.xml", play(run).getStringExtra("dfp_url"));
        assertEquals(2, run.server.received("ads.example", "/dfp/vast.xml").size());

        // A tag without ads: the error hands the show to the next ready video network.
        run.configure(net("dfp", "'key':'https://ads.example/dfp/nofill.xml','priority':0"), net("ironsrc", iron));
        run.events.clear();
        NAZARASDK.Mediation.showVideo();
        play(run);
        assertTrue(run.events.contains("onErrorReceived DFP/Failed to load"));
        assertEquals("onShowVideo IronSource/ShowVideo", run.events("IronSource").get(0));
        assertTrue(run.events.contains("onAdFinished IronSource/Gratified"));

        // init is expected to report success even with a null second argument.
        assertTrue("init reports success", NAZARASDK.Mediation.DFPVideo.init(run.activity, null));
    }
}
