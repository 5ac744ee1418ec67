/*
 * Checks config before and after login. startApp leaves the app's initial config with placeholder
 * values, and login saves the gateway's config over it. The leaderboard, game config, EvteNia and
 * MCC/MNC getters then reflect the new config.
 */
package in.co.cc.nsdk.utils;

import android.app.Application;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;
import in.co.cc.nsdk.evtenia.EvteNiaManager;
import in.co.cc.nsdk.managers.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's initial config is saved; the one login hands out is saved over it and reflected. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppConfigUtilTest {

    @Test
    public void gatewayConfigIsSavedAndReflected() throws Exception {
        Application app = TestHost.startApp();
        assertTrue(NAZARASDK.AppConfig.getAppConfigString().contains("\"sender_id\":\"YOUR_GCM_SENDER_ID\""));
        // GOOGLE_APP_ID in getAllParams follows the saved config's sender_id, both before and
        // after login.
        assertEquals("YOUR_GCM_SENDER_ID", NAZARASDK.getAllParams().get("GOOGLE_APP_ID"));
        // With no game config yet, the string getter gives "{}" and a leaderboard lookup gives
        // null.
        assertEquals("{}", NAZARASDK.AppConfig.getGameConfigString());
        assertNull(NAZARASDK.AppConfig.getLeaderboradID("race"));

        TestHost.login();
        assertEquals("418813190212", NAZARASDK.getAllParams().get("GOOGLE_APP_ID"));
        assertEquals("CgkI-race-board", NAZARASDK.AppConfig.getLeaderboradID("race"));
        assertEquals("Fastest laps", NAZARASDK.AppConfig.getLeaderboradTitle("race"));
        // getGameConfig returns the gateway's game object as compact JSON text, keys in the order
        // shown.
        assertEquals("{\"laps\":3,\"boost\":1.5,\"tracks\":[\"city\",\"desert\"]}", NAZARASDK.AppConfig.getGameConfig());
        assertTrue(EvteNiaManager.getInstance().isEnable());
        // After login, SPManager holds the MCC/MNC value as one pipe-separated string.
        assertEquals("404-45|IN|Airtel|54321|RACE ON OFF", SPManager.getInstance(app).getMCCMNC());
    }
}
