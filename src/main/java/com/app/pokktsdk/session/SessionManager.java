/*
 * Tracks usage sessions for the whole process and keeps them across restarts in a private file.
 * startSession loads the saved SessionStore, appends a new active SessionData and saves; each
 * recording method starts the session if needed, changes the active record and rewrites the whole
 * store. sendSessions passes every other stored session to the network tracker and session details
 * tasks when an access key is set, and removeSession and clearEventsFor trim the store. Methods
 * other than the recording ones assume startSession has already set store.
 */
package com.app.pokktsdk.session;

import android.content.Context;

import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.NetworkEvent;
import com.app.pokktsdk.task.SendNetworkTrackerTask;
import com.app.pokktsdk.task.SendSessionDetailsTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static session state. Every change rewrites the private file "savedTellalinSession", so sessions
 * outlive the process until they are removed.
 */
public class SessionManager {

    /**
     * Holds sessions read back from the file plus the one made in this process; null until
     * startSession.
     */
    private static SessionStore store = null;
    /**
     * Volatile so isStarted sees the assignment made under startSession's lock without locking
     * itself.
     */
    private static volatile SessionData activeSession = null;
    /**
     * Set at most once per process. It turns true before store and activeSession are assigned,
     * so isStarted reads activeSession instead.
     */
    private static AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Duration s_d runs from start to end time, or to last activity while no end is set; e.g.
     * start 1000, last 1600, end -1 gives s_d 600. JSON errors are logged and the object is
     * returned as filled so far.
     */
    public static JSONObject toJson(SessionData data) {
        JSONObject returnObject = new JSONObject();
        try {
            long last_time = (data.getEndTime() != -1) ? data.getEndTime() : data.getLastTime();
            returnObject.put("s_id", data.getSessionId().toString());
            returnObject.put("s_ct", data.getStartTime());
            returnObject.put("s_lt", data.getLastTime());
            returnObject.put("s_et", data.getEndTime());
            returnObject.put("s_d", last_time - data.getStartTime());
            returnObject.put("s_tvc", data.getVideoCount());
            returnObject.put("s_pe", data.getRevenue());
            returnObject.put("s_pc", data.getPageCount());
            returnObject.put("s_pp", data.getPagesPlayed());
        } catch (JSONException e) {
            Logger.printStackTrace(e);
        }

        return returnObject;
    }

