/*
 * Logs a new device into the gateway and checks the call sequence: the first login fails as
 * unknown, the user is created and the login repeats. The saved access and refresh tokens must
 * then appear in the init response. The access token is then replaced with an expired value, and
 * getUserProfile must still succeed after a 401, a token refresh and a resend carrying the new
 * token.
 */
package in.co.cc.nsdk.managers;

import android.app.Application;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Arrays;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A new device is created and logged in, its tokens kept; a call with an expired token refreshes them and is resent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ApiManagerTest {

    @Test
    public void newDeviceIsCreatedLoggedInAndItsTokensRefreshed() throws Exception {
        Application app = TestHost.startApp();
        String init = TestHost.login();
        assertTrue(init, init.startsWith("true {\"token\""));
        assertEquals("the unknown device got 404 and was created", Arrays.asList("POST auth/login", "POST users", "POST auth/login"),
                TestHost.calls("sdkgateway.example", "/api/v1/"));
        String refresh = PreferenceUtils.getRefreshToken(app);
        assertTrue(NAZARASDK.Util.isApiInited());
        // Both saved tokens must appear in the init response, so what PreferenceUtils keeps
        // matches what the gateway returned.
        assertTrue(init.contains(PreferenceUtils.getAccessToken(app)) && init.contains(refresh));

        // The gateway no longer knows the access token: the call gets 401, the tokens are refreshed and the call resent.
        PreferenceUtils.saveAccessToken(app, "at-expired");
        final String[] user = new String[1];
        // The callback writes into a one-element array because a lambda can capture only
        // effectively final locals.
        NAZARASDK.Api.getUserProfile((success, response) -> user[0] = success + " " + response);
        TestHost.await(() -> user[0] != null);
        assertTrue(user[0], user[0].startsWith("true") && user[0].contains("\"nordedexId\":\"N-" + TestHost.DEVICE));
        // Volley retries a 401 once before reporting it.
        assertEquals(Arrays.asList("GET users/_self", "GET users/_self", "POST auth/token", "GET users/_self"),
                TestHost.calls("sdkgateway.example", "/api/v1/").subList(3, 7));
        // Index 6 counts the exchanges of every host, so it is the resent GET only as long as
        // every received call is one of these gateway calls.
        StandInServer.Exchange resent = StandInServer.start().received().get(6);
        // The resend carries Basic plus the access token saved by the refresh, not at-expired.
        assertEquals("Basic " + PreferenceUtils.getAccessToken(app), resent.header("Authorization"));
        // The refresh also replaces the refresh token.
        assertTrue(!refresh.equals(PreferenceUtils.getRefreshToken(app)));
    }
}
