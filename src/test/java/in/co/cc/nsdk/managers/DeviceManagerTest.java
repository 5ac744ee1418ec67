/*
 * Exercises the Device API in one test. The record is built from android.os.Build fields, extra
 * attributes are merged into its JSON, and the device object travels in the body of the users call
 * that login makes. Clearing then drops the attributes.
 */
package in.co.cc.nsdk.managers;

import android.os.Build;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Collections;
import java.util.HashMap;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device record is built from the device, kept with its attributes (until cleared) and sent when the device is created. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DeviceManagerTest {

    @Test
    public void deviceRecordIsKeptAndSent() throws Exception {
        TestHost.startApp();
        // Expected values come from Build itself, not fixed strings, so they follow whatever
        // device Robolectric emulates.
        assertEquals(Build.MODEL, NAZARASDK.Device.getModel());
        assertEquals(Build.MANUFACTURER, NAZARASDK.Device.getManufacturer());
        NAZARASDK.Device.updateAdditionalParams(new HashMap<String, String>(Collections.singletonMap("ram", "4GB")));
        assertTrue(NAZARASDK.Device.getAdditionalAttributes().contains("\"ram\":\"4GB\""));
        // brand was never passed in, so its presence shows the SDK adds Build fields of its own to
        // the attributes string. The check ends at the value's start, so any text after it is
        // ignored.
        assertTrue(NAZARASDK.Device.getAdditionalAttributes().contains("\"brand\":\"" + Build.BRAND));

        TestHost.login();
        // The first exchange on /api/v1/users is read as the one login makes. Its body nests the
        // device under "device" and carries the attributes as a JSON object, not a string.
        JSONObject device = new JSONObject(StandInServer.start().received("sdkgateway.example", "/api/v1/users").get(0).body)
                .getJSONObject("device");
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("4GB", device.getJSONObject("additionalAttributes").getString("ram"));

        // After the clear, getAdditionalAttributes gives null rather than an empty object, so a
        // caller must check for null.
        NAZARASDK.Device.clearAdditionalParam();
        assertNull("no attributes after a clear", NAZARASDK.Device.getAdditionalAttributes());
    }
}
