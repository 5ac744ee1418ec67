/*
 * Exercises NAZARASDK's static helpers in one run. Params added before init survive init and sit
 * beside the app secret. clearAllParams empties them and the stored secret, and the clearing
 * message is expected only at log level 4. Resources resolve by name, and changeBaseURL ignores an
 * empty string.
 */
package in.co.cc.nsdk;

import android.app.Application;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Params kept across starts and cleared, the log level, resources by name and the base URL. */
@RunWith(RobolectricTestRunner.class)
public class NAZARASDKTest {

    @Test
    public void paramsLoggerResourcesAndBaseUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // singletonMap is immutable, so its entry is copied into a HashMap before it goes to
        // addParams.
        NAZARASDK.addParams(new HashMap<String, String>(Collections.singletonMap("name", "Hrithik Racing")));
        NAZARASDK.init(app, new HashMap<String, String>());
        assertEquals("kept for the next start", "Hrithik Racing", NAZARASDK.getAllParams().get("name"));
        assertEquals("hrithikracing-app-secret", NAZARASDK.getAllParams().get("x-nordedex-app-secret-key"));

        // At level 0 this first clear must write no log line, so the count of 1 below can only
        // come from the second clear.
        NAZARASDK.Logger.setLogLevel(0);
        NAZARASDK.clearAllParams();
        assertTrue(NAZARASDK.getAllParams().isEmpty());
        assertNull(PreferenceUtils.getNordedexSecret(app));
        NAZARASDK.Logger.setLogLevel(4);
        NAZARASDK.clearAllParams();
        // ShadowLog keeps every log line of the test, so both clears are counted here; exactly one
        // match means the clear at level 0 logged nothing.
        assertEquals("only the debug level logs the clearing", 1,
                ShadowLog.getLogs().stream().filter(l -> l.msg.equals("All parameters have been cleared")).count());

        // The SDK's lookup must give the same id as a lookup by name in the app's own package.
        assertEquals(app.getResources().getIdentifier("app_secret", "string", app.getPackageName()),
                NAZARASDK.Resource.getApplicationResourceId("app_secret", "string"));
        // System names are resolved against the framework, so the result must equal the android.R
        // constant.
        assertEquals(android.R.drawable.btn_star_big_on, NAZARASDK.Resource.getSystemResourceId("btn_star_big_on", "drawable"));
        // The empty call comes first, so the base URL set at start is still expected after it; the
        // later change then holds for the rest of the process.
        NAZARASDK.URL.changeBaseURL("");
        assertEquals("an empty URL is ignored", "https://sdkgateway.example/api/v1", NetworkConstants.BASE_URL);
        NAZARASDK.URL.changeBaseURL("https://sdkgateway.example/api/v2");
        assertEquals("https://sdkgateway.example/api/v2", NetworkConstants.BASE_URL);
    }
}
