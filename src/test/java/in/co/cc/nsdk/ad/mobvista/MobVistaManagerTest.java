/*
 * Loads a MobVista native ad configured only for interstitials, shows it through mediation and
 * inspects the dialog it opens. The icon must become visible once fetched from the ad server, the
 * name must match the campaign for unit mv-unit, and the ad must no longer be ready after one
 * show. Clicking install then close must yield a click, a close and a reload.
 */
package in.co.cc.nsdk.ad.mobvista;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;

/** MobVista's native ad shows in its dialog with the campaign's image, icon and name. */
@RunWith(RobolectricTestRunner.class)
public class MobVistaManagerTest {

    @Test
    public void nativeAdShowsInItsDialogWithTheIcon() throws Exception {
        AdRun run = new AdRun().start(net("mobvista", "'key':'mv-app','key2':'mv-key','param':{'zoneid_int':'mv-unit'},"
                + "'ads_priority':0,'interstitial':true,'timeout_interstitial':10"));
        AdRun.idle(6);
        assertTrue(NAZARASDK.Mediation.MobVistaAd.isAdReady());

        NAZARASDK.Mediation.showAd();
        AdRun.idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Views are looked up by resource name through ViewUtil.getResId with the dialog's
        // context.
        View icon = dialog.findViewById(ViewUtil.getResId(dialog.getContext(), "iv_icon", "id"));
        // The icon is fetched asynchronously, so AdRun.await polls until it turns visible. The
        // next assert checks it was requested exactly once.
        assertTrue("icon fetched", AdRun.await(() -> icon.getVisibility() == View.VISIBLE));
        assertEquals(1, run.server.received("adserver.example", "/mobvista/icon.png").size());
        TextView name = dialog.findViewById(ViewUtil.getResId(dialog.getContext(), "tv_cname", "id"));
        // The expected name holds the zoneid_int value mv-unit from the config's param.
        assertEquals("App of unit mv-unit", name.getText().toString());
        assertFalse("one load, one show", NAZARASDK.Mediation.MobVistaAd.isAdReady());

        run.events.clear();
        // The clicks run in this order and the expected list follows it: click, close, then the
        // reload the close triggers.
        dialog.findViewById(ViewUtil.getResId(dialog.getContext(), "button_install", "id")).performClick();
        dialog.findViewById(ViewUtil.getResId(dialog.getContext(), "button_close", "id")).performClick();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onAdClicked MobVista/Clicked", "onClosed MobVista/Closed",
                "onAdRequestSend MobVista/Requested", "onAdLoaded MobVista/Loaded"), run.events);
    }
}
