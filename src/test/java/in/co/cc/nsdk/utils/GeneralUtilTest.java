/*
 * Tests GeneralUtil through NAZARASDK.Util in one test: askPermission on the host activity with
 * the default list and with a given list, and the result passed to the callback. It also covers
 * the session counter that each ask moves, then the online and subscription checks. Unlike the
 * other tests, it does not use TestHost or lazy loading, and it takes the Robolectric application
 * directly.
 */
package in.co.cc.nsdk.utils;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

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

/** A permission request (default or given list) and its result, granted or denied, from the host activity; the session counter, connectivity and subscription checks. */
@RunWith(RobolectricTestRunner.class)
public class GeneralUtilTest {

    @Test
    public void permissionIsAskedAndItsResultPassedOn() {
        Application app = RuntimeEnvironment.getApplication();
        NordedexUnityActivity game = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
        // The counter is read first so the later check is relative: two asks must add 4.
        int sessions = NAZARASDK.Util.getLifeTimeSessionNumber();
        final List<Boolean> heard = new ArrayList<Boolean>();
        NAZARASDK.Util.askPermission(game, granted -> heard.add(granted));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // The SDK asks with code 125, and the result call below passes the same code back.
        assertEquals(125, asked.requestCode);
        assertEquals(Arrays.asList(GeneralUtil.permissions), Arrays.asList(asked.requestedPermissions));
        // Nothing is heard until the result arrives.
        assertTrue(heard.isEmpty());
        // Granting in the shadow application first lets the second ask find every permission held.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every entry reads as
        // granted.
        game.onRequestPermissionsResult(125, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Asked again with everything granted, the answer comes at once.
        NAZARASDK.Util.askPermission(game, granted -> heard.add(granted));
        // There are two trues: the relayed result, then the second ask answering at once without a
        // new request.
        assertEquals(Arrays.asList(true, true), heard);
        assertEquals("each ask counts two sessions", sessions + 4, NAZARASDK.Util.getLifeTimeSessionNumber());

        // A given list is what is asked for, and a result with one denial is heard as false.
        String[] two = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
        // A fresh activity makes getLastRequestedPermission reflect only this request.
        NordedexUnityActivity next = Robolectric.buildActivity(NordedexUnityActivity.class).setup().get();
        NAZARASDK.Util.askPermission(next, granted -> heard.add(granted), two);
        assertEquals(Arrays.asList(two), Arrays.asList(shadowOf(next).getLastRequestedPermission().requestedPermissions));
        // One denied entry among the results makes the callback get false.
        next.onRequestPermissionsResult(125, two, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(true, true, false), heard);

        assertTrue(NAZARASDK.Util.isOnline());
        // checkAppSubscription is false until a CSI referrer is saved, and true after this one
        // with utm_source kidsworldgoogle.
        assertTrue(!NAZARASDK.Util.checkAppSubscription());
        ManageInstallReceiver.saveCSIReferrer(app, "utm_source=kidsworldgoogle&utm_medium=app");
        assertTrue(NAZARASDK.Util.checkAppSubscription());
    }
}
