/*
 * Drives NordedexUnityActivity through its lifecycle with Robolectric's ActivityController and
 * checks what reaches the SDK. After setup a Flurry session and an SDK session id exist. A
 * Facebook login result is routed into SocialManager, and stop ends the session. Pause and resume
 * reach the AdMob adapter even after a later config has turned AdMob off. The controller calls
 * follow the order Android would use.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.content.Intent;

import com.flurry.android.FlurryAgent;

import in.co.cc.nsdk.managers.SocialManager;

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
import static org.robolectric.Shadows.shadowOf;

/** The host launches NordedexUnityActivity, which passes its lifecycle and results on to the SDK. */
@RunWith(RobolectricTestRunner.class)
public class NordedexUnityActivityTest {

    /** The activity reaches resumed, its start and stop open and close the analytics session, and its pause and resume reach the ad adapters. */
    @Test
    public void activityLifecycleRunsTheAnalyticsSession() {
        // setup runs create, start, postCreate, resume and visible, so the session is already open
        // when the asserts run.
        ActivityController<NordedexUnityActivity> controller = Robolectric.buildActivity(NordedexUnityActivity.class).setup();
        assertTrue(controller.get().isResumed());
        assertTrue(FlurryAgent.isSessionActive());
        assertNotNull(NAZARASDK.Util.getSessionID());

        // The Facebook login's result reaches the SDK through the activity.
        Intent login = new Intent("facebook.login");
        // Starting for a result with request code 2015 records the request in the shadow, so
        // receiveResult can deliver the result to onActivityResult with that same code.
        controller.get().startActivityForResult(login, 2015);
        shadowOf(controller.get()).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("fb_access_token", "fb-token-1"));
        assertEquals("fb-token-1", SocialManager.getInstance(controller.get()).getmSocialAccessToken());

        // Pause comes before stop to keep Android's order; stop is what ends the Flurry session.
        controller.pause().stop();
        assertFalse(FlurryAgent.isSessionActive());

        // AdMob switched on with SDK debug and off again by the config: it logs each pause and resume it hears.
        NAZARASDK.AppConfig.updateParams("{\"ad\":{\"incentive\":[{\"name\":\"admob\",\"enable\":true,\"key\":\"ca-app-pub-1\",\"sdk_debug\":true}]}}");
        NAZARASDK.AppConfig.reflectFromAppConfig();
        NAZARASDK.AppConfig.updateParams("{\"ad\":{\"incentive\":[{\"name\":\"sequential\",\"enable\":true}]}}");
        NAZARASDK.AppConfig.reflectFromAppConfig();
        controller.start().resume().pause().stop().destroy();
        // Only resume and pause log this message, once each; start, stop and destroy add none,
        // which gives 2.
        assertEquals("resume and pause", 2, ShadowLog.getLogsForTag("AdMob").stream().filter(l -> l.msg.equals("AdMob not initialised")).count());
    }
}
