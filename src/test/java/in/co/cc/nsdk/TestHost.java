/*
 * Helpers the SDK tests share to start the app, wait for work on other threads, log in and run
 * started services. startApp must run before anything touches the Application: it starts
 * StandInServer and seeds ANDROID_ID, then getApplication creates the app. That works only under
 * @LazyApplication(LazyLoad.ON). await polls a condition while draining the main looper, and login
 * and runStartedServices build on it; calls reads back what StandInServer received.
 */
package in.co.cc.nsdk;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests need of the host: the app started on a device with an id, waits, started services run. */
public final class TestHost {
    /**
     * The ANDROID_ID every app started through startApp sees, so tests can compare stored ids
     * against it.
     */
    public static final String DEVICE = "5a7c00e1d2b3f4a6";

    /** The stand-in server, then the app on a device whose ANDROID_ID is set (needs @LazyApplication(LazyLoad.ON)). */
    public static Application startApp() throws Exception {
        StandInServer.start();
        // The id is set before the Application is created, so the app's start already reads it.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, DEVICE);
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper until done, for up to 10 s of work on other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms so other threads can progress, then runs what they posted to the
        // main looper; 500 rounds of 20 ms give the 10 s limit. A timeout raises nothing: the
        // caller just finds its condition still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One final idle runs anything posted in the same round that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** Api.apiInit as the game calls it; returns "success response". */
    public static String login() throws Exception {
        // A one-slot array lets the lambda store the result, since a captured local must be
        // effectively final.
        final String[] result = new String[1];
        // result[0] stays null until the callback runs, which is what await polls; if it never
        // runs, login returns null after about 10 s.
        NAZARASDK.Api.apiInit((success, response) -> result[0] = success + " " + response);
        await(() -> result[0] != null);
        return result[0];
    }

    /** Runs each service the app started, as Android would, until it stops itself; then destroys it. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets service starts posted to the main looper be recorded before the loop
        // reads them.
        ShadowLooper.idleMainLooper();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // The class comes from the intent's component, so each started intent must name its
            // component explicitly.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
            // startCommand(0, 1) passes flags 0 and start id 1, as for a first start.
            final ServiceController<? extends Service> service = Robolectric.buildService(type, i).create().startCommand(0, 1);
            // Waits up to 10 s for the service to stop itself; destroy runs whether or not it did.
            await(() -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    /** "METHOD /path" of each request the host received under the prefix. */
    public static List<String> calls(String host, String prefix) throws Exception {
        List<String> out = new ArrayList<String>();
        for (StandInServer.Exchange e : StandInServer.start().received(host, prefix)) {
            // The prefix is cut from each path, so with prefix /api a GET to /api/login is listed
            // as GET /login; every received path must start with the prefix.
            out.add(e.method + " " + e.path.substring(prefix.length()));
        }
        return out;
    }
}
