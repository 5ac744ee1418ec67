/*
 * Checks that analytics events go to Flurry and TreasureData according to the app config's
 * analytics entries, observed through the log tag each one writes under. The config is replaced
 * twice with updateParams followed by reflectFromAppConfig. The first replacement has TreasureData
 * alone with game events off. The second is a list that starts with a nameless entry, after which
 * Flurry must still be set up.
 */
package in.co.cc.nsdk.analytics;

import in.co.cc.nsdk.NAZARASDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events reach Flurry and TreasureData as the app config's analytics flags say. */
@RunWith(RobolectricTestRunner.class)
public class NordedexAnalyticsTest {

    @Test
    public void eventsFollowTheEnabledFlags() {
        // The app's own config: Flurry and TreasureData on, game and SDK events both on.
        log("race_won");
        // TreasureData event names are prefixed with the configured database: hrithikracing here,
        // hr2 after the first replacement.
        String td = ShadowLog.getLogsForTag("TreasureData").toString();
        assertTrue(td, td.contains("hrithikracing.race_won {") && td.contains("hrithikracing.score_post {"));
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("event race_won {lap=3}"));

        // A config with TreasureData alone and its game events off.
        NAZARASDK.AppConfig.updateParams("{\"analytics\":[{\"name\":\"TREASUREDATA\",\"enable\":true,\"databaseName\":\"hr2\","
                + "\"tableName\":\"game_events\",\"key\":\"k2\",\"nsdk_events\":true,\"game_events\":false}]}");
        // reflectFromAppConfig is called after each updateParams so the new entries take effect
        // before logging.
        NAZARASDK.AppConfig.reflectFromAppConfig();
        // Logs are cleared so the checks see only this round.
        ShadowLog.clear();
        log("race_lost");
        td = ShadowLog.getLogsForTag("TreasureData").toString();
        // With game_events false, race_lost must not reach TreasureData while score_post still
        // does, now under hr2.
        assertTrue(td, !td.contains("race_lost") && td.contains("hr2.score_post {"));
        assertTrue(!ShadowLog.getLogsForTag("FlurryAgent").toString().contains("race_lost"));
        // This config has no Flurry entry, so checkEnabled reports false.
        assertEquals(false, NAZARASDK.Analytics.checkEnabled("FLURRY"));

        // An entry without a name is passed over, and TreasureData's closed gate leaves Flurry after it.
        NAZARASDK.AppConfig.updateParams("{\"analytics\":[{\"enable\":true,\"key\":\"k0\"},{\"name\":\"TREASUREDATA\",\"enable\":true,"
                + "\"databaseName\":\"hr3\",\"tableName\":\"game_events\",\"key\":\"k3\",\"game_events\":false},"
                + "{\"name\":\"FLURRY\",\"enable\":true,\"key\":\"k4\"}]}");
        NAZARASDK.AppConfig.reflectFromAppConfig();
        // The manager is called directly. Logs were not cleared again, but Flurry was off in the
        // previous round, so a pit_stop entry can only come from this config.
        NAZARASDK.Analytics.getManager().logEvent("pit_stop", new HashMap<String, String>(Collections.singletonMap("lap", "4")), "");
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString().contains("event pit_stop {lap=4}"));
    }

    /**
     * Logs one game event to both services with lap 3 and score_post to TreasureData, then calls
     * uploadEventsTD before the logs are read.
     */
    private static void log(String gameEvent) {
        NAZARASDK.Analytics.FlurryLogEvent(gameEvent, Collections.singletonMap("lap", "3"));
        NAZARASDK.Analytics.TDLogEvent(gameEvent, new HashMap<String, String>(Collections.singletonMap("lap", "3")));
        NAZARASDK.Analytics.TDLogEvent("score_post", new HashMap<String, String>(Collections.singletonMap("score", "1200")));
        NAZARASDK.Analytics.TreasureData.uploadEventsTD();
    }
}
