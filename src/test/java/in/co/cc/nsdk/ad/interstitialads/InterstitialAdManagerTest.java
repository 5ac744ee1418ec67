package in.co.cc.nsdk.ad.interstitialads;

import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A15: InterstitialAdManager answers for AdMob's interstitial once it holds the activity. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void availabilityFollowsAdMobsInterstitial() throws Exception {
        AdRun run = new AdRun().start(net("admob", "'key':'int-unit','key2':'video-unit','priority':0,"
                + "'ads_priority':0,'interstitial':true,'timeout_video':10,'timeout_interstitial':10"));
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        AdRun.idle(6);
        assertFalse("not initialised", manager.isAdAvailable());
        manager.init(run.activity, null);
        assertTrue(manager.isAdAvailable());
    }
}
