/*
 * Loads Zapr video and interstitial, then inspects traffic to asg.zapr.in. The video request's
 * JSON must carry the video unit id and ask for mp4, and the clip must be fetched once and stored
 * in the z_ads_cache directory at full size. It then shows the video and the interstitial and
 * checks the first three events of each.
 */
package in.co.cc.nsdk.ad.zapr;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.AdRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.StandInServer;

import static in.co.cc.nsdk.ad.AdRun.net;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Zapr's video is asked of its ad server, cached from the VAST and played; its interstitial shows. */
@RunWith(RobolectricTestRunner.class)
public class ZaprAdsManagerTest {

    @Test
    public void videoIsRequestedCachedAndPlayedAndInterstitialShows() throws Exception {
        AdRun run = new AdRun().start(net("zaprads", "'key':'zapr-int','key2':'zapr-video','priority':0,"
                + "'ads_priority':0,'interstitial':true,'timeout_video':10,'timeout_interstitial':10"));
        AdRun.idle(6);
        // Availability is polled with await, as loading includes fetching the media file.
        assertTrue(AdRun.await(() -> NAZARASDK.Mediation.ZaprAds.isVideoAvailable()
                && NAZARASDK.Mediation.ZaprAds.isAdReady()));
        // The video request as the ad server reads it, then the picked mp4 fetched into the cache.
        JSONObject request = null;
        // Every request to /zapr is scanned and the last one whose body has adf video is kept;
        // other requests to that path are skipped. If none matches, request stays null and the
        // next line throws.
        for (StandInServer.Exchange ex : run.server.received("asg.zapr.in", "/zapr")) {
            if (ex.body.contains("\"adf\":\"video\"")) request = new JSONObject(ex.body);
        }
        assertEquals("zapr-video", request.getJSONObject("ext").getString("adunitid"));
        assertEquals("video/mp4", request.getJSONArray("imp").getJSONObject(0).getJSONObject("video")
                .getJSONArray("mimes").getString(0));
        assertEquals(1, run.server.received("asg.zapr.in", "/zapr/media/clip.mp4").size());
        File[] cached = run.activity.getDir("z_ads_cache", 0).listFiles();
        // The cached file's length must equal the served file's, so a partial download fails. Only
        // the first listed file is compared.
        assertEquals(new File("stubs/server/data/zapr/clip.mp4").length(), cached[0].length());
        assertTrue(run.events.contains("onDownloadCompleted Zapr/Loaded"));
        assertTrue(run.events.contains("onAdLoaded Zapr/Loaded"));

        run.events.clear();
        NAZARASDK.Mediation.ZaprAds.showVideo();
        AdRun.idle(1);
        // subList(0, 3) ignores later events such as the reload.
        assertEquals(Arrays.asList("onShowVideo Zapr/ShowVideo", "onAdStarted Zapr/Started",
                "onAdFinished Zapr/Gratified"), run.events.subList(0, 3));
        run.events.clear();
        NAZARASDK.Mediation.ZaprAds.showAd();
        AdRun.idle(1);
        assertEquals(Arrays.asList("onShowAd Zapr/ShowAd", "onAdOpened Zapr/Opened", "onClosed Zapr/Closed"),
                run.events.subList(0, 3));
    }
}
