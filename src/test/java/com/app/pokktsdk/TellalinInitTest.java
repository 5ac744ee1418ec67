/*
 * Checks initTellalin's guards and its success path. A missing INTERNET permission and a context
 * whose package has no banner layout each fail init without sending any request. A valid init
 * registers the app with the config's id and AdRequestParams' token, stores an access key, fetches
 * the ad networks with that key, and sets up branding, the HTTP timeout and the named networks. A
 * repeated init still reports success, with a different message, and sends no new register.
 */
package com.app.pokktsdk;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.SdkPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import partnernetwork.PartnerAdNetwork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.app.pokktsdk.TellalinRun.init;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** initTellalin registers the app, fetches its ad networks, sets them up and tells the init delegate. */
@RunWith(RobolectricTestRunner.class)
public class TellalinInitTest {

    @Test
    public void initRegistersFetchesNetworksAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reporting another package name makes resource lookups by name find none of the SDK's
        // layouts, which trips the banner-layout check.
        Context appWithoutLayouts = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.nolayouts";
            }
        };
        assertEquals("init false Please add android.permission.INTERNET permission in manifest", init(app));
        TellalinRun.installPermissions(app);
        assertEquals("init false Please add banner layout in resources !", init(appWithoutLayouts));
        // Neither failed init reached the server, so both checks run before any request is made.
        assertTrue(server.received().isEmpty());

        assertEquals("init true Success", init(app));
        Map<String, String> register = server.received("ads.example", "/api/userInfo/register").get(0).params();
        assertEquals(TellalinRun.APP_ID, register.get("appId"));
        assertEquals(AdRequestParams.getInstance().token, register.get("token"));
        String key = SdkPreferences.getInstance(app).getAccessKey();
        // The key stored during init begins with "ak-" and is sent as "key" to the networks
        // endpoint on a different host.
        assertTrue(key.startsWith("ak-"));
        assertEquals(key, server.received("ads.service.example", "/api/AdNetworks").get(0).params().get("key"));

        List<String> names = new ArrayList<String>();
        for (Network network : TellalinState.getNetworkList()) {
            names.add(network.getName());
        }
        // The networks are kept in the order the list has them, and the cache tests walk them in
        // that order.
        assertEquals(Arrays.asList("HOUSEAD", "TELLALIN_VAST", "TELLALIN_INTERSTITIAL", "TELLALIN_BANNER", "RACING_PARTNER"), names);
        // The RACING_PARTNER name must map to a PartnerAdNetwork instance.
        assertTrue(TellalinState.getNetworkFromMap("RACING_PARTNER") instanceof PartnerAdNetwork);
        assertEquals("Ads by Tellalin", SdkPreferences.getInstance(app).getBranding());
        assertEquals(10000, SdkPreferences.getInstance(app).getHttpTimeout());

        assertEquals("init true Please call init only once!", init(app));
        // register has still been received only once.
        assertEquals(1, server.received("ads.example", "/api/userInfo/register").size());
    }
}
