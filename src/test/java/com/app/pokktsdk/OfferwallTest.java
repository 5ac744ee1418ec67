/*
 * Runs the offerwall from start to finish. The test names the game's delegate in the manifest
 * metadata, installs one offer's app, initialises the SDK and confirms that a campaign is
 * available. getCoins opens ShowOfferwallActivity. The test feeds the wall page its campaign list
 * through the JavaScript interface and expects back only offers for apps not installed. Two offers
 * are then taken through the redirect view, each storing a transaction with status 0, and the wall
 * closes on resume. getPendingCoins sends the stored transaction ids to the server. Its answer
 * rewrites the stored rows, and a second call finds nothing to pay.
 */
package com.app.pokktsdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.webkit.WebView;

import com.app.pokktsdk.util.DatabaseManager;
import com.nordedex.hrithikracing.OfferwallDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static com.app.pokktsdk.TellalinRun.events;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** getCoins opens the offerwall; its campaign list and redirects store transactions, which getPendingCoins checks with the server. */
@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

    /** The transactions stored, as "t_id:status", in insertion order. */
    private static String transactions(Application app) {
        DatabaseManager db = new DatabaseManager(app).open();
        Cursor rows = db.query("tbl_transaction", 0, null, null, null, null, null);
        StringBuilder out = new StringBuilder();
        while (rows.moveToNext()) {
            out.append(rows.getString(1)).append(':').append(rows.getString(6)).append(' ');
        }
        rows.close();
        db.close();
        // trim removes the trailing space, so a single row reads exactly "300759:-1".
        return out.toString().trim();
    }

    @Test
    public void offerwallStoresTransactionsAndPendingCoinsComeFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The game names its delegate in its own manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("offerwallDelegate", OfferwallDelegate.class.getName());
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        PackageInfo drift = new PackageInfo();
        drift.packageName = "com.example.drift";
        // Once drift is installed, the offer for it must be filtered out of the list the page gets
        // back.
        shadowOf(app.getPackageManager()).installPackage(drift);
        TellalinManager.checkCampaignAvailable(app, TellalinRun.config());
        awaitEvent("offerwallCampaign true");

        TellalinManager.getCoins(app, TellalinRun.config());
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The activity is started from the application context, which requires NEW_TASK on
        // Android. The flags must be exactly these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        ActivityController<ShowOfferwallActivity> screen = Robolectric.buildActivity(ShowOfferwallActivity.class, intent).setup();
        // The SDK's view ids are looked up by name at run time, so the test finds them the same
        // way.
        WebView wall = screen.get().findViewById(app.getResources().getIdentifier("id_tellalin_web", "id", app.getPackageName()));
        WebView redirect = screen.get().findViewById(app.getResources().getIdentifier("id_tellalin_web_redirect", "id", app.getPackageName()));
        // The wall loads the userInfo page with the config's application id, followed by a token.
        assertTrue(shadowOf(wall).getLastLoadedUrl().startsWith("https://www.offerwall.example/mobile/userInfo?appId=hrithik-tellalin&token="));

        // The page hands over its campaign list and gets back the offers for apps not installed.
        String list = new String(Files.readAllBytes(Paths.get("stubs/server/data/tellalin/offerwall.json")), "UTF-8");
        ((OfferwallScreen.CampaignJsInterface) shadowOf(wall).getJavascriptInterface("AndroidFunction")).getCampaignList(list);
        // The page's answer is posted to the main looper, so the test idles it before reading the
        // last loaded URL.
        ShadowLooper.idleMainLooper();
        // The filtered list goes back to the page as a javascript: URL calling updateCampaignList.
        assertTrue(shadowOf(wall).getLastLoadedUrl().startsWith("javascript:updateCampaignList("));
        assertTrue(shadowOf(wall).getLastLoadedUrl().contains("com.example.turbo"));
        assertFalse(shadowOf(wall).getLastLoadedUrl().contains("com.example.drift"));

        // Two offers are taken; each opens in the redirect view, whose web redirect names the transaction.
        for (String offer : new String[]{"178/50/300758/webredirect?package=com.example.turbo", "179/80/300759/webredirect?package=com.example.drift"}) {
            String url = "https://www.offerwall.example/mobile/proceed/" + offer;
            // True means the wall does not load the URL itself; it passes it to the redirect view
            // instead.
            assertTrue(shadowOf(wall).getWebViewClient().shouldOverrideUrlLoading(wall, url));
            assertEquals(url, shadowOf(redirect).getLastLoadedUrl());
            // False lets the redirect view load the web redirect. The transaction is stored off
            // the test thread, so the next step polls for it.
            assertFalse(shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, url));
            final String id = offer.split("/")[2];
            await(() -> transactions(app).contains(id + ":0"));
        }
        // An install link without a query names no package and is passed by.
        assertTrue(shadowOf(redirect).getWebViewClient().shouldOverrideUrlLoading(redirect, "https://www.offerwall.example/mobile/appinstall"));
        // Back from the offer, the wall closes itself as the server's close_on_success asks.
        screen.pause().resume();
        assertTrue(events.contains("offerwallClosed"));
        assertTrue(screen.get().isFinishing());

        TellalinManager.getPendingCoins(app, TellalinRun.config());
        awaitEvent("coins");
        assertTrue(events.contains("coins 50 50"));
        String sent = server.received("api.example", "/mobile/checkTransaction").get(0).params().get("fields");
        // The ids go as a Base64-encoded JSON object in "fields", in insertion order and
        // comma-separated.
        assertEquals("{\"t_ids\":\"300758,300759\"}", new String(Base64.getDecoder().decode(sent), "UTF-8"));
        // After the check, 300758's row is gone and 300759 remains with status -1.
        assertEquals("300759:-1", transactions(app));
        TellalinManager.getPendingCoins(app, TellalinRun.config());
        // The second call ends in coinsFailed with this message, even though the -1 row is still
        // stored.
        awaitEvent("coinsFailed No pending coins available");
    }
}
