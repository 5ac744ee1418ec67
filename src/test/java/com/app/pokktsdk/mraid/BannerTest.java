/*
 * Drives the banner life cycle end to end: a load into a slot, refreshes timed on the main
 * looper's virtual clock, auto refresh switched off and on, destroy, a failed load with no banner
 * network followed by its retry, and reloads into two slots. Progress is read from the requests
 * the shared server at TellalinRun.server received and from the shared TellalinRun.events log.
 * Steps build on one another, so their order matters: each count asserted is cumulative over the
 * whole test.
 */
package com.app.pokktsdk.mraid;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinRun;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.AdFormat;
import com.app.pokktsdk.model.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** loadBanner shows the banner campaign in the game's container and refreshes it until auto refresh is off or the banner is destroyed. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    /**
     * Counts every ad list request the server got so far; a skipped refresh leaves this number
     * unchanged.
     */
    private static int requests() {
        return server.received("ads.example", "/api/adlist").size();
    }

    /**
     * Each successful load or refresh appends one bannerLoaded entry, so this rises by one per
     * banner shown.
     */
    private static int loads() {
        return Collections.frequency(TellalinRun.events, "bannerLoaded home_banner");
    }

    /**
     * Moves the main looper's clock forward and runs the delayed tasks that fall due, such as
     * refresh timers, without real sleeping.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerLoadsRefreshesAndGoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        Activity game = Robolectric.setupActivity(Activity.class);
        FrameLayout slot = new FrameLayout(game);
        game.setContentView(slot);

        TellalinManager.loadBanner(game, "home_banner", slot);
        await(() -> loads() == 1);
        // The placement name passed to loadBanner travels as the placement parameter of the ad
        // list request.
        assertEquals("home_banner", server.received("ads.example", "/api/adlist").get(0).params().get("placement"));
        // The SDK puts the banner view as the slot's first child.
        MRAIDView banner = (MRAIDView) slot.getChildAt(0);
        assertTrue(shadowOf(banner.getWebView()).getLastLoadDataWithBaseURL().data.contains("Race now"));

        // The campaign asks for a refresh every 30 s.
        wait(30);
        await(() -> loads() == 2);
        // With auto refresh off, another 30 s passes with no new request, so the count stays at 2.
        TellalinManager.setBannerAutoRefresh(false);
        wait(30);
        assertEquals(2, requests());
        // Resuming and turning auto refresh back on restarts the timer, giving the third load 30 s
        // later.
        TellalinManager.onResumeBanner(game, "home_banner");
        TellalinManager.setBannerAutoRefresh(true);
        wait(30);
        await(() -> loads() == 3);

        TellalinManager.destroyBanner(slot);
        // Destroying removes the banner from the slot at once.
        assertEquals(0, slot.getChildCount());
        wait(60);
        // The extra real-time pause gives any background request a chance to arrive before the
        // count is checked to still be 3.
        Thread.sleep(200);
        assertEquals(3, requests());

        // With no banner network the load fails; once the network is back, the retry loads.
        List<Network> networks = TellalinState.getNetworkList();
        List<Network> noBanner = new ArrayList<>();
        for (Network network : networks) {
            // Keeps every network whose ad format differs from the banner value.
            if (network.getAdFormat() != AdFormat.BANNER.getValue()) {
                noBanner.add(network);
            }
        }
        TellalinState.setNetworkList(noBanner);
        TellalinManager.loadBanner(game, "home_banner", slot);
        // Checked without waiting, so the failure is reported before loadBanner returns.
        assertTrue(TellalinRun.events.contains("bannerFailed home_banner No banner ad available"));
        // The list is restored before the clock moves, so the retry due within 60 s finds a banner
        // network and makes the fourth load.
        TellalinState.setNetworkList(networks);
        wait(60);
        await(() -> loads() == 4);

        // The game gives the screen two slots, empties both and loads the screen again: each slot
        // gets a banner that still holds its web view.
        LinearLayout column = new LinearLayout(game);
        column.setOrientation(LinearLayout.VERTICAL);
        FrameLayout top = new FrameLayout(game);
        FrameLayout bottom = new FrameLayout(game);
        column.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        game.setContentView(column);
        // Runs pending main-thread work such as layout before the banners are loaded.
        shadowOf(Looper.getMainLooper()).idle();
        TellalinManager.loadBanner(game, "home_banner", top);
        TellalinManager.loadBanner(game, "home_banner", bottom);
        top.removeAllViews();
        bottom.removeAllViews();
        TellalinManager.loadBanner(game, "home_banner", top);
        // Both banners must still hold one child, their web view, even after the slots were
        // emptied and only the top slot was reloaded.
        assertEquals(1, ((MRAIDView) top.getChildAt(0)).getChildCount());
        assertEquals(1, ((MRAIDView) bottom.getChildAt(0)).getChildCount());
    }
}
