/*
 * Runs one IronSource network with rewarded video and interstitial enabled and waits for both to
 * load. It then shows each and compares the exact event sequence. After each close the manager
 * requests and loads the next ad, so every sequence ends with a request and a load.
 */
package in.co.cc.nsdk.ad.ironesrc;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** IronSource's rewarded video and interstitial load, show and report. */
@RunWith(RobolectricTestRunner.class)
public class IronsrcManagerTest {

    @Test
    public void rewardedVideoAndInterstitialPlayThrough() throws Exception {
        AdRun run = new AdRun().start(net("ironsrc", "'key':'iron-key','priority':0,'ads_priority':0,"
                + "'interstitial':true,'timeout_video':10,'timeout_interstitial':10"));
        AdRun.idle(7);
        assertTrue(NAZARASDK.Mediation.IronsrcAds.isVideoAvailable());
        assertTrue(NAZARASDK.Mediation.IronsrcAds.isAdReady());

        // The video order is show, start, reward and close, then the reload. The whole list is
        // compared, so any extra or missing event fails.
        run.events.clear();
        NAZARASDK.Mediation.IronsrcAds.showVideo();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onShowVideo IronSource/ShowVideo", "onAdStarted IronSource/Started",
                "onAdFinished IronSource/Gratified", "onClosed IronSource/Closed",
                "onAdRequestSend IronSource/Requested", "onDownloadCompleted IronSource/Loaded"), run.events);
        // For the interstitial, opened comes before show, the reverse of the AdMob manager's
        // order. idle(2) leaves room for the reload to end.
        run.events.clear();
        NAZARASDK.Mediation.IronsrcAds.showAd();
        AdRun.idle(2);
        assertEquals(Arrays.asList("onAdOpened IronSource/Opened", "onShowAd IronSource/ShowAd",
                "onClosed IronSource/Closed", "onAdRequestSend IronSource/Requested",
                "onAdLoaded IronSource/Loaded"), run.events);
    }
}
