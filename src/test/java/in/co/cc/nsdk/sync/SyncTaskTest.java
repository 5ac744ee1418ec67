/*
 * Sends events through the event queue three ways. Online, the next service pass sends the event
 * and the table ends empty. With no active network, the event stays queued until a
 * CONNECTIVITY_ACTION broadcast lets a pass send it. A request stored directly without the app
 * secret is refused and kept, with its retry count raised. TestHost.runStartedServices runs each
 * pass, so every step calls it before checking the server or the SQLite table.
 */
package in.co.cc.nsdk.sync;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Events go out through the SQLite queue and SyncService: at once when online, kept while
 * offline and synced when the network is back. A request the gateway refuses stays for a retry.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SyncTaskTest {

    @Test
    public void eventsAreSentAtOnceOrKeptUntilOnline() throws Exception {
        Application app = TestHost.startApp();
        TestHost.login();
        StandInServer server = StandInServer.start();
        // The built event is sent unchanged: the request body must equal lap.toString().
        JSONObject lap = NAZARASDK.Event.getEventBuilder().setName("lap").setType("Game").setAction("Finished")
                .setData(new JSONObject().put("lap", 1)).build();
        NAZARASDK.Event.event(lap);
        TestHost.runStartedServices();
        List<StandInServer.Exchange> sent = server.received("sdkgateway.example", "/api/v1/events");
        assertEquals(1, sent.size());
        assertEquals(lap.toString(), new JSONObject(sent.get(0).body).toString());
        // The header is "Basic " followed by the stored access token as it is, not an encoded
        // user:password pair.
        assertEquals("Basic " + PreferenceUtils.getAccessToken(app), sent.get(0).header("Authorization"));
        // getAllRequest gives null, not an empty list, when the queue holds nothing.
        assertNull(MySQLiteHelper.getInstance(app).getAllRequest());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network is saved before it is cleared, so the same one can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // put changes lap in place, so the offline event is the same object under a new name.
        NAZARASDK.Event.event(lap.put("name", "offline lap"));
        TestHost.runStartedServices();
        assertEquals("kept while offline", 1, MySQLiteHelper.getInstance(app).getAllRequest().size());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The broadcast comes after the network is restored, so whatever reacts to it sees the
        // device online.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.runStartedServices();
        // There are two events in total on /api/v1/events: the online one and the one kept while
        // offline.
        assertEquals("synced once online", 2, server.received("sdkgateway.example", "/api/v1/events").size());
        assertNull(MySQLiteHelper.getInstance(app).getAllRequest());

        // A stored request without the app secret is refused: it stays queued, marked for the next pass.
        CommonRequest refused = new CommonRequest();
        refused.setUrl(NetworkConstants.BASE_URL + "/events");
        refused.setRequestType(1);
        refused.setJsonData(new JSONObject().put("name", "unsigned"));
        // After networkCallPersist and a service pass, the table still holds this request under
        // the same id.
        VolleyHelper.getInstance(app).networkCallPersist(refused);
        TestHost.runStartedServices();
        List<CommonRequest> left = MySQLiteHelper.getInstance(app).getAllRequest();
        assertEquals(1, left.size());
        assertEquals(refused.getId(), left.get(0).getId());
        // One refused attempt takes retries from 0 to 1 and sets failedThisSession.
        assertEquals(1, left.get(0).getRetries());
        assertTrue(left.get(0).isFailedThisSession());
        // getTopRequest skips rows marked as failed this session. It gives null although one row
        // remains, which leaves that row for a later pass.
        assertNull("failed rows wait for the next pass", MySQLiteHelper.getInstance(app).getTopRequest());
    }
}
