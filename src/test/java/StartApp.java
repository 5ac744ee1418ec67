/*
 * Robolectric test that boots the app's launcher activity, runs API init and then mediation init
 * against a local test server, and prints the SDK state and every request the server received. The
 * init result is handed back through a one-element array and polled while the main looper is
 * idled. Mediation callbacks are printed by a single dynamic proxy. The server must be up before
 * the activity is created, and apiInit must answer before the state is read.
 */
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityActivity;
import in.co.cc.nsdk.ad.mediation.InterstitialCallback;
import in.co.cc.nsdk.ad.mediation.VideoCallback;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.network.observers.InitApiObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;

import standin.StandInServer;

/**
 * The start: the host starts the app as Android would and the game makes its start calls, against
 * the stand-in server. Run with {@code mvn -q test -Dtest=StartApp}; it prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @LazyApplication(LazyLoad.ON)
    public void start() throws Exception {
        // Started before the activity, so requests sent during setup already reach it.
        StandInServer server = StandInServer.start();
        // A fixed ANDROID_ID keeps the device id printed below the same across runs.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a7c00e1d2b3f4a6");
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the manifest, so the test starts whichever activity
        // the app declares as its launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives create, start and resume, as Android does on launch.
        NordedexUnityActivity activity = Robolectric.buildActivity(NordedexUnityActivity.class, launch).setup().get();
        say("application " + app.getClass().getName() + ", launched " + launch.getComponent().getClassName());
        // The Application names sdkgateway.example, which the hosts file points here; another host would be repointed:
        if (!NetworkConstants.BASE_URL.contains("sdkgateway.example")) NAZARASDK.URL.changeBaseURL("https://sdkgateway.example/api/v1");
        say("base URL " + NetworkConstants.BASE_URL + ", device id " + NAZARASDK.Util.getUserId());

        // One-element array, so the anonymous observer can write its result back to this method;
        // null means no answer yet.
        final String[] init = new String[1];
        NAZARASDK.Api.apiInit(new InitApiObserver() {
            @Override
            public void onApiInit(boolean success, String response) {
                init[0] = success + " " + response;
            }
        });
        // Waits up to 300 rounds of 20 ms, about 6 seconds, idling the main looper each round so
        // callbacks posted to it actually run.
        for (int i = 0; i < 300 && init[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One proxy implements both callback interfaces and prints every event with its first
        // argument; returning null works because all their methods are void.
        Object printer = Proxy.newProxyInstance(StartApp.class.getClassLoader(),
                new Class<?>[]{VideoCallback.class, InterstitialCallback.class},
                (proxy, method, args) -> say(method.getDeclaringClass().getSimpleName() + "." + method.getName() + " " + args[0]));
        NAZARASDK.Mediation.init(activity, (VideoCallback) printer, (InterstitialCallback) printer);
        // Runs whatever Mediation.init posted to the main thread before the state below is read.
        ShadowLooper.idleMainLooper();

        say("Api.apiInit -> " + init[0]);
        say("API inited " + NAZARASDK.Util.isApiInited() + ", analytics on " + NAZARASDK.Analytics.isEnabled()
                + ", game config " + NAZARASDK.AppConfig.getGameConfigString());
        say("Mediation.init: EvteNia started " + (com.evtenia.speed.EvteNiaClient.metricsLogger != null)
                + ", video available " + NAZARASDK.Mediation.isVideoAvailable() + ", ad ready " + NAZARASDK.Mediation.isAdReady());
        for (StandInServer.Exchange ex : server.received()) {
            say("server got " + ex);
        }
    }

    /**
     * Returns Object so it can serve directly as the proxy handler's result.
     */
    private static Object say(String line) {
        System.out.println("[start] " + line);
        return null;
    }
}
