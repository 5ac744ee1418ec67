package in.co.cc.nsdk;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** S2: the host launches NordedexUnityActivity, which passes its lifecycle on to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class NordedexUnityActivityTest {

    /** The activity reaches resumed and its start and stop open and close the analytics session. */
    @Test
    public void activityLifecycleRunsTheAnalyticsSession() {
        ActivityController<NordedexUnityActivity> controller = Robolectric.buildActivity(NordedexUnityActivity.class).setup();
        assertTrue(controller.get().isResumed());
        assertTrue(FlurryAgent.isSessionActive());
        assertNotNull(NAZARASDK.Util.getSessionID());

        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());
        controller.destroy();
    }
}
