/*
 * Drives FBAdsManager directly rather than through config: AdRun is started with no network
 * entries. enable, setPriorities, setTimeOut and init then set up the adapter with recorder
 * proxies of FBVideoCallback and FBAdsCallback, and cacheVideo and cacheAds load. init comes
 * before any caching. The last part re-enables with a placement key that gets no fill and expects
 * no video.
 */
package in.co.cc.nsdk.ad.facebook;

import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Facebook Audience Network's rewarded video and interstitial load for the given placement, show and report. */
@RunWith(RobolectricTestRunner.class)
public class FBAdsManagerTest {

    @Test
    public void rewardedVideoAndInterstitialPlayThrough() throws Exception {
        AdRun run = new AdRun().start();
        FBAdsManager fb = FBAdsManager.getInstance();
        fb.enable("fb-key", "user-1", false, false);
        fb.setPriorities(0, 0, true);
        fb.setTimeOut(10, 10);
        // init returns true on success, and the recorders write to the same events list as the
        // mediation callbacks.
        assertTrue(fb.init(run.activity, run.recorder(FBVideoCallback.class), run.recorder(FBAdsCallback.class)));
        fb.cacheVideo();
        fb.cacheAds();
        AdRun.idle(1);
        assertTrue(fb.isVideoAvailable());
        assertTrue(fb.isAdReady());

        run.events.clear();
        fb.showVideo();
        AdRun.idle(1);
        // Only the first four events are compared, as later ones such as a reload may follow.
        assertEquals(Arrays.asList("onShowRewardedVideo AudianceNetwork/ShowVideo",
                "onVideoStart AudianceNetwork/Started", "onRewardedVideoAdRewarded AudianceNetwork/Gratified",
                "onRewardedVideoAdClosed AudianceNetwork/Closed"), run.events.subList(0, 4));
        run.events.clear();
        fb.showAd();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onInterstitialShowAd AudianceNetwork/ShowAd",
                "onInterstitialOpen AudianceNetwork/Opened", "onInterstitialClose AudianceNetwork/Closed"),
                run.events.subList(0, 3));

        // The key given to enable is the placement: one with no fill loads nothing.
        fb.enable("nofill-fb-pid", "user-1", false, false);
        // A second init follows the new enable, as in the first setup, before caching is tried
        // again.
        assertTrue(fb.init(run.activity, run.recorder(FBVideoCallback.class), run.recorder(FBAdsCallback.class)));
        fb.cacheVideo();
        AdRun.idle(1);
        assertFalse(fb.isVideoAvailable());
    }
}
