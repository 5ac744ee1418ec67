/*
 * Walks the app attributes through the gateway. The name and additional params are set locally,
 * and updateAppAttributes sends them to apps/_self. A fresh AppManager shows the saved name
 * survives, and getAppAttributes replaces a local-only change with the gateway's copy. After
 * deleteAppAttributes, a fetch fails. Every callback appends to one list and each step waits on
 * its size, so the final string records each result in order.
 */
package in.co.cc.nsdk.managers;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The app's attributes are written locally, sent, read back and deleted on the gateway. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class AppManagerTest {

    @Test
    public void attributesAreSentReadBackAndDeleted() throws Exception {
        TestHost.startApp();
        TestHost.login();
        NAZARASDK.App.updateAppName("Hrithik Racing");
        NAZARASDK.App.updateAdditionalParams(new HashMap<String, String>(Collections.singletonMap("season", "2")));
        final List<String> heard = new ArrayList<String>();
        NAZARASDK.Api.updateAppAttributes((success, response) -> heard.add("updated " + success));
        TestHost.await(() -> heard.size() == 1);
        JSONObject sent = new JSONObject(StandInServer.start().received("sdkgateway.example", "/api/v1/apps/_self").get(0).body);
        // The version 1.00 is sent although this run never sets it.
        assertEquals("1.00", sent.getString("version"));
        assertEquals("2", sent.getJSONObject("additionalAttributes").getString("season"));
        // After a restart the saved app is restored before it is read or updated.
        AppManager restarted = new AppManager(RuntimeEnvironment.getApplication());
        // updateVersion runs before getAppName, so an update on the restored manager must not lose
        // the saved name.
        restarted.updateVersion("1.01");
        assertEquals("Hrithik Racing", restarted.getAppName());

        // The rename is never sent, so the fetch that follows must bring back the gateway's name.
        NAZARASDK.App.updateAppName("changed here only");
        NAZARASDK.Api.getAppAttributes((success, response) -> heard.add("fetched " + success));
        TestHost.await(() -> heard.size() == 2);
        assertEquals("Hrithik Racing", NAZARASDK.App.getAppName());
        // The fetched response fills in the update time.
        assertNotNull("the gateway's time stamp", NAZARASDK.App.getUpdatedOnTime());

        NAZARASDK.Api.deleteAppAttributes((success, response) -> heard.add("deleted " + success));
        TestHost.await(() -> heard.size() == 3);
        // After the delete, the same fetch reports failure, which gives the final false.
        NAZARASDK.Api.getAppAttributes((success, response) -> heard.add("fetched " + success));
        TestHost.await(() -> heard.size() == 4);
        assertEquals("[updated true, fetched true, deleted true, fetched false]", heard.toString());
    }
}
