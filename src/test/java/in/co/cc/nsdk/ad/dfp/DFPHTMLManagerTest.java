/*
 * Checks that a DFP HTML ad is added as the last child of the activity's content view, as a
 * PublisherAdView kept GONE until shown. Mediation.showAd makes it VISIBLE, and the creative's
 * close app event hides it again. Request, load and close are reported to the callbacks in that
 * order.
 */
package in.co.cc.nsdk.ad.dfp;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DFP's HTML ad waits hidden over the game and shows until its creative closes it. */
@RunWith(RobolectricTestRunner.class)
public class DFPHTMLManagerTest {

    @Test
    public void htmlAdShowsOverTheGameUntilTheCreativeClosesIt() throws Exception {
        AdRun run = new AdRun().start(net("dfp_html", "'key':'html-unit','ads_priority':0,'interstitial':true"));
        AdRun.idle(1);
        ViewGroup content = run.activity.findViewById(android.R.id.content);
        // The ad view is taken as the content view's last child, so it must have been added after
        // the game's own views.
        PublisherAdView adView = (PublisherAdView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.GONE, adView.getVisibility());
        // Being ready while the view is still GONE shows the ad loads hidden and waits for a show.
        assertTrue(NAZARASDK.Mediation.isAdReady());

        NAZARASDK.Mediation.showAd();
        AdRun.idle(1);
        assertEquals(View.VISIBLE, adView.getVisibility());
        adView.getChildAt(0).performClick(); // the creative's close: app event ("action", "close")
        // No looper idle comes between the click and this check, so the click itself must hide the
        // view.
        assertEquals(View.GONE, adView.getVisibility());
        assertEquals(Arrays.asList("onAdRequestSend DFP_HTML/Requested", "onAdLoaded DFP_HTML/Loaded",
                "onClosed DFP_HTML/Closed"), run.events);
    }
}
