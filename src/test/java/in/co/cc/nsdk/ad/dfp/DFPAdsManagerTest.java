/*
 * Loads a DFP crosspromo and a DFP native template ad through AdRun and checks them in the dialogs
 * they open. The crosspromo lists two packages, one of them the test's own installed app, so the
 * promoted target must be the other; clicking the image opens its store page. The native ad is
 * shown directly with DFPAds.showAds and closed by its close button, after which a new one is
 * requested and loaded. view finds the dialog's views by resource name.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Dialog;
import android.widget.ImageView;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;
import in.co.cc.nsdk.utils.ViewUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DFP's crosspromo and native template ads show in their dialog. */
@RunWith(RobolectricTestRunner.class)
public class DFPAdsManagerTest {

    /**
     * Ids are resolved by name at run time through ViewUtil; the generic findViewById is assigned
     * to ImageView, so a view of another type fails with a cast error when returned.
     */
    private static ImageView view(Dialog dialog, String id) {
        return dialog.findViewById(ViewUtil.getResId(dialog.getContext(), id, "id"));
    }

    @Test
    public void crosspromoAndNativeAdsShowInTheirDialog() throws Exception {
        // The crosspromo has ads_priority 0 and the native ad 1, and Mediation.showAd below is
        // expected to open the crosspromo.
        AdRun run = new AdRun().start(
                net("dfp_cp", "'key_version':'cp-unit|0.9;cp-unit-100|1.00','key2_version':'cp-template|1.00',"
                        + "'packages':'com.nordedex.hrithikracing;com.example.racing2','ads_priority':0,'interstitial':true,"
                        + "'timeout_interstitial':10"),
                net("dfp_ads", "'key':'native-unit','key2':'native-template','packages':'com.example.notinstalled',"
                        + "'ads_priority':1,'interstitial':true"));
        AdRun.idle(6);
        assertTrue(NAZARASDK.Mediation.DFPCrosspromo.isAdReady());
        assertTrue(NAZARASDK.Mediation.DFPAds.isAdReady());

        run.events.clear();
        // This goes through mediation's generic showAd, unlike the direct DFPAds.showAds call
        // later.
        NAZARASDK.Mediation.showAd();
        AdRun.idle(1);
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo.isShowing());
        assertNotNull(view(promo, "mainImage").getDrawable());
        // The image must hold a drawable before the click, showing the creative has loaded into
        // the dialog.
        view(promo, "mainImage").performClick();
        AdRun.idle(1);
        // The promoted app is the listed one that is not installed; the click opens its store page.
        assertEquals("market://details?id=com.example.racing2",
                shadowOf(run.activity).getNextStartedActivity().getDataString());
        // Only the first two events have a fixed order; the close may come after others, so it is
        // checked with contains.
        assertEquals(Arrays.asList("onShowAd DFP_Crosspromo/ShowAd", "onAdClicked DFP_Crosspromo/Clicked"),
                run.events.subList(0, 2));
        assertTrue(run.events.contains("onClosed DFP_Crosspromo/Closed"));

        run.events.clear();
        NAZARASDK.Mediation.DFPAds.showAds();
        AdRun.idle(1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // The button gives Button Closed; the next ad is requested before the dialog's dismiss
        // reports onDismiss, then the new ad loads.
        view(ad, "button_close").performClick();
        AdRun.idle(1);
        assertFalse(ad.isShowing());
        assertEquals(Arrays.asList("onClosed DFP_ADS/Button Closed", "onAdRequestSend DFP_ADS/Requested",
                "onClosed DFP_ADS/onDismiss", "onAdLoaded DFP_ADS/Loaded"), run.events);
    }
}
