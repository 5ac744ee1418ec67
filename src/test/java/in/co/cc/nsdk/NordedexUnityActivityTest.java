package in.co.cc.nsdk;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** S2: the host launches NordedexUnityActivity, which passes its lifecycle on to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class NordedexUnityActivityTest {

    /** The activity reaches resumed, its start and stop open and close the analytics session, and its pause and resume reach the ad adapters. */
    @Test
    public void activityLifecycleRunsTheAnalyticsSession() {
        ActivityController<NordedexUnityActivity> controller = Robolectric.buildActivity(NordedexUnityActivity.class).setup();
        assertTrue(controller.get().isResumed());
        assertTrue(FlurryAgent.isSessionActive());
        assertNotNull(NAZARASDK.Util.getSessionID());

        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());

        // AdMob switched on with SDK debug and off again by the config: it logs each pause and resume it hears.
        NAZARASDK.AppConfig.updateParams("{\"ad\":{\"incentive\":[{\"name\":\"admob\",\"enable\":true,\"key\":\"ca-app-pub-1\",\"sdk_debug\":true}]}}");
        NAZARASDK.AppConfig.reflectFromAppConfig();
        NAZARASDK.AppConfig.updateParams("{\"ad\":{\"incentive\":[{\"name\":\"sequential\",\"enable\":true}]}}");
        NAZARASDK.AppConfig.reflectFromAppConfig();
        controller.start().resume().pause().stop().destroy();
        assertEquals("resume and pause", 2, ShadowLog.getLogsForTag("AdMob").stream().filter(l -> l.msg.equals("AdMob not initialised")).count());
    }
}
