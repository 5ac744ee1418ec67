/*
 * Shows an HTML ad creative full screen in a WebView and ends the ad when the page asks. onCreate
 * reads the AdCampaign and AdConfig from the launching Intent, loads the creative, and installs a
 * bridge named "Android" whose closeInterstitial and gratifyInterstitial methods the page calls.
 * Link taps become dial, SMS, mail, intent or view Intents instead of navigating the WebView.
 * Every exit goes through closeAd() or the error path in onCreate, so
 * TellalinState.releaseTellalinPlayLock() runs on each.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

public class VPAIDActivity extends Activity {

    private WebView webView;
    private AdCampaign adCampaign;
    private AdConfig adConfig;

    /**
     * <p>Clears the ad campaign, notifies the developer listener of the ad close, sends an ad tracker
     * event for video close, pauses and blanks the webview, releases the play lock and finishes
     * the activity</p>
     */
    private void closeAd(final boolean isDismissedByFinishingAcitvity) {
        // The UI work is posted with runOnUiThread because bridge methods call closeAd from the
        // WebView's JavaScript thread. The lock release and finish() below run at once on the
        // caller's thread, so they can happen before the posted block.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TellalinState.clearAdCampaign(adConfig);
                TellalinCustomNetworkAdDelegate.onAdClosed(VPAIDActivity.this, isDismissedByFinishingAcitvity, adCampaign.getNetwork(), adConfig);
                TellalinAdManager.sendEvent(VPAIDActivity.this, TellalinEvents.VIDEO_EVENT_CLOSE, adCampaign);
                // The null check matters because onDestroy nulls webView, and the posted block can
                // run after finish(). Loading empty data unloads the creative's page.
                if (webView != null && Build.VERSION.SDK_INT >= 11) {
                    webView.onPause();
                    webView.loadData("", "text/html", "UTF-8");
                }
            }
        });
        TellalinState.releaseTellalinPlayLock();
        VPAIDActivity.this.finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity by default. closeAd(true) still runs
        // afterwards, so the close is reported with the dismissed flag set.
        super.onBackPressed();
        closeAd(true);
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure below releases the play lock and finishes, so a screen that fails to open
        // does not keep the lock.
        try {
            if (Build.VERSION.SDK_INT > 10)
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // requestWindowFeature has to come before setContentView, which is called further
            // down.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            adCampaign = (AdCampaign) this.getIntent().getSerializableExtra("adCampaign");

            webView = new WebView(this);
            webView.setBackgroundColor(Color.BLACK);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //setting to disable cache
            // Exposes JavascriptBridge to page scripts as window.Android.
            webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
            // Lets the creative start media without a user tap, on API 17 and later.
            if (Build.VERSION.SDK_INT >= 17)
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            if (Build.VERSION.SDK_INT >= 16)
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            if (Build.VERSION.SDK_INT >= 16)
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
            // On API 21 and later, lets the page load HTTP resources even when it came from HTTPS.
            if (Build.VERSION.SDK_INT >= 21)
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // Web content debugging is turned on only when logging is enabled.
            if (Build.VERSION.SDK_INT >= 19 && Logger.getShouldLog()) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String imageCardClickUrl) {
                    Logger.i("Handle VPAID card click url" + imageCardClickUrl);

                    if (!TellalinAdManager.isValidString(imageCardClickUrl)) return false;
                    // Handler for Image card click url..
                    try {

                        Uri uri = Uri.parse(imageCardClickUrl);

                        if ("tel".equalsIgnoreCase(uri.getScheme())) {
                            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                            phoneIntent.setData(uri);
                            startActivity(phoneIntent);
                        } else if (imageCardClickUrl.startsWith("sms") || imageCardClickUrl.startsWith("smsto")) {
                            if ("sms".equalsIgnoreCase(uri.getScheme())) {
                                if (imageCardClickUrl.contains("//")) {
                                    uri = Uri.parse(imageCardClickUrl.replace("//", ""));
                                }
                                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                startActivity(smsIntent);
                            } else if ("smsto".equalsIgnoreCase(uri.getScheme())) {
                                if (imageCardClickUrl.contains("//")) {
                                    uri = Uri.parse(imageCardClickUrl.replace("//", ""));
                                }
                                Intent smsToIntent = new Intent(Intent.ACTION_SENDTO, uri);
                                startActivity(smsToIntent);
                            }
                        } else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                            Intent gmailIntent = new Intent(Intent.ACTION_SENDTO);
                            gmailIntent.setData(uri);
                            startActivity(gmailIntent);
                        } else if ("intent".equalsIgnoreCase(uri.getScheme())) {
                            // Interesting Scheme allows to invoke intent using a URL like below:
                            // < Scheme > :// < Host > << Path > ? < Query Parameter >

                            Intent mIntent = Intent.parseUri(imageCardClickUrl, Intent.URI_INTENT_SCHEME);
                            if (mIntent != null) {
                                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                mIntent.setComponent(null);
                                if (Build.VERSION.SDK_INT >= 15)
                                    mIntent.setSelector(null);
                            }
                            if (mIntent != null && mIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(mIntent);
                            } else {
                                Logger.i("Invalid Image card Follow Up Action!");
                            }
                        } else {
                            // Any other scheme, including http and https, goes to ACTION_VIEW.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            startActivity(intent);
                        }

                    } catch (Throwable e) {
                        Logger.printStackTrace(e.getMessage(), e);
                    }
                    return true;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Page console output and alert() text go only to the log. Returning true from
                    // onJsAlert means the WebView shows no dialog.
                    Logger.d("FROM JS Console :: " + consoleMessage.message());
                    return true;
                }

                @Override
                public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
                    Logger.d("FROM JS Console :: " + message);
                    return true;
                }
            });
            Logger.d("Creative:" + adCampaign.getInterstitialCreative());
            // With a valid base URL, relative links in the creative resolve against it; otherwise
            // the creative loads with no base.
            if (TellalinAdManager.isValidString(adCampaign.getInterstitialBaseUrl()))
                webView.loadDataWithBaseURL(adCampaign.getInterstitialBaseUrl(), adCampaign.getInterstitialCreative(), "text/html", "UTF-8", "");
            else
                webView.loadDataWithBaseURL(null, adCampaign.getInterstitialCreative(), "text/html", "UTF-8", null);
            setContentView(webView);

            adConfig = (AdConfig) this.getIntent().getSerializableExtra("adConfig");

            // Display is reported only after loading has started and both extras have been read.
            TellalinCustomNetworkAdDelegate.onAdDisplayed(this, adCampaign.getNetwork(), adConfig);

        } catch (final Exception exception) {
            Logger.printStackTrace("Failed to open interstitial activity", exception);
            TellalinState.releaseTellalinPlayLock();
            VPAIDActivity.this.finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the WebView frees it, and setting the field to null lets closeAd's posted
        // block skip the WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the page's scripts and media follow the activity's
        // lifecycle.
        if (webView != null && Build.VERSION.SDK_INT >= 11)
            webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && Build.VERSION.SDK_INT >= 11)
            webView.onResume();
    }

    /**
     * <p>Bridges java and js, allows js in the web side to perform methods bound and exposed by
     * the current java sdk into the JS environment</p>
     */
    class JavascriptBridge {

        Context context;

        JavascriptBridge(Context c) {
            this.context = c;
        }

        @JavascriptInterface
        public void closeInterstitial() {
            Logger.i(" VPAIDActivity Closed");
            closeAd(false);
        }

        @JavascriptInterface
        public void gratifyInterstitial() {
            Logger.i(" VPAIDActivity gratify");

            // A reward is given only when the config is rewarded and gratification trackers exist
            // for the campaign. In that case the delegate receives the campaign's vc before the
            // gratification event is sent. The ad closes in every case.
            if (adConfig.isRewarded()) {
                Logger.i("Interstitial is incentivised!");
                // release vc only if a tracker is registered
                if (TellalinAdManager.hasTrackers(TellalinEvents.VIDEO_EVENT_GRATIFICATION, adCampaign)) {
                    Logger.i("finally, Interstitial vc is " + adCampaign.getVc() + "! notify user...");
                    TellalinCustomNetworkAdDelegate.onRewardedAdGratified(VPAIDActivity.this, adCampaign.getVc(), adCampaign.getNetwork(), adConfig);
                    TellalinAdManager.sendEvent(VPAIDActivity.this, TellalinEvents.VIDEO_EVENT_GRATIFICATION, adCampaign);
                } else {
                    Logger.i("Not gratifying to user as there is no tracker. vc is " + adCampaign.getVc());
                }
            } else
                Logger.i("Interstitial is not incentivised!");
            closeAd(false);
        }
    }
}
