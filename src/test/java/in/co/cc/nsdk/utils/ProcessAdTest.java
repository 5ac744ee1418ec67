/*
 * Feeds ad.incentive entries built with AdRun.net into the SDK and checks the resulting state:
 * MediationManager's priority maps, AdsFunnel's network maps and the Mediation enabled flags. The
 * second test configures one AdRun twice to show that a later config replaces an earlier one.
 */
package in.co.cc.nsdk.utils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The server config's ad.incentive entries switch the ad networks on and order them. */
@RunWith(RobolectricTestRunner.class)
public class ProcessAdTest {

    @Test
    public void incentiveEntriesEnableAndOrderTheNetworks() throws Exception {
        // priority orders the video map and ads_priority the interstitial one. For video, unityads
        // 0, admob 1 and ironsrc 2 give the first map. unityads sets no ads_priority, so the ads
        // map holds only admob 0 and ironsrc 1.
        new AdRun().start(
                net("admob", "'key':'int-unit','key2':'video-unit','priority':1,'ads_priority':0,'interstitial':true"),
                net("unityads", "'key':'game-1','priority':0"),
                net("ironsrc", "'key':'iron-key','priority':2,'ads_priority':1,'interstitial':true"));

        assertEquals("{0=UNITYADS, 1=ADMOB, 2=IRONSRC}", MediationManager.getInstance().videoPriorityHM.toString());
        assertEquals("{0=ADMOB, 1=IRONSRC}", MediationManager.getInstance().adsPriorityHM.toString());
        // AdsFunnel keeps each priority as a string, keyed by the lowercase network name.
        assertEquals("0", AdsFunnel.videoNetwork.get("unityads"));
        assertEquals("1", AdsFunnel.interstitialNetwork.get("ironsrc"));
    }

    /** Entries that are switched off, lack their key or hand Unity to mediation leave the network off. */
    @Test
    public void aNetworkTheConfigSwitchesOffStaysOff() throws Exception {
        AdRun run = new AdRun().configure(net("appnext", "'key':'an','video_key':'an-video','priority':0"));
        assertTrue(NAZARASDK.Mediation.AppNext.isEnabled());

        // appnext comes back as full JSON with enable false, its single quotes swapped for double
        // first. zaprads has only key2, and unityads has isFromMediation true; all three end
        // disabled.
        run.configure("{'name':'appnext','enable':false,'key':'an','video_key':'an-video'}".replace('\'', '"'),
                net("zaprads", "'key2':'zapr-video','priority':0"),
                net("unityads", "'key':'game-1','isFromMediation':true"));
        assertFalse("a later config drops it", NAZARASDK.Mediation.AppNext.isEnabled());
        assertFalse("no key", NAZARASDK.Mediation.ZaprAds.isEnabled());
        assertFalse("left to mediation", NAZARASDK.Mediation.UnityAd.isEnabled());
    }
}
