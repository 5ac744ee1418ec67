package in.co.cc.nsdk.sync;

import android.app.Application;
import android.content.Intent;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.managers.ApiManager;
import in.co.cc.nsdk.model.event.EventBuilder;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C6: queued requests go out through SyncService and SyncTask; the gateway's 2xx removes a row, a refusal keeps it for a retry. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskTest {

    @Test
    public void sendsQueuedRequestsAndKeepsRefusedOnes() throws Exception {
        StandInServer server = StandInServer.start();
        server.clearReceived();
        Application app = RuntimeEnvironment.getApplication();
        NetworkConstants.BASE_URL = "https://sdkgateway.example/api/v1";
        PreferenceUtils.saveNordedexSecret(app, "secret-1");
        PreferenceUtils.saveAccessToken(app, "token-1");

        // As NAZARASDK.Persist.Event.event queues an event, and a stored request without the app secret.
        JSONObject event = EventBuilder.getNewInstance().setType("Notification").setAction("Received")
                .setData(new JSONObject().put("id", "m1")).build();
        ApiManager.getsInstance(app).event(event, null, true, NordedexConstants.Priority.NORMAL);
        CommonRequest refused = new CommonRequest();
        refused.setUrl(NetworkConstants.BASE_URL + "/events");
        refused.setRequestType(1);
        refused.setJsonData(new JSONObject().put("name", "unsigned"));
        VolleyHelper.getInstance(app).networkCallPersist(refused);
        assertEquals(2, MySQLiteHelper.getInstance(app).getAllRequest().size());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create();
        for (int i = 0; i < 200 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the pass ended and the service stopped itself", shadowOf(service.get()).isStoppedBySelf());

        List<StandInServer.Exchange> sent = server.received("sdkgateway.example", "/api/v1/events");
        assertEquals(2, sent.size());
        StandInServer.Exchange signed = sent.get(0).body.contains("unsigned") ? sent.get(1) : sent.get(0);
        assertEquals(event.toString(), new JSONObject(signed.body).toString());
        assertEquals("secret-1", signed.header("x-nordedex-app-secret-key"));
        assertEquals("Basic token-1", signed.header("Authorization"));

        List<CommonRequest> left = MySQLiteHelper.getInstance(app).getAllRequest();
        assertEquals("only the refused request stays queued", 1, left.size());
        assertEquals(refused.getId(), left.get(0).getId());
        assertEquals(1, left.get(0).getRetries());
        assertTrue(left.get(0).isFailedThisSession());
        assertNull("failed rows wait for the next pass", MySQLiteHelper.getInstance(app).getTopRequest());
    }
}
