/*
 * Exercises the Fyber offer wall through FyberOfferWallManager: enable, init with a callback,
 * cache, then show. Callbacks are recorded into run.events as text entries. The wall opens as an
 * activity started for a result, and that result returning to the host activity produces the
 * gratified callback. An app id with no offers ends in an error, and a callback that calls
 * showVideo from onFyberOWReady opens the wall for the offers just received.
 */
package in.co.cc.nsdk.ad.fyber;

import android.app.Activity;

import com.fyber.requesters.OfferWallRequester;

import in.co.cc.nsdk.ad.AdRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Fyber offer wall is requested, opened and gratified when its result reaches the host; no offers is an error. */
@RunWith(RobolectricTestRunner.class)
public class FyberOfferWallManagerTest {

    @Test
    public void offerWallIsRequestedShownAndGratified() throws Exception {
        AdRun run = new AdRun().start();
        FyberOfferWallManager fyber = FyberOfferWallManager.getInstance();
        // Sets the app id and security token that init uses; the later steps call enable again to
        // change the app id before init.
        fyber.enable("fyber-app", "security-token", false, false);
        fyber.setPriorities(0);
        assertTrue(fyber.init(run.activity, run.recorder(FyberOfferWallCallback.class)));
        fyber.cacheVideo();
        // One second of looper time lets the offer request complete.
        AdRun.idle(1);
        assertTrue(fyber.isVideoAvailable());
        // Clears the setup callbacks so the next assertion begins at the show.
        run.events.clear();

        fyber.showVideo();
        ShadowActivity.IntentForResult wall = shadowOf(run.activity).getNextStartedActivityForResult();
        assertEquals(OfferWallRequester.ACTION_OFFER_WALL, wall.intent.getAction());
        // The wall's result comes back to the host activity, which hands it on.
        shadowOf(run.activity).receiveResult(wall.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("onFyberOWShow FyberOW/ShowVideo", "onFyberOWFinish FyberOW/Gratified"),
                run.events.subList(0, 2));

        run.events.clear();
        // This app id gets no offers, so caching yields a request followed by an error and nothing
        // becomes available.
        fyber.enable("nofill-app", "security-token", false, false);
        assertTrue(fyber.init(run.activity, run.recorder(FyberOfferWallCallback.class)));
        fyber.cacheVideo();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onFyberOWRequestSend FyberOW/Requested", "onFyberOWError FyberOW/Fail to Load"),
                run.events);
        assertFalse(fyber.isVideoAvailable());

        // A host that opens the wall as soon as it is ready opens the offers just received.
        FyberOfferWallCallback recorded = run.recorder(FyberOfferWallCallback.class);
        fyber.enable("fyber-app", "security-token", false, false);
        assertTrue(fyber.init(run.activity, (FyberOfferWallCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FyberOfferWallCallback.class}, (p, m, a) -> {
                    // Forwards each callback to the recorder first, then opens the wall from
                    // inside the ready callback.
                    Object result = m.invoke(recorded, a);
                    if (m.getName().equals("onFyberOWReady")) {
                        fyber.showVideo();
                    }
                    return result;
                })));
        fyber.cacheVideo();
        AdRun.idle(1);
        // The started wall carries the app id of the offers just received.
        assertEquals("fyber-app", shadowOf(run.activity).getNextStartedActivityForResult().intent.getStringExtra("app_id"));
    }
}
