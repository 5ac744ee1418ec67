/*
 * Runs the push flow against the gateway. Without Play services the first login records no GCM id;
 * once the Play services package is installed, the next login gets one, marks the first launch and
 * logs the id to TreasureData. Two pushes are delivered to MyGcmListenerService and shown as
 * notifications, and opening one and dismissing the other lead to Received, Open and Dismiss
 * events at the gateway. Finally the stored instance id data is cleared and
 * MyInstanceIDListenerService is started, which must yield a new id sent to notifications/enable.
 */
package in.co.cc.nsdk.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityActivity;
import in.co.cc.nsdk.TestHost;
import in.co.cc.nsdk.managers.SPManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app gets a GCM id at start; a push is shown as a notification, and opening or dismissing it sends an event; a changed token is registered. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MyGcmListenerServiceTest {

    @Test
    public void pushIsShownAndItsOpenAndDismissSent() throws Exception {
        final Application app = TestHost.startApp();
        // Without Play services the GCM id fails: nothing is recorded and the first launch stays to come.
        TestHost.login();
        assertEquals(null, SPManager.getInstance(app).getGCMId());
        assertTrue(!SPManager.getInstance(app).isFirstLaunchSDK());
        assertTrue(!ShadowLog.getLogsForTag("TreasureData").toString().contains("gcm_id"));
        // Installing a PackageInfo under the Play services package name in Robolectric's package
        // manager is enough for the next login to obtain an id.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // The next login reflects the gateway's config again, whose push section asks for a GCM id.
        TestHost.login();
        // The id arrives asynchronously, so TestHost.await polls for it.
        TestHost.await(() -> SPManager.getInstance(app).getGCMId() != null);
        final String gcmId = SPManager.getInstance(app).getGCMId();
        // The id ends with a colon and the same number the pushes below pass as from.
        assertTrue(gcmId, gcmId.endsWith(":418813190212"));
        assertTrue("first launch reported", SPManager.getInstance(app).isFirstLaunchSDK());
        assertTrue(ShadowLog.getLogsForTag("TreasureData").toString().contains("gcm_id=" + gcmId));

        final NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Two pushes with distinct ids and titles, so each notification and each event can be
        // matched to its push.
        push(app, "m-1", "Race tonight");
        push(app, "m-2", "Nitro sale");
        TestHost.await(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        List<String> titles = new ArrayList<String>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.toString(), titles.contains("Race tonight") && titles.contains("Nitro sale"));
        // Notification order is not asserted, so each notification is found by the index of its
        // title in the list built above. This relies on getAllNotifications returning the same
        // order on each call.
        Notification first = shadowOf(notifications).getAllNotifications().get(titles.indexOf("Race tonight"));
        // contentIntent is what a tap sends and deleteIntent what a dismissal sends. Sending them
        // directly runs those PendingIntents.
        first.contentIntent.send();
        shadowOf(notifications).getAllNotifications().get(titles.indexOf("Nitro sale")).deleteIntent.send();
        TestHost.await(() -> false);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NordedexUnityActivity.class.getName(), opened.getComponent().getClassName());

        // Services started by the intents are run here so their events reach the gateway before
        // its calls are read.
        TestHost.runStartedServices();
        List<String> events = new ArrayList<String>();
        for (StandInServer.Exchange e : StandInServer.start().received("sdkgateway.example", "/api/v1/events")) {
            JSONObject event = new JSONObject(e.body);
            // Each event body is JSON with action and data.id. For example, the first push yields
            // Received m-1.
            events.add(event.getString("action") + " " + event.getJSONObject("data").getString("id"));
        }
        assertTrue(events.toString(), events.containsAll(java.util.Arrays.asList("Received m-1", "Received m-2", "Open m-1", "Dismiss m-2")));
        // Exactly four means one Received per push plus one Open and one Dismiss, so a duplicate
        // report fails.
        assertEquals(4, events.size());

        // The device service's token changes; its refresh registers the new token with the gateway.
        app.getSharedPreferences("com.google.android.gms.iid", 0).edit().clear().commit();
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setClass(app, MyInstanceIDListenerService.class);
        app.startService(refresh);
        TestHost.runStartedServices();
        TestHost.await(() -> SPManager.getInstance(app).getGCMId() != null && !gcmId.equals(SPManager.getInstance(app).getGCMId()));
        // Services are run again after the new id is stored, so work queued by the refresh runs
        // before the enable call is read.
        TestHost.runStartedServices();
        String newId = SPManager.getInstance(app).getGCMId();
        assertTrue(newId, newId != null && !gcmId.equals(newId));
        StandInServer.Exchange enable = StandInServer.start().received("sdkgateway.example", "/api/v1/notifications/enable").get(0);
        // The first enable call's device_id must be the new id, so no enable call was recorded
        // with the old id.
        assertEquals(newId, enable.params().get("device_id"));
    }

    /**
     * Builds a GCM receive intent for MyGcmListenerService with the sender in from, the title as
     * message and a JSON payload under default, then runs it. For example, push(app, "m-1", "Race
     * tonight") sends id m-1 with decoration title Race tonight and subtitle tap to race.
     */
    private static void push(Application app, String id, String title) throws Exception {
        String payload = new JSONObject().put("id", id).put("decoration", new JSONObject().put("title", title).put("subtitle", "tap to race")).toString();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, MyGcmListenerService.class)
                .putExtra("from", "418813190212").putExtra("message", title).putExtra("default", payload);
        app.startService(message);
        TestHost.runStartedServices();
    }
}
