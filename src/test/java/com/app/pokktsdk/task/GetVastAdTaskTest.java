package com.app.pokktsdk.task;

import android.app.Application;
import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.AdInfo;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.SdkPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A VAST wrapper chain is fetched from the ad server through VastRequestAdapter and becomes the campaign; the chain's length is limited. */
@RunWith(RobolectricTestRunner.class)
public class GetVastAdTaskTest {

    /**
     * Runs one task and returns either {"success"} or {"failure", message}. It returns null if
     * neither callback came within about 4 s (200 rounds of 20 ms), each round idling the main
     * looper so that callbacks posted there can run.
     */
    private static String[] run(Context context, TellalinConfig config, String requestUrl, AdConfig adConfig) throws Exception {
        // A server-to-server network with response format 1 and the given request URL. Each call
        // makes a fresh one, so runs do not share network state.
        Network network = new Network("TELLALIN_VAST", "", "S2S", "7", "{}");
        network.setResponseFormat(1);
        network.setRequestUrl(requestUrl);
        // A one-element array lets the anonymous callback store its result, because a captured
        // local must be effectively final.
        final String[][] result = {null};
        new GetVastAdTask(context, config, new TaskCallback() {
            @Override
            public void onSuccess(Context c, TellalinConfig t, String[] results) {
                result[0] = new String[]{"success"};
            }

            @Override
            public void onFailure(Context c, TellalinConfig t, String[] results) {
                result[0] = new String[]{"failure", results[0]};
            }
        }).execute(new AdInfo(network, adConfig));
        for (int i = 0; i < 200 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void wrapperChainBecomesCampaignAndMissingDocumentFails() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        TellalinConfig config = new TellalinConfig();
        config.setApplicationId("app-1");
        config.setSecurityKey("secret");
        TellalinState.setTellalinConfig(config);
        SdkPreferences.getInstance(app).setAccessKey("key-1");
        // Loaded before the first run, because the [TOKEN_QUERY] macro is filled with this
        // instance's token.
        AdRequestParams.getInstance().load(app, config, false);
        AdConfig adConfig = new AdConfig("level-end", true);

        // The macros become appId=app-1, placement=level-end and a token parameter, as the checks
        // of the sent parameters show.
        String[] result = run(app, config, "https://ads.example/vast/wrapper.xml?appId=[APP_ID]&placement=[SCREEN_NAME][TOKEN_QUERY]", adConfig);
        assertEquals("success", result[0]);
        Map<String, String> sent = server.received("ads.example", "/vast/wrapper.xml").get(0).params();
        assertEquals("app-1", sent.get("appId"));
        assertEquals("level-end", sent.get("placement"));
        assertEquals(AdRequestParams.getInstance().token, sent.get("token"));
        assertEquals(1, server.received("ads.example", "/vast/inline.xml").size());

        // The campaign is stored under the AdConfig it was requested for, so the same object is
        // used to read it back.
        AdCampaign campaign = TellalinState.getAdCampaign(adConfig);
        assertEquals("tellalin-vast-1", campaign.getOfferId());
        assertEquals("https://ads.example/media/clip.mp4", campaign.getCampaignFormUrl());
        assertEquals("https://www.offerwall.example/racing", campaign.getVideoClickUrl());
        assertEquals(5, campaign.getSkip());
        assertEquals(10f, campaign.getVc(), 0f);
        assertEquals(20, campaign.getGratificationTime());
        List<String> impressions = campaign.getTrackers().get("Impression");
        // The wrapper's impression tracker comes before the inline one's, so the merge keeps the
        // order of the chain.
        assertEquals(Arrays.asList("https://tracker.example/impression?from=wrapper", "https://tracker.example/impression?from=inline"), impressions);
        assertEquals(2, campaign.getTrackers().get("start").size());
        Card endCard = campaign.getCard(2);
        // Card 2 is the end card, with type 1, and card 1 has type 0.
        assertEquals(1, endCard.getType());
        assertEquals("https://ads.example/media/end.png", endCard.getUrl());
        assertEquals(5, endCard.getDuration());
        assertEquals(Arrays.asList("https://tracker.example/card-view"), endCard.getTrackers().get("creativeView"));
        assertEquals(0, campaign.getCard(1).getType());

        result = run(app, config, "https://ads.example/vast/missing.xml", new AdConfig("other", false));
        assertEquals("failure", result[0]);
        assertEquals("No ad from server", result[1]);
        // The failure comes after a real request, not from skipping the fetch.
        assertTrue(server.received("ads.example", "/vast/missing.xml").size() > 0);

        // The ad behind four wrappers is within the limit of five redirects; six wrappers are past it.
        AdConfig chained = new AdConfig("chained", true);
        assertEquals("success", run(app, config, "https://ads.example/vast/chain/4.xml", chained)[0]);
        assertEquals("chain-4", TellalinState.getAdCampaign(chained).getOfferId());
        assertEquals("https://ads.example/media/clip.mp4", TellalinState.getAdCampaign(chained).getCampaignFormUrl());
        // Six wrappers go past the limit, and the task reports the same message as a missing
        // document.
        assertEquals("No ad from server", run(app, config, "https://ads.example/vast/chain/6.xml", new AdConfig("too-deep", true))[1]);

        // A wrapper whose ad tag URL stands on its own line is followed like any other.
        assertEquals("success", run(app, config, "https://ads.example/vast/wrapper-lines.xml", new AdConfig("lines", true))[0]);
    }
}
