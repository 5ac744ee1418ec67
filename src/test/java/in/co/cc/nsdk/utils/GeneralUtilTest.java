package in.co.cc.nsdk.utils;

import android.app.Application;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.NordedexUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C13: a permission request and its result from the host activity; the session counter, connectivity and subscription checks. */
@RunWith(RobolectricTestRunner.class)
public class GeneralUtilTest {

    @Test
    public void permissionIsAskedAndItsResultPassedOn() {
        Application app = RuntimeEnvironment.getApplication();
        NordedexUnityActivity game = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
        int sessions = NAZARASDK.Util.getLifeTimeSessionNumber();
        final List<Boolean> heard = new ArrayList<Boolean>();
        NAZARASDK.Util.askPermission(game, granted -> heard.add(granted));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(125, asked.requestCode);
        assertEquals(Arrays.asList(GeneralUtil.permissions), Arrays.asList(asked.requestedPermissions));
        assertTrue(heard.isEmpty());
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        game.onRequestPermissionsResult(125, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Asked again with everything granted, the answer comes at once.
        NAZARASDK.Util.askPermission(game, granted -> heard.add(granted));
        assertEquals(Arrays.asList(true, true), heard);
        assertEquals("each ask counts two sessions", sessions + 4, NAZARASDK.Util.getLifeTimeSessionNumber());

        assertTrue(NAZARASDK.Util.isOnline());
        assertTrue(!NAZARASDK.Util.checkAppSubscription());
        ManageInstallReceiver.saveCSIReferrer(app, "utm_source=kidsworldgoogle&utm_medium=app");
        assertTrue(NAZARASDK.Util.checkAppSubscription());
    }
}
