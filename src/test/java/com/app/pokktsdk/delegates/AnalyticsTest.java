/*
 * Checks that, for each analytics type in turn, caching an ad makes the selected library log the
 * download-completed event. Each library's output is found by reading Robolectric's captured log
 * under that library's tag. Because the event list and the logs keep growing throughout the test,
 * every wait compares a count taken before the action with the count after it. A final step checks
 * that the offerwall availability check also sends a MixPanel event.
 */
package com.app.pokktsdk.delegates;

import android.app.Application;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinRun;
import com.app.pokktsdk.enums.AnalyticsType;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import static com.app.pokktsdk.TellalinRun.await;
import static org.junit.Assert.assertTrue;

/** The SDK's ad events go to the analytics library the game's config selects. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** The log lines written under the tag. */
    private static String logged(String tag) {
        // Joins every captured message for the tag, one per line, in the order they were logged.
        // Messages from earlier steps stay in the result.
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.msg).append('\n');
        }
        return out.toString();
    }

    @Test
    public void adEventsReachTheSelectedLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        // Debug is on, so the SDK's own tag also carries the analytics delegates' log lines.
        TellalinManager.setDebug(app, true);
        // The game's activity runs a Flurry session.
        FlurryAgent.onStartSession(app, "HRITHIKRACING_FLURRY_KEY");
        TellalinConfig config = TellalinRun.config();
        config.setGoogleAnalyticsID("UA-4242-1");
        config.setMixPanelProjectToken("hrithik-mixpanel-token");
        config.setFlurryApplicationKey("HRITHIKRACING_FLURRY_KEY");
        // Each pair holds an AnalyticsType constant name and the log tag under which that
        // library's output is expected.
        String[][] libraries = {{"GOOGLE_ANALYTICS", "GoogleAnalytics"}, {"MIXPANEL", "[TELLALIN-LOG]"}, {"FLURRY", "FlurryAgent"}, {"FABRIC", "Answers"}};
        for (final String[] library : libraries) {
            config.setSelectedAnalyticsType(AnalyticsType.valueOf(library[0]));
            TellalinManager.updateTellalinConfig(config);
            // Taken before caching, so the wait below needs one new cached event on top of those
            // from earlier loop iterations.
            int cached = Collections.frequency(TellalinRun.events, "cached menu 20.0");
            TellalinManager.cacheAd(app, new AdConfig("menu", true));
            await(() -> Collections.frequency(TellalinRun.events, "cached menu 20.0") > cached);
            // The type name is the assertion message, so a failure shows which library missed the
            // event.
            assertTrue(library[0], logged(library[1]).contains("Ad download completed RACING_PARTNER"));
        }
        // The offerwall check's event has no parameters.
        config.setSelectedAnalyticsType(AnalyticsType.MIXPANEL);
        TellalinManager.updateTellalinConfig(config);
        String mixpanel = "==ANALYTICS== MixPanelAnalyticsDelegate event sent";
        // Splitting with limit -1 keeps trailing empty strings, so the length is always the number
        // of occurrences plus one. For example, a text ending in one occurrence splits into 2
        // parts, where the default limit would give 1.
        int sent = logged("[TELLALIN-LOG]").split(mixpanel, -1).length;
        TellalinManager.checkCampaignAvailable(app, config);
        await(() -> logged("[TELLALIN-LOG]").split(mixpanel, -1).length > sent);
        // These checks run after the loop, relying on the logs left by the earlier iterations.
        assertTrue(logged("GoogleAnalytics").contains("&tid=UA-4242-1"));
        assertTrue(logged("[TELLALIN-LOG]").contains("==ANALYTICS== MixPanelAnalyticsDelegate event sent"));
        assertTrue(logged("FlurryAgent").contains("event TellalinSDK = Ad download completed RACING_PARTNER _log event {"));
    }
}
