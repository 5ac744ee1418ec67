/*
 * Checks what happens after an offer app is installed. The test records a pending offer in
 * SdkPreferences and the transaction table, as the offerwall would. It then installs that package
 * in Robolectric's package manager and sends PACKAGE_ADDED directly to
 * AppInstallBroadcastReceiver. The receiver must show a toast naming the app's label, clear the
 * pending package and set the stored row's column 6 to "1". notifyAppInstall and trackIAP are then
 * checked through the parameters the tracker host receives; both carry the access key that init
 * stored.
 */
package com.app.pokktsdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.app.pokktsdk.enums.PurchaseStore;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** An installed offer app is noticed by AppInstallBroadcastReceiver; notifyAppInstall and trackIAP reach the tracker. */
@RunWith(RobolectricTestRunner.class)
public class InstallAndPurchaseTrackingTest {

    @Test
    public void installAndPurchaseAreTracked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        // The offerwall sent the user to the store for an app, as its market redirect leaves it.
        SdkPreferences offer = SdkPreferences.getInstance(app);
        offer.setPackageInstall("com.example.turbo");
        offer.setTId("300760");
        offer.setPoints("40");
        offer.setAppInstall(true);
        // The row is stored with "0"; the receiver is later expected to change it to "1" for t_id
        // 300760.
        CachedOfferIds.saveTransaction(app, offer, "0");

        PackageInfo turbo = new PackageInfo();
        turbo.packageName = "com.example.turbo";
        turbo.applicationInfo = new ApplicationInfo();
        turbo.applicationInfo.packageName = turbo.packageName;
        // The toast uses this label, so the expected text contains "Turbo Kart".
        turbo.applicationInfo.nonLocalizedLabel = "Turbo Kart";
        shadowOf(app.getPackageManager()).installPackage(turbo);
        // The system's PACKAGE_ADDED, addressed to the manifest's receiver (Robolectric drops the filter's data scheme).
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.turbo"))
                .setClass(app, AppInstallBroadcastReceiver.class));
        // The broadcast is only delivered, and the receiver only runs, once the main looper idles,
        // so this must come before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Launch Turbo Kart and run for 30 seconds to receive your reward.", ShadowToast.getTextOfLatestToast());
        // The receiver empties the pending package once it has handled the install.
        assertEquals("", offer.getPackageInstall());
        DatabaseManager db = new DatabaseManager(app).open();
        // The 0 argument and column index 6 depend on tbl_transaction's column layout.
        // OfferwallTest reads the same index as the transaction status.
        Cursor row = db.query("tbl_transaction", 0, "t_id=?", new String[]{"300760"}, null, null, null);
        row.moveToFirst();
        assertEquals("1", row.getString(6));
        row.close();
        db.close();

        TellalinManager.notifyAppInstall(app);
        Map<String, String> install = awaitRequest("tracker.example", "/api/installTracker/track").params();
        assertEquals("15", install.get("event"));
        // The key is the one saved in SdkPreferences during init.
        assertEquals(offer.getAccessKey(), install.get("key"));
        assertEquals(TellalinRun.APP_ID, install.get("appId"));

        // The price is passed as the int 199 and arrives as the string "199". The receipt JSON is
        // forwarded unchanged as productData.
        TellalinManager.trackIAP(app, new InAppPurchaseDetail("nitro_pack", 199, "INR", "Nitro pack", "Ten nitro boosts",
                "{\"orderId\":\"GPA.1\"}", "c2lnbmF0dXJl", PurchaseStore.GOOGLE_PLAY));
        Map<String, String> purchase = awaitRequest("tracker.example", "/api/iapTracker/track").params();
        assertEquals("nitro_pack", purchase.get("productId"));
        assertEquals("199", purchase.get("productPrice"));
        assertEquals("{\"orderId\":\"GPA.1\"}", purchase.get("productData"));
        // PurchaseStore.GOOGLE_PLAY is sent as productStore "1".
        assertEquals("1", purchase.get("productStore"));
        assertEquals(offer.getAccessKey(), purchase.get("key"));
    }
}
