/*
 * Checks that the AdMob interstitial manager reports no ad until init hands it the activity. After
 * init it reports one ready, and showing it emits the show, open and close events in that order. A
 * single AdMob network with interstitials enabled is configured through AdRun.
 */
package in.co.cc.nsdk.ad.interstitialads;

import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** InterstitialAdManager answers for and shows AdMob's interstitial once it holds the activity. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void availabilityFollowsAdMobsInterstitial() throws Exception {
        AdRun run = new AdRun().start(net("admob", "'key':'int-unit','key2':'video-unit','priority':0,"
                + "'ads_priority':0,'interstitial':true,'timeout_video':10,'timeout_interstitial':10"));
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        // Even after the network has had time to load, availability stays false because init has
        // not yet been given an activity.
        AdRun.idle(6);
        assertFalse("not initialised", manager.isAdAvailable());
        manager.init(run.activity, null);
        assertTrue(manager.isAdAvailable());

        // Clearing first keeps the load events out, so subList(0, 3) holds only what show caused.
        run.events.clear();
        manager.show();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onShowAd AdMob/ShowAd", "onAdOpened AdMob/Opened", "onClosed AdMob/Closed"),
                run.events.subList(0, 3));
    }
}
