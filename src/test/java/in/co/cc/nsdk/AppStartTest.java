/*
 * Verifies that starting the manifest's Application, NordedexUnityApplication, runs the SDK's
 * whole start: the app secret in the params, the device id stored, analytics and ad mediation set
 * from the bundled config, the app version and the base URL. LazyApplication delays creating the
 * Application until getApplication is called. That lets the test first assert the state before the
 * start and seed ANDROID_ID.
 */
package in.co.cc.nsdk;

import android.provider.Settings;

import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The host starts the Application from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** onCreate runs NAZARASDK.init to the end with the app's resources and initial config. */
    @Test
    @LazyApplication(LazyLoad.ON)
    public void applicationInitialisesTheSdk() {
        // A call before the app has started is dropped: the SDK is not initialised yet.
        assertNull(NAZARASDK.App.getAppVersion());
        // The device's id, which Robolectric leaves unset, is there before the app starts.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        // The app is created at this call and its onCreate runs, so every assert below sees the
        // SDK after its start; the cast fails if the manifest names another Application class.
        NordedexUnityApplication app = (NordedexUnityApplication) RuntimeEnvironment.getApplication();

        assertEquals("hrithikracing-app-secret", NAZARASDK.getAllParams().get("x-nordedex-app-secret-key"));
        assertEquals("device id stored", "a1b2c3d4e5f60708", PreferenceUtils.getAppId(app));
        assertTrue("analytics reflected from the config", NAZARASDK.Analytics.isEnabled());
        assertTrue("ad config reflected", MediationManager.getInstance().isSequential());
        // get(1) reads the second analytics entry, so the config must list at least two.
        assertTrue("game events as the resource says", NAZARASDK.AppConfig.getAppConfig().analytics.get(1).game_events);
        assertEquals("xyz", NAZARASDK.AppConfig.getAppConfig().evtenia.key);
        assertEquals("1.00", NAZARASDK.App.getAppVersion());
        assertEquals("https://sdkgateway.example/api/v1", NetworkConstants.BASE_URL);
    }
}
