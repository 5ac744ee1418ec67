/*
 * Runs three failing calls in order in one test, noting each callback as "success response" in
 * heard, so the list's length proves each failure arrives once. A base URL under /api/v0 makes
 * init hit an unrouted path. Forged tokens after a real login make the refresh fail. Clearing the
 * params makes init fail before any request. The URL must be put back to /api/v1 before login, and
 * the sent count must be read before the clear.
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

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Login failures: each reaches the caller once, and a call without the app secret is not sent. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LoginFailureTest {

    @Test
    public void failuresReachTheCallerOnce() throws Exception {
        Application app = TestHost.startApp();
        final List<String> heard = new ArrayList<String>();
        // A path the gateway does not serve: 404 with a body that has no "code", so no create and one failure.
        NAZARASDK.URL.changeBaseURL("https://sdkgateway.example/api/v0");
        NAZARASDK.Api.apiInit((success, response) -> heard.add(success + " " + response));
        // await returns at the first entry; the size check after it is what catches a second
        // delivery of the same failure.
        TestHost.await(() -> !heard.isEmpty());
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("false {\"error\":\"no route"));

        // Logged in, but the gateway knows neither token: the refresh is refused and the caller hears it.
        NAZARASDK.URL.changeBaseURL("https://sdkgateway.example/api/v1");
        assertTrue(TestHost.login().startsWith("true"));
        // Both tokens are overwritten after login, so the next authorised call carries tokens the
        // gateway never issued. The expected text names the refresh token as the one rejected.
        PreferenceUtils.saveAccessToken(app, "at-expired");
        PreferenceUtils.saveRefreshToken(app, "rt-forged");
        NAZARASDK.Api.getAppAttributes((success, response) -> heard.add(success + " " + response));
        TestHost.await(() -> heard.size() > 1);
        assertTrue(heard.get(1), heard.get(1).startsWith("false") && heard.get(1).contains("refresh token unknown"));

        // The app secret cleared: login is refused at once and nothing is sent.
        int sent = StandInServer.start().received().size();
        NAZARASDK.clearAllParams();
        NAZARASDK.Api.apiInit((success, response) -> heard.add(success + " " + response));
        // There is no await here: the PARAM_ERROR answer must already be in heard, at index 2,
        // when apiInit returns.
        assertEquals("false PARAM_ERROR", heard.get(2));
        // Comparing the server's total before and after proves no request left for any host.
        assertEquals(sent, StandInServer.start().received().size());
    }
}
