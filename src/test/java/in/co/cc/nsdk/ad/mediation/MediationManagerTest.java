/*
 * Configures three networks by priority: AdMob with no fill first, Unity Ads second for video, and
 * IronSource third for video and second for interstitial. After loading, mediation must fall
 * through AdMob's failures to Unity Ads for video and IronSource for interstitial. It shows each
 * through the NAZARASDK.Mediation entry points and logs opportunity events to the funnel. A final
 * cacheAds call yields only one AdMob request and its failure.
 */
package in.co.cc.nsdk.ad.mediation;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mediation caches down the priorities, shows the first ready network and reports to the host. */
@RunWith(RobolectricTestRunner.class)
public class MediationManagerTest {

    @Test
    public void cachesDownThePrioritiesShowsAndReports() throws Exception {
        AdRun run = new AdRun().start(
                net("admob", "'key':'nofill-int','key2':'nofill-video','priority':0,'ads_priority':0,'interstitial':true,"
                        + "'timeout_video':10,'timeout_interstitial':10"),
                net("unityads", "'key':'game-1','priority':1"),
                net("ironsrc", "'key':'iron-key','priority':2,'ads_priority':1,'interstitial':true,"
                        + "'timeout_video':10,'timeout_interstitial':10"));
        AdRun.idle(7);
        // AdMob, first for both kinds, has no fill: each waterfall goes on to the next network.
        assertTrue(run.events.contains("onErrorReceived AdMob/Fail to Load"));
        assertTrue(run.events.contains("onDownloadCompleted UnityAds/Loaded"));
        assertTrue(run.events.contains("onErrorReceived AdMob/Fail To Load"));
        assertTrue(run.events.contains("onAdLoaded IronSource/Loaded"));
        assertTrue(NAZARASDK.Mediation.isVideoAvailable());
        assertTrue(NAZARASDK.Mediation.isAdReady());
        // The opportunity check records unityads as ready. Its number follows the configured
        // priority: 1 here, and 0 in the single-network Unity test.
        assertTrue(AdRun.funnelHas("Action=opportunitycheck", "unityads/true/1//"));

        run.events.clear();
        // Both are shown before idling, so their events interleave. The list is filtered per
        // network before order is checked, and subList(0, 3) ignores each network's reload.
        NAZARASDK.Mediation.showVideo();
        NAZARASDK.Mediation.showAd();
        AdRun.idle(2);
        assertEquals(Arrays.asList("onShowVideo UnityAds/ShowVideo", "onAdStarted UnityAds/Started",
                "onAdFinished UnityAds/Gratified"), run.events("UnityAds").subList(0, 3));
        assertEquals(Arrays.asList("onAdOpened IronSource/Opened", "onShowAd IronSource/ShowAd",
                "onClosed IronSource/Closed"), run.events("IronSource").subList(0, 3));
        assertTrue(AdRun.funnelHas("Action=opportunityShown", "Ad Network=unityads", "Ad type=Video"));
        assertTrue(AdRun.funnelHas("Action=opportunityShown", "Ad Network=ironsrc", "Ad type=Interstitial"));

        run.events.clear();
        // With both kinds already filled after the shows, a new cacheAds asks only AdMob. The two
        // expected events are the whole list, so no other network may be requested.
        NAZARASDK.Mediation.cacheAds();
        AdRun.idle(3);
        assertEquals(Arrays.asList("onAdRequestSend AdMob/Requested", "onErrorReceived AdMob/Fail To Load"), run.events);
    }
}
