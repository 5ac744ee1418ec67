/*
 * Walks the notification API through enable, subscribe, push, get, unsubscribe and disable. Each
 * call is awaited before the next, so heard records the callbacks in call order. Play services is
 * registered as installed before enabling. The final checks cover the callback strings, the method
 * and path of each gateway call, and the device_id sent on enable against the stored GCM id.
 */
package in.co.cc.nsdk.managers;

import android.app.Application;
import android.content.pm.PackageInfo;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each call of the notification API reaches the gateway and its answer the caller. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationApiTest {

    @Test
    public void eachNotificationCallIsAnswered() throws Exception {
        Application app = TestHost.startApp();
        TestHost.login();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Adding com.google.android.gms to the shadow package manager makes it appear installed to
        // everything that runs after, enable included.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        final List<String> heard = new ArrayList<String>();
        // The enable and disable callbacks carry isEnable besides success. The expected list has
        // true after enable and false after disable.
        NAZARASDK.Notification.enable((success, isEnable, response) -> heard.add("enable " + success + " " + isEnable));
        TestHost.await(() -> heard.size() == 1);
        NAZARASDK.Notification.subscribeToTopic("night-races", (success, response) -> heard.add("subscribe " + success));
        TestHost.await(() -> heard.size() == 2);
        // The message and its track attribute come from the builder. The get response below
        // returns the attribute under "custom", not under its builder name.
        NAZARASDK.Notification.pushNotification(NAZARASDK.Notification.getNotificationBuilder().setMsg("Race at 8")
                .setAdditionalAttributes(new HashMap<String, String>(Collections.singletonMap("track", "city"))).build(),
                (success, response) -> heard.add("push " + success));
        TestHost.await(() -> heard.size() == 3);
        // The get answer holds count 1 and only the message pushed above, with its custom map.
        NAZARASDK.Notification.getNotification(5, (success, response) -> heard.add("get " + success + " " + response));
        TestHost.await(() -> heard.size() == 4);
        NAZARASDK.Notification.unSubscribeToTopic("night-races", (success, response) -> heard.add("unsubscribe " + success));
        TestHost.await(() -> heard.size() == 5);
        NAZARASDK.Notification.disable((success, isEnable, response) -> heard.add("disable " + success + " " + isEnable));
        TestHost.await(() -> heard.size() == 6);

        assertEquals(Arrays.asList("enable true true", "subscribe true", "push true",
                "get true {\"notifications\":{\"count\":1,\"msgs\":[{\"msg\":\"Race at 8\",\"custom\":{\"track\":\"city\"}}]}}",
                "unsubscribe true", "disable true false"), heard);
        // calls() lists "METHOD path" under /api/v1/. The first three entries come before these
        // calls, so subList(3, 9) is exactly the six notification requests, in order.
        assertEquals(Arrays.asList("POST notifications/enable", "POST notifications/topics/night-races/subscribe",
                "POST notifications", "GET notifications", "DELETE notifications/topics/night-races/unsubscribe",
                "DELETE notifications/disable"), TestHost.calls("sdkgateway.example", "/api/v1/").subList(3, 9));
        StandInServer.Exchange enable = StandInServer.start().received("sdkgateway.example", "/api/v1/notifications/enable").get(0);
        // The device_id sent on enable must equal the GCM id stored in SPManager. It must also end
        // with the sender id that login saves into the config, the same value AppConfigUtilTest
        // reads as GOOGLE_APP_ID.
        assertEquals(SPManager.getInstance(app).getGCMId(), enable.params().get("device_id"));
        assertTrue("a token for the sender id of the gateway's config", enable.params().get("device_id").endsWith(":418813190212"));
    }
}
