/*
 * Sets profile fields locally and sends them with updateUserDetails, then reads the PUT body
 * recorded on /api/v1/users/_self. A field is then changed locally and getUserProfile is called.
 * The gateway's answer replaces the local fields, so the sent values come back, along with an id
 * tied to the test device.
 */
package in.co.cc.nsdk.managers;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.Collections;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user profile is written locally, sent to the gateway and read back from it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UserManagerTest {

    @Test
    public void profileIsSentAndReadBack() throws Exception {
        TestHost.startApp();
        assertTrue(TestHost.login().startsWith("true"));
        NAZARASDK.User.updateFirstName("Hrithik");
        NAZARASDK.User.updateCity("Mumbai");
        // Extra attributes travel as a nested JSON object in the body, as the check on "car"
        // shows.
        NAZARASDK.User.updateAdditionalParams(new java.util.HashMap<String, String>(Collections.singletonMap("car", "red")));
        final String[] heard = new String[2];
        NAZARASDK.Api.updateUserDetails((success, response) -> heard[0] = success + " " + response);
        TestHost.await(() -> heard[0] != null);
        assertTrue(heard[0], heard[0].startsWith("true"));
        List<StandInServer.Exchange> put = StandInServer.start().received("sdkgateway.example", "/api/v1/users/_self");
        JSONObject sent = new JSONObject(put.get(0).body);
        assertEquals("Hrithik", sent.getString("firstName"));
        assertEquals("red", sent.getJSONObject("additionalAttributes").getString("car"));
        // The user update also carries the device record, not only the user's own fields.
        assertTrue("the device record goes along", sent.getJSONObject("device").has("model"));

        // This change is made only locally and is never sent. Reading back "Hrithik" therefore
        // proves getUserProfile overwrote local data with the gateway's copy.
        NAZARASDK.User.updateFirstName("Changed here");
        NAZARASDK.Api.getUserProfile((success, response) -> heard[1] = success + " " + response);
        TestHost.await(() -> heard[1] != null);
        assertTrue(heard[1], heard[1].startsWith("true"));
        assertEquals("Hrithik", NAZARASDK.User.getFirstName());
        assertEquals("Mumbai", NAZARASDK.User.getCity());
        // The id is "N-" plus TestHost.DEVICE: for a device "abc" it would read "N-abc".
        assertEquals("N-" + TestHost.DEVICE, NAZARASDK.User.getNordedexId());
    }
}
