/*
 * Checks ad caching from start to finish. The test seeds the offer cache with an expired entry and
 * a retired entry, then initialises the SDK. It caches a rewarded campaign and checks the ad-list
 * request, the media downloads, the stored offer ids and the availability answer. It then caches
 * for screens that other networks serve, for a format no network offers, and against an empty
 * network list. Every result is read from the delegate events that TellalinRun records. All steps
 * share the SDK's static state, so order matters: the later screens depend on init and on the
 * network list until the last step clears it.
 */
package com.app.pokktsdk;

import android.app.Application;

import com.app.pokktsdk.enums.AdFormat;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.DatabaseManager;
import com.app.pokktsdk.util.TellalinAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static com.app.pokktsdk.TellalinRun.events;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** cacheAd walks the networks, downloads the campaign's video and card image, and availability answers from the cache. */
@RunWith(RobolectricTestRunner.class)
public class CacheAdTest {

    @Test
    public void cachingDownloadsTheCampaignAndAvailabilityAnswersFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        // An offer an earlier run cached and last used ten days ago, past its three days; init removes it.
        CachedOfferIds.saveOffer(app, "expired-9", "3", "https://ads.example/media/old.mp4", "old.mp4", DownloadType.VIDEO_DOWNLOAD);
        DatabaseManager db = new DatabaseManager(app).open();
        // The update has no where clause, so it touches every row of tbl_offer, which here holds
        // only the seeded offer. Ten days is 10 × 86,400,000 ms before now.
        db.update("tbl_offer", new String[]{"use_date"}, new String[]{Long.toString(System.currentTimeMillis() - 10 * 86400000L)}, null, null);
        db.close();
        assertEquals("init true Success", TellalinRun.init(app));
        // The removal need not be done by the time the init event arrives, so this polls instead
        // of asserting once.
        await(() -> CachedOfferIds.getOfferIds(app).length() == 0);
        // An offer an earlier run cached, which the ad list now names as retired.
        CachedOfferIds.saveOffer(app, "retired-1", "3", "https://ads.example/media/old.mp4", "old.mp4", DownloadType.VIDEO_DOWNLOAD);

        AdConfig levelEnd = new AdConfig("level_end", true);
        // cacheAd gives its result through the ad delegate, not a return value, so the test waits
        // on the recorded event.
        TellalinManager.cacheAd(app, levelEnd);
        awaitEvent("cached level_end");
        // 10.0 is the points value passed to onAdCachingCompleted. The full event list is the
        // failure message.
        assertTrue(events.toString(), events.contains("cached level_end 10.0"));
        Map<String, String> request = server.received("ads.example", "/api/adlist").get(0).params();
        assertEquals("level_end", request.get("placement"));
        // The true flag given to AdConfig is sent as rewarded=1 in the ad-list request.
        assertEquals("1", request.get("rewarded"));
        // The card image may arrive after the caching event, so the test waits for it. The video
        // must be fetched exactly once.
        awaitRequest("ads.example", "/media/end.png");
        assertEquals(1, server.received("ads.example", "/media/clip.mp4").size());
        AdCampaign campaign = TellalinState.getAdCampaign(levelEnd);
        assertTrue(TellalinAdManager.isVideoCached(app, campaign));
        // Only house-42 is left: retired-1 was dropped once the ad list named it.
        assertEquals("house-42", CachedOfferIds.getOfferIds(app).toString());

        // Availability is answered from the cache. It also posts a JSON count to the tracker, here
        // one occurrence of event 29 for network 1.
        TellalinManager.checkAdAvailability(app, levelEnd);
        assertTrue(events.contains("available level_end true"));
        assertEquals("[{\"network_id\":1,\"event\":29,\"count\":1}]",
                awaitRequest("tracker.example", "/api/NetworkEventTracker").params().get("network_event_count"));
        // The zero tolerance demands the exact 10 points that the caching event carried.
        assertEquals(10f, TellalinManager.getRewardedAdVc(levelEnd), 0f);

        // The house list has no ad for the garage, the VAST server has one behind a wrapper, and
        // the game's own network serves the menu.
        TellalinManager.cacheAd(app, new AdConfig("garage", true));
        awaitEvent("cached garage");
        assertEquals("garage-9", TellalinState.getAdCampaign(new AdConfig("garage", true)).getOfferId());
        // A single fetch of the inline document shows the wrapper was followed once.
        assertEquals(1, server.received("ads.example", "/vast/inline.xml").size());
        TellalinManager.cacheAd(app, new AdConfig("menu", true));
        awaitEvent("cached menu 20.0");

        // No network has an interstitial for this screen.
        AdConfig nowhere = new AdConfig("nowhere", false);
        // With a false rewarded flag and the INTERSTITIAL format, no network in the list can serve
        // this screen.
        nowhere.setAdFormat(AdFormat.INTERSTITIAL);
        TellalinManager.cacheAd(app, nowhere);
        awaitEvent("cachingFailed nowhere");

        // With no network left to try, caching fails at once and says so.
        TellalinState.setNetworkList(new ArrayList<Network>());
        TellalinManager.cacheAd(app, new AdConfig("pit", true));
        awaitEvent("cachingFailed pit");
    }
}
