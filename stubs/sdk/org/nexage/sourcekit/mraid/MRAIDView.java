// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): a WebView that
// shows the ad's html. The load is reported on the main looper once the html is in the WebView; the
// creative's "mraid://" links (close, expand, resize, open and the native features) go to the listeners;
// device state reaches the creative as "mraid:" DOM events.
package org.nexage.sourcekit.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.nexage.sourcekit.mraid.internal.MRAIDLog;

public class MRAIDView extends FrameLayout {
    private final WebView webView;
    private final MRAIDViewListener listener;
    private final MRAIDNativeFeatureListener featureListener;

    public MRAIDView(Context context, String baseUrl, final String data, String[] supportedNativeFeatures,
                     MRAIDViewListener listener, MRAIDNativeFeatureListener featureListener) {
        super(context);
        this.listener = listener;
        this.featureListener = featureListener;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("mraid://")) {
                    return false;
                }
                command(Uri.parse(url));
                return true;
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The html is loaded as given, with no mraid.js injected, and supportedNativeFeatures goes
        // unused in this stub; SourceKit injects its bridge script and tells the creative which of
        // those features it supports.
        webView.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
        // Loaded or failed is reported on the next main-looper turn without waiting for the page,
        // unlike SourceKit, which reports the load from onPageFinished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null || data.trim().isEmpty()) {
                    MRAIDView.this.listener.mraidViewLoadFailed(MRAIDView.this, "no html to show");
                } else {
                    MRAIDView.this.listener.mraidViewLoaded(MRAIDView.this);
                }
            }
        });
    }

    public WebView getWebView() {
        return webView;
    }

    public void closeBanner() {
        listener.mraidViewClose(this);
    }

    public void closeInterstitial() {
        listener.mraidViewClose(this);
    }

    public void destroy() {
        webView.destroy();
    }

    /** Dispatches window event "mraid:name" with the given JSON as its detail. */
    void fireEvent(String name, String detailJson) {
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent('mraid:" + name + "',{detail:" + detailJson + "}))", null);
    }

    private void command(Uri uri) {
        String name = uri.getHost();
        String url = uri.getQueryParameter("url");
        MRAIDLog.d("mraid command " + uri);
        if ("close".equals(name)) {
            listener.mraidViewClose(this);
        } else if ("expand".equals(name)) {
            listener.mraidViewExpand(this);
        } else if ("resize".equals(name)) {
            listener.mraidViewResize(this, number(uri, "width"), number(uri, "height"), number(uri, "offsetX"), number(uri, "offsetY"));
        } else if ("open".equals(name)) {
            featureListener.mraidNativeFeatureOpenBrowser(url);
        } else if ("openIntent".equals(name)) {
            featureListener.mraidNativeFeatureOpenIntent(url);
        } else if ("callTel".equals(name)) {
            featureListener.mraidNativeFeatureCallTel(url);
        } else if ("sendSms".equals(name)) {
            featureListener.mraidNativeFeatureSendSms(url);
        } else if ("sendMail".equals(name)) {
            featureListener.mraidNativeFeatureSendMail(url);
        } else if ("playAudio".equals(name)) {
            featureListener.mraidNativeFeaturePlayAudio(url);
        } else if ("playVideo".equals(name)) {
            featureListener.mraidNativeFeaturePlayVideo(url);
        } else if ("storePicture".equals(name)) {
            featureListener.mraidNativeFeatureStorePicture(url);
        } else if ("openCamera".equals(name)) {
            featureListener.mraidNativeFeatureOpenCamera();
        } else if ("createCalendarEvent".equals(name)) {
            featureListener.mraidNativeFeatureCreateCalendarEvent(uri.getQueryParameter("eventJSON"));
        }
    }

    private static int number(Uri uri, String key) {
        try {
            return Integer.parseInt(uri.getQueryParameter(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
