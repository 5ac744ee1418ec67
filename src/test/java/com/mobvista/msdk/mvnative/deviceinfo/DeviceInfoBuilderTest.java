/*
 * Checks that DeviceInfoBuilder's output, a query string of key=value pairs, carries the package,
 * version and screen size of the Robolectric device, and that it has a dvi field only once
 * SettingManager holds a Setting for the app id. ANDROID_ID is seeded and SdkController
 * initialised before any build. parse turns each output into a map so fields can be checked by
 * key.
 */
package com.mobvista.msdk.mvnative.deviceinfo;

import android.app.Application;
import android.provider.Settings;
import android.util.Base64;

import com.mobvista.msdk.base.controller.SdkController;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The MobVista request params come from the device, and "dvi" follows the app's switches. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBuilderTest {

    /**
     * Splits on & and then at the first = of each pair, and URL-decodes the value as UTF-8. A
     * later duplicate key replaces an earlier one. A pair with no = gives eq of -1 and substring
     * throws, so every pair must hold an =. For a=1&b=x%2Fy the map is {a=1, b=x/y}.
     */
    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> out = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    @Test
    public void fillsDeviceFieldsAndDviBySwitches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        SdkController.getInstance().init(app, "app-42");

        // This first build runs before any Setting is saved, so it shows the output for an app
        // with no switches at all.
        Map<String, String> plain = parse(new DeviceInfoBuilder(app).build().toString());
        assertEquals("com.nordedex.hrithikracing", plain.get("package_name"));
        assertEquals("1.00", plain.get("app_version_name"));
        assertEquals("1", plain.get("app_version_code"));
        assertTrue(plain.get("screen_size").matches("\\d+x\\d+"));
        assertFalse("no setting for the app: no dvi", plain.containsKey("dvi"));

        // The Setting is saved under the same id passed to init, and a new builder is made so the
        // build sees it.
        SettingManager.getInstance().saveSetting("app-42", new Setting(0, 1, 1));
        Map<String, String> withDvi = parse(new DeviceInfoBuilder(app).build().toString());
        // dvi holds Base64 of UTF-8 JSON, so both layers are undone before the keys are checked;
        // android_id must match the value put into Settings.Secure at the start.
        JSONObject dvi = new JSONObject(new String(Base64.decode(withDvi.get("dvi"), Base64.DEFAULT), "UTF-8"));
        assertEquals("a1b2c3", dvi.getString("android_id"));
        assertFalse("imei/mac switch off", dvi.has("imei"));
        assertFalse("location switch on but no fix", dvi.has("lat"));
    }
}