    /**
     * Does nothing before a session starts, and does not save, so the end time reaches the file
     * only with the next save.
     */
    public static void updateEndTime() {
        if (isStarted()) {
            activeSession.setEndTime(AndroidDeviceInfo.getTimestamp());
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls queue here; after the first run later
     * calls return without effect, giving one new session per process.
     */
    public static synchronized void startSession(Context context) {
        Logger.d("starting session manager...");

        // compareAndSet lets a single caller load and create the session. Other callers wait on
        // the lock until activeSession is set.
        if (!initialized.get()) {
            if (initialized.compareAndSet(false, true)) {

                loadSession(context);
                // loadSession leaves store null when no file was read, so a fresh empty store is
                // made.
                if (store == null) {
                    Logger.d("creating new session details...");
                    store = new SessionStore();
                }

                Logger.d("creating new session data...");
                // The new session is added after the loaded ones, which stay in the store for
                // sendSessions.
                activeSession = store.createSession();
                saveSession(context);
            }
        }
    }

    /**
     * Adds to the running total rather than replacing it, so 1.5 then 2.0 gives 3.5; the last
     * activity time is also moved to now.
     */
    public static void addRevenue(Context context, float revenue) {
        if (!isStarted()) {
            startSession(context);
        }

        Logger.d("updating total revenue by : " + revenue + "...");
        activeSession.setRevenue(activeSession.getRevenue() + revenue);
        activeSession.setLastTime(AndroidDeviceInfo.getTimestamp());
        saveSession(context);
    }

    /**
     * pagesPlayed grows by pages while pageCount grows by one per call; the last activity time is
     * not touched.
     */
    public static void addPages(Context context, int pages) {
        if (!isStarted()) {
            startSession(context);
        }

        activeSession.addPagesPlayed(pages);
        activeSession.incrementPageCount();
        saveSession(context);
    }

    public static void removeSession(Context context, SessionData data) {
        Logger.d("removing session with id: " + data.getSessionId());
        // Needs store set by startSession. SessionData does not override equals, so only that same
        // instance is removed.
        synchronized (store) {
            store.getSessions().remove(data);
            saveSession(context);
        }
    }

    public static void trackEvent(Context context, final String cardId, NetworkTrackerEvents event) {
        if (!isStarted()) {
            startSession(context);
        }

        // cardId must be a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException to the caller.
        activeSession.addEvent(Integer.parseInt(cardId), event);
        saveSession(context);
    }

    /**
     * Clears events in every stored session whose list equals eventList element by element, saving
     * after each match; needs store set by startSession.
     */
    public static void clearEventsFor(Context context, List<NetworkEvent> eventList) {
        synchronized (store) {
            if (store != null && eventList != null) {
                for (SessionData eachSession : store.getSessions()) {
                    if (eventList.equals(eachSession.getEvents())) {
                        eachSession.clearEvents();
                        saveSession(context);
                    }
                }
            }
        }
    }

    public static void sendSessions(Context context) {
        Logger.d("sending session data...");
        Logger.d("total sessions to send: " + store.getSessions().size());

        // A PokktException for one session is logged so the rest are still sent; sessions are not
        // removed here.
        if (store.getSessions().size() != 0) {
            for (SessionData eachSessionData : store.getSessions()) {
                try {
                    sendSession(context, eachSessionData);
                } catch (PokktException e) {
                    Logger.printStackTrace(e);
                }
            }
        }
    }

    private static void sendSession(Context context, SessionData data) throws PokktException {

        // The active session is still being updated, so it is left out.
        if (data == activeSession) {
            Logger.e("Active Session");
            return;
        }

        // The key is trimmed. Nothing is sent unless TellalinAdManager.isValidString accepts it.
        String accessToken = "";

        if (SdkPreferences.getInstance(context).getAccessKey() != null) {
            accessToken = SdkPreferences.getInstance(context).getAccessKey().trim();
        }

        if (!TellalinAdManager.isValidString(accessToken)) {
            Logger.e("Can not reach here without access key");
            return;
        }

        List<NetworkEvent> eventList = data.getEvents();

        // Events go to the network tracker task first, then the session itself to the session
        // details task, each with the current config.
        new SendNetworkTrackerTask(context, TellalinState.getTellalinConfig(), null)
                .executeAuto(eventList.toArray(new NetworkEvent[eventList.size()]));

        new SendSessionDetailsTask(context, TellalinState.getTellalinConfig(), null)
                .executeAuto(new SessionData[]{data});
    }

    public static boolean isStarted() {
        return activeSession != null;
    }

    /**
     * Null before any session starts.
     */
    public static UUID getActiveSessionId() {
        return (activeSession != null) ? activeSession.getSessionId() : null;
    }

    public static void incrementVideoCount(Context context) {
        if (!isStarted()) {
            startSession(context);
        }

        Logger.d("increasing video watched count...");
        activeSession.setVideoCount(activeSession.getVideoCount() + 1);
        activeSession.setLastTime(AndroidDeviceInfo.getTimestamp());
        saveSession(context);
    }

    /**
     * store is cleared first, so any failure leaves it null and startSession builds a new one. A
     * missing file is only logged; any other read failure, including class mismatch or corrupt
     * data, deletes the file so the next save starts it afresh.
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "CaughtExceptionImmediatelyRethrown", "unchecked"})
    private static void loadSession(Context context) {
        FileInputStream fis;
        store = null;
        ObjectInputStream is = null;

        Logger.d("reading session-details...");
        try {
            fis = context.openFileInput("savedTellalinSession");
            is = new ObjectInputStream(fis);
            store = (SessionStore) is.readObject();

        } catch (FileNotFoundException fnf) {
            Logger.d("no existing session found!");
        } catch (ClassNotFoundException cnf) {
            Logger.d("serialization class mismatch ... deleting old file !!");
            FileUtils.deleteRecursively(context.getFileStreamPath("savedTellalinSession"));
        } catch (OptionalDataException oe) {
            Logger.d("Optional data issue ... deleting old file !!");
            FileUtils.deleteRecursively(context.getFileStreamPath("savedTellalinSession"));
        } catch (StreamCorruptedException sce) {
            Logger.d("Stream data issue ... deleting old file !!");
            FileUtils.deleteRecursively(context.getFileStreamPath("savedTellalinSession"));
        } catch (IOException e) {
            Logger.d("IO Exception ... will try again !!");
            FileUtils.deleteRecursively(context.getFileStreamPath("savedTellalinSession"));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Serializes the entire store over the previous file and syncs the descriptor so the bytes
     * reach storage before close. Failures are only logged, so the file can lag behind memory.
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "ThrowablePrintedToSystemOut"})
    private static void saveSession(Context context) {
        FileOutputStream fos;
        ObjectOutputStream os = null;

        Logger.d("saving session-details...");

        try {
            fos = context.openFileOutput("savedTellalinSession", Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(store);

            fos.getFD().sync();
        } catch (Exception e) {
            Logger.printStackTrace("Error saving session-details! ", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                    Logger.printStackTrace(ignored);
                }
            }
        }
    }
}
