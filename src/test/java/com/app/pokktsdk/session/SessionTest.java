/*
 * Checks that sessions left in the saved session file by an earlier run are uploaded at init and
 * kept while the upload fails. A session and its network event counts go to two tracker routes,
 * both answered by a local server whose replies depend on a shared flag. Once an upload succeeds,
 * only the current open session stays in the file; ending it and tracking a purchase then update
 * that stored session without a new upload.
 */
package com.app.pokktsdk.session;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinRun;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.enums.PurchaseStore;
import com.app.pokktsdk.model.InAppPurchaseDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.StandInServer.Reply;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** init starts a session and uploads the ones earlier runs left, keeping them while the upload fails; endSession and revenue land in the session file. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Deserialises the SessionStore written under savedTellalinSession and returns its sessions;
     * the test reads it again after each step to see what was persisted.
     */
    private static List<SessionData> saved(Context context) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("savedTellalinSession"))) {
            return ((SessionStore) in.readObject()).getSessions();
        }
    }

    @Test
    public void earlierSessionsAreUploadedAndTheCurrentOneIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        // The session file a previous run of the game left behind.
        SessionStore earlier = new SessionStore();
        SessionData last = earlier.createSession();
        last.setVideoCount(2);
        last.setRevenue(3f);
        last.addEvent(7, NetworkTrackerEvents.MEDIATION_NETWORK_SUCCESS);
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("savedTellalinSession", Context.MODE_PRIVATE))) {
            out.writeObject(earlier);
        }
        // The first upload finds both trackers down.
        final boolean[] down = {true};
        for (String[] tracker : new String[][]{{"tracker.example", "/api/NetworkEventTracker"}, {"ads.example", "/api/sessionTracker/track"}}) {
            StandInServer.start().route(tracker[0], tracker[1], ex -> down[0] ? Reply.json(503, "{}") : Reply.json(200, "{\"status\":\"1\"}"));
        }

        TellalinRun.init(app);
        // The stat parameter carries the earlier session's id, video count and revenue as s_id,
        // s_tvc and s_pe.
        JSONObject stat = new JSONObject(awaitRequest("ads.example", "/api/sessionTracker/track").params().get("stat"));
        assertEquals(last.getSessionId().toString(), stat.getString("s_id"));
        assertEquals(2, stat.getInt("s_tvc"));
        assertEquals(3.0, stat.getDouble("s_pe"), 0);
        String counts = awaitRequest("tracker.example", "/api/NetworkEventTracker").params().get("network_event_count");
        // The single recorded event shows up as a count of 1.
        assertTrue(counts, counts.contains("\"count\":1"));
        CountDownLatch sent = new CountDownLatch(1);
        // The serial executor runs tasks in order, so once this countdown runs, the work queued
        // before it, including the failed upload's file write, is done.
        AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        // Two sessions: the earlier one, kept because its upload failed, and the one init started.
        assertEquals(2, saved(app).size());

        // The next start, with the trackers back, uploads the kept session and its counts.
        down[0] = false;
        SessionManager.sendSessions(app);
        await(() -> TellalinRun.server.received("ads.example", "/api/sessionTracker/track").size() == 2);
        // The second event upload sends the same counts as the failed one.
        assertEquals(counts, TellalinRun.server.received("tracker.example", "/api/NetworkEventTracker").get(1).params().get("network_event_count"));
        await(() -> saved(app).size() == 1);
        SessionData current = saved(app).get(0);
        assertEquals(SessionManager.getActiveSessionId(), current.getSessionId());
        // An end time of -1 marks the session as still open.
        assertEquals(-1, current.getEndTime());

        TellalinManager.endSession();
        TellalinManager.trackIAP(app, new InAppPurchaseDetail("nitro_pack", 199, "INR", "Nitro pack", "", "", "", PurchaseStore.GOOGLE_PLAY));
        current = saved(app).get(0);
        assertTrue(current.getEndTime() > 0);
        assertEquals(199f, current.getRevenue(), 0f);
        // Ending the session and tracking revenue leave the upload count at 2.
        assertEquals(2, TellalinRun.server.received("ads.example", "/api/sessionTracker/track").size());
    }
}
