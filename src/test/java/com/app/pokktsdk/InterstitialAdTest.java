/*
 * Checks the two web-page ad paths. An interstitial campaign is cached and shown from a game
 * Activity. The test builds the activity that showAd started, then calls the page's JavaScript
 * bridge directly, as the page's script would. It expects close and gratify tracker requests,
 * gratified and closed events, and the activity finishing. A second, VPAID campaign is shown with
 * the application context through VPAIDActivity, whose page embeds the VAST document's URL, and is
 * then checked the same way.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.app.pokktsdk.enums.AdFormat;

import org.junit.Test;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static com.app.pokktsdk.TellalinRun.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An interstitial campaign opens TellalinInterstitialActivity, a VPAID one VPAIDActivity; the page's gratify and close reach the delegate. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {

    /**
     * Returns the first child of the activity's content frame, which both ad activities use to
     * hold their ad view.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void interstitialAndVpaidPagesGratifyAndClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        AdConfig bonus = new AdConfig("bonus", true);
        bonus.setAdFormat(AdFormat.INTERSTITIAL);
        TellalinManager.cacheAd(app, bonus);
        awaitEvent("cached bonus 5.0");
        Activity game = Robolectric.setupActivity(Activity.class);
        // Because showAd is given an Activity, the start is recorded on that activity's shadow,
        // not on the application's.
        TellalinManager.showAd(game, bonus);
        Intent intent = shadowOf(game).getNextStartedActivity();
        TellalinInterstitialActivity interstitial = Robolectric.buildActivity(TellalinInterstitialActivity.class, intent).setup().get();
        awaitEvent("displayed bonus");
        // The cast only works if the interstitial places an MRAIDView directly in the content
        // frame.
        WebView page = ((MRAIDView) content(interstitial)).getWebView();
        // The page's HTML must call gratifyInterstitial on the name "Android", the name the bridge
        // is registered under.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Android.gratifyInterstitial()"));
        ((TellalinInterstitialActivity.JsBridge) shadowOf(page).getJavascriptInterface("Android")).gratifyInterstitial();
        awaitRequest("tracker.example", "/t/bonus-close");
        awaitRequest("tracker.example", "/t/bonus-gratify");
        assertTrue(events.contains("gratified bonus 5.0"));
        // The closed event reports false for complete even though the ad was gratified.
        assertTrue(events.contains("closed bonus false"));
        // Exactly one gratify request, so the reward tracker fires only once per show.
        assertEquals(1, TellalinRun.server.received("tracker.example", "/t/bonus-gratify").size());
        assertTrue(interstitial.isFinishing());

        AdConfig showroom = new AdConfig("showroom", true);
        TellalinManager.cacheAd(app, showroom);
        awaitEvent("cached showroom 0.0");
        // Here showAd is given the application context, so the started intent is read from the
        // application's shadow.
        TellalinManager.showAd(app, showroom);
        intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VPAIDActivity.class.getName(), intent.getComponent().getClassName());
        VPAIDActivity vpaid = Robolectric.buildActivity(VPAIDActivity.class, intent).setup().get();
        // This is checked without waiting, so the displayed event is already recorded by the time
        // setup returns.
        assertTrue(events.contains("displayed showroom"));
        page = (WebView) content(vpaid);
        // The VAST document's URL is part of the HTML the page is loaded with.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("https://ads.example/vast/showroom.xml"));
        VPAIDActivity.JavascriptBridge bridge = (VPAIDActivity.JavascriptBridge) shadowOf(page).getJavascriptInterface("Android");
        bridge.gratifyInterstitial();
        awaitRequest("tracker.example", "/t/showroom-close");
        assertTrue(events.contains("gratified showroom 0.0"));
        assertTrue(events.contains("closed showroom false"));
        assertTrue(vpaid.isFinishing());
    }
}
