/*
 * Plays AppNext through AdRun with an entry giving separate video and interstitial keys, then
 * checks that both are cached after 7 seconds of looper time. Each show must report its whole
 * event sequence, ending with the next ad's request and load. The events list is cleared before
 * each show so only that show's events are compared.
 */
package in.co.cc.nsdk.ad.appnext;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** AppNext's rewarded video and interstitial load, show and report. */
@RunWith(RobolectricTestRunner.class)
public class AppNextManagerTest {

    @Test
    public void rewardedVideoAndInterstitialPlayThrough() throws Exception {
        AdRun run = new AdRun().start(net("appnext", "'key':'an','video_key':'an-video','interstitial_key':'an-int',"
                + "'priority':0,'ads_priority':0,'interstitial':true,'timeout_video':10,'timeout_interstitial':10"));
        // Seven seconds of looper time, one more than the AdMob test, are idled before both ads
        // are expected to be cached.
        AdRun.idle(7);
        assertTrue(NAZARASDK.Mediation.AppNext.isVideoAvailable());
        assertTrue(NAZARASDK.Mediation.AppNext.isAdReady());

        run.events.clear();
        NAZARASDK.Mediation.AppNext.showVideo();
        AdRun.idle(1);
        // The next video's request and load follow the close within the same second, so they
        // belong to this expected list.
        assertEquals(Arrays.asList("onShowVideo AppNext/ShowVideo", "onAdStarted AppNext/Started",
                "onAdFinished AppNext/Gratified", "onClosed AppNext/Closed",
                "onAdRequestSend AppNext/Requested", "onDownloadCompleted AppNext/Loaded"), run.events);
        run.events.clear();
        NAZARASDK.Mediation.AppNext.showAd();
        // Two seconds are idled here, since the interstitial's reload must appear before the list
        // is compared.
        AdRun.idle(2);
        assertEquals(Arrays.asList("onShowAd AppNext/ShowAd", "onAdOpened AppNext/Opened",
                "onClosed AppNext/Closed", "onAdRequestSend AppNext/Requested",
                "onAdLoaded AppNext/Loaded"), run.events);
    }
}
