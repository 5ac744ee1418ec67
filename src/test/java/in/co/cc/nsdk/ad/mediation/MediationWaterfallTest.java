/*
 * Runs a video waterfall in which both AdMob and Unity Ads fail to fill, then counts requests and
 * errors after a long idle.
 */
package in.co.cc.nsdk.ad.mediation;

import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;

/** The caching waterfall's rules when no network fills. */
@RunWith(RobolectricTestRunner.class)
public class MediationWaterfallTest {

    /** Each failed pass over the priorities uses up one retry (retry_video 2); then caching stops. */
    @Test
    public void noFillAnywhereUsesUpTheRetriesAndStops() throws Exception {
        AdRun run = new AdRun().start(
                net("admob", "'key':'nofill-int','key2':'nofill-video','priority':0,'timeout_video':10"),
                net("unityads", "'key':'nofill-game','priority':1"));
        // The long idle gives every retry time to run. Because the counts are exact, a third pass
        // or a loop that never stops would fail.
        AdRun.idle(120);
        assertEquals(2, run.events("onAdRequestSend AdMob").size());
        assertEquals(2, run.events("onErrorReceived AdMob").size());
        // Unity Ads reports one error against AdMob's two.
        assertEquals(1, run.events("onErrorReceived UnityAds").size());
    }
}
