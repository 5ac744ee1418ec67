/*
 * Loads one Unity Ads network at priority 0 and checks that both the network and mediation report
 * a video ready and that the funnel logged an opportunity check. It then shows the video and
 * expects show, start and reward, followed by a new request and its load.
 */
package in.co.cc.nsdk.ad.unity;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Unity Ads loads its rewarded video, plays it and loads the next. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsManagerTest {

    @Test
    public void rewardedVideoPlaysThrough() throws Exception {
        AdRun run = new AdRun().start(net("unityads", "'key':'game-1','priority':0"));
        AdRun.idle(6);
        assertTrue(NAZARASDK.Mediation.UnityAd.isVideoAvailable());
        assertTrue(NAZARASDK.Mediation.isVideoAvailable());
        assertTrue("the funnel sees it ready", AdRun.funnelHas("Action=opportunitycheck", "unityads/true/0//"));

        // The whole list is compared, so the sequence holds no close event and the reload follows
        // the reward directly.
        run.events.clear();
        NAZARASDK.Mediation.UnityAd.showVideo();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onShowVideo UnityAds/ShowVideo", "onAdStarted UnityAds/Started",
                "onAdFinished UnityAds/Gratified", "onAdRequestSend UnityAds/Requested",
                "onDownloadCompleted UnityAds/Loaded"), run.events);
    }
}
