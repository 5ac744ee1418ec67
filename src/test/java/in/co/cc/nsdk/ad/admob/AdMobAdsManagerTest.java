/*
 * Plays AdMob through AdRun with one AdMob entry that enables both video and interstitial. It
 * checks that after 6 seconds of looper time both are cached. Each show must then report its full
 * event sequence to the host's callbacks, ending with a new request and load.
 */
package in.co.cc.nsdk.ad.admob;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AdMob's rewarded video and interstitial load, show and report to the host. */
@RunWith(RobolectricTestRunner.class)
public class AdMobAdsManagerTest {

    @Test
    public void rewardedVideoAndInterstitialPlayThrough() throws Exception {
        AdRun run = new AdRun().start(net("admob", "'key':'int-unit','key2':'video-unit','priority':0,"
                + "'ads_priority':0,'interstitial':true,'timeout_video':10,'timeout_interstitial':10"));
        // Six seconds of looper time let the loads started at init complete before readiness is
        // checked.
        AdRun.idle(6);
        assertTrue(NAZARASDK.Mediation.AdMob.isVideoAvailable());
        assertTrue(NAZARASDK.Mediation.AdMob.isAdReady());

        // Clearing drops the init's load events, so the comparison covers this show alone.
        run.events.clear();
        NAZARASDK.Mediation.AdMob.showVideo();
        AdRun.idle(1);
        // The start reaches the host as onAdStarted; after the close the next video is cached.
        assertEquals(Arrays.asList("onShowVideo AdMob/ShowVideo", "onAdStarted AdMob/Started",
                "onAdFinished AdMob/Gratified", "onClosed AdMob/Closed", "onAdRequestSend AdMob/Requested",
                "onDownloadCompleted AdMob/Loaded"), run.events);
        // The interstitial arrives through InterstitialCallback, so its open and load are named
        // onAdOpened and onAdLoaded, where the video used onAdStarted and onDownloadCompleted.
        run.events.clear();
        NAZARASDK.Mediation.AdMob.showAd();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onShowAd AdMob/ShowAd", "onAdOpened AdMob/Opened", "onClosed AdMob/Closed",
                "onAdRequestSend AdMob/Requested", "onAdLoaded AdMob/Loaded"), run.events);
    }
}
