/*
 * Follows install attribution. After login, an install with no referrer is reported. An
 * INSTALL_REFERRER broadcast then stores its campaign fields, and a second report follows. Each
 * report waits on the main looper, so the test advances it 7 seconds before awaiting a request on
 * the tracking host. The last part sends a report directly, with a value holding spaces, & and =.
 */
package in.co.cc.nsdk.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer broadcast is stored and reported to install tracking. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ManageInstallReceiverTest {

    @Test
    public void referrerIsStoredAndTracked() throws Exception {
        Application app = TestHost.startApp();
        final StandInServer server = StandInServer.start();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The package is registered before login, since the first report needs a GCM id.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // First launch with a GCM id: 7 s later, with no referrer yet, an unknown install is reported.
        TestHost.login();
        // Waits for getSource to turn true after login.
        TestHost.await(() -> NAZARASDK.Acquisition.getSource());
        // idleFor runs the main-looper tasks due within 7 s, which includes the delayed report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // Counting every path on the host, there must be exactly one request: the unknown install.
        TestHost.await(() -> server.received("install-tracking.example", "/").size() == 1);

        // The extra is URL-encoded (%3D for =, %26 for &). getInstallData then holds the decoded
        // pairs, with utm_medium as cpc.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source%3Dgoogle%26utm_medium%3Dcpc%26utm_term%3Drace%26utm_content%3Dbanner%26utm_campaign%3Dlaunch"));
        TestHost.await(() -> NAZARASDK.Acquisition.getInstallData() != null);
        assertEquals("cpc", NAZARASDK.Acquisition.getInstallData().get("utm_medium"));
        // Another 7 s lets the referred report go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        TestHost.await(() -> server.received("install-tracking.example", "/").size() == 2);

        List<StandInServer.Exchange> sent = server.received("install-tracking.example", "/ContentAPI/App.asmx/AppInstallTracking");
        Map<String, String> unknown = sent.get(0).params();
        Map<String, String> referred = sent.get(1).params();
        // The first report has utm_source UNKNOWN. Both reports carry android_id equal to
        // TestHost.DEVICE.
        assertEquals("UNKNOWN", unknown.get("utm_source"));
        assertEquals(TestHost.DEVICE, unknown.get("android_id"));
        assertEquals("google", referred.get("utm_source"));
        assertEquals("launch", referred.get("utm_campaign"));
        assertEquals(TestHost.DEVICE, referred.get("android_id"));
        assertEquals(NAZARASDK.Util.getCurrentDate(), referred.get("date"));
        // time is compared only by length, 8 characters, since its value changes between runs.
        assertEquals(8, referred.get("time").length());

        // Values with spaces, & or = arrive whole.
        HashMap<String, String> campaign = new HashMap<String, String>(NAZARASDK.Acquisition.getInstallData());
        campaign.put("utm_campaign", "summer sale & win=yes");
        NAZARASDK.Api.sendInstallReferrer(campaign, (success, response) -> { });
        TestHost.await(() -> server.received("install-tracking.example", "/").size() == 3);
        // Index 2 is the third AppInstallTracking request. Its utm_campaign arriving whole shows
        // the value was encoded when sent.
        assertEquals("summer sale & win=yes", server.received("install-tracking.example", "/ContentAPI/App.asmx/AppInstallTracking").get(2).params().get("utm_campaign"));
    }
}
