/*
 * Checks that EvteNia's metrics logger stays null under the app's own config. It must be set only
 * after a login brings the gateway's config and Mediation.init runs again. Once started, the next
 * login's response must be logged as a metric line with status 200, the login URL, a positive byte
 * count and a first-byte time.
 */
package in.co.cc.nsdk.evtenia;

import android.app.Activity;

import com.evtenia.speed.EvteNiaClient;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityActivity;
import in.co.cc.nsdk.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Mediation.init starts EvteNia once a config enables it; then the app's requests are measured. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EvteNiaManagerTest {

    @Test
    public void evteNiaStartsWhenTheConfigEnablesIt() throws Exception {
        TestHost.startApp();
        // The activity is built by Robolectric so Mediation.init has a real game activity to take.
        Activity game = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
        NAZARASDK.Mediation.init(game, null, null);
        assertNull("the app's own config leaves it off", EvteNiaClient.metricsLogger);

        TestHost.login();
        // This login happens before EvteNia starts, so it must leave no metric line.
        assertTrue("nothing is measured before it starts", !ShadowLog.getLogsForTag("EvteNia").toString().contains("metric"));
        NAZARASDK.Mediation.init(game, null, null);
        assertNotNull("the gateway's config turns it on", EvteNiaClient.metricsLogger);
        assertTrue(ShadowLog.getLogsForTag("EvteNia").toString().contains("started for com.nordedex.hrithikracing"));

        // Once started, each gateway response is measured.
        TestHost.login();
        assertTrue(ShadowLog.getLogsForTag("EvteNia").toString(), ShadowLog.getLogsForTag("EvteNia").stream().anyMatch(l -> l.msg.matches(
                "metric 0 200 https://sdkgateway.example/api/v1/auth/login bytes=[1-9]\\d* firstByte=\\d+ms")));
    }
}
