/*
 * Places an MRAID ad, given as HTML and a base URL, into a caller's ViewGroup and relays what the
 * ad does. showAd sets the library's logging, destroys any view left from an earlier call, builds
 * a native feature provider for five features and adds a new MRAIDView to the container. Native
 * feature requests from the view come back here and are forwarded to that provider, so they depend
 * on showAd having run. View lifecycle events reach this helper only when showAd got no listener
 * of its own; the helper turns them into MraidCallback calls, where close means collapsed and
 * expand or resize means expanded.
 */
package com.app.pokktsdk.mraid;

import android.content.Context;
import android.view.ViewGroup;

import com.app.pokktsdk.util.Logger;

import java.util.Arrays;

import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.MRAIDView;
import org.nexage.sourcekit.mraid.MRAIDViewListener;
import org.nexage.sourcekit.mraid.internal.MRAIDLog;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;

public class MraidHelper implements MRAIDNativeFeatureListener, MRAIDViewListener {

    private MraidCallback callback;
    /**
     * Created anew by each showAd; every native feature forward below uses it.
     */
    private MRAIDNativeFeatureProvider featureProvider;
    private MRAIDView mraidView;

    /**
     * Logging follows Logger's switch: verbose output while it is on, errors only otherwise.
     */
    public void applyLogLevel() {
        if (Logger.getShouldLog()) {
            MRAIDLog.setLoggingLevel(MRAIDLog.LOG_LEVEL.verbose);
        } else {
            MRAIDLog.setLoggingLevel(MRAIDLog.LOG_LEVEL.error);
        }
    }

    public void showAd(Context context, String baseHtml, String baseUrl, ViewGroup container, MRAIDViewListener listener) {
        applyLogLevel();

        // A view from a previous showAd is emptied and its WebView destroyed first, so the helper
        // never holds two live views.
        if (mraidView != null) {
            Logger.e("[MRAIDHelper] Destroying again which suppose to be done earlier");
            mraidView.removeAllViews();
            mraidView.getWebView().destroy();
            mraidView = null;
        }

        // A caller's listener replaces this helper for view events, while the native feature
        // listener passed below is this helper in both cases.
        MRAIDViewListener mraidViewListener = this;
        if (listener != null) {
            mraidViewListener = listener;
        }

        // The same five names go to the feature manager and to the view, so the two agree on what
        // the ad may use.
        String[] neededFeatures = {"calendar", "inlineVideo", "sms", "storePicture", "tel"};

        featureProvider = new MRAIDNativeFeatureProvider(context, new MRAIDNativeFeatureManager(context,
            Arrays.asList(neededFeatures)));

        mraidView = new MRAIDView(context, baseUrl, baseHtml, neededFeatures, mraidViewListener, this);
        mraidView.setLayoutParams(container.getLayoutParams());
        container.addView(mraidView);

    }

    public void setCallback(MraidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void mraidNativeFeatureCallTel(String url) {
        featureProvider.callTel(url);
    }

    @Override
    public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
        featureProvider.createCalendarEvent(eventJSON);
    }

    @Override
    public void mraidNativeFeatureOpenBrowser(String url) {
        featureProvider.openBrowser(url);
    }

    @Override
    public void mraidNativeFeatureOpenCamera() {
        featureProvider.openCamera();
    }

    @Override
    public void mraidNativeFeatureOpenIntent(String intent) {
        featureProvider.openIntent(intent, null);
    }

    @Override
    public void mraidNativeFeaturePlayAudio(String url) {
        featureProvider.playAudio(url);
    }

    @Override
    public void mraidNativeFeaturePlayVideo(String url) {
        featureProvider.playVideo(url);
    }

    @Override
    public void mraidNativeFeatureSendMail(String url) {
        featureProvider.sendMail(url);
    }

    @Override
    public void mraidNativeFeatureSendSms(String url) {
        featureProvider.sendSms(url);
    }

    @Override
    public void mraidNativeFeatureStorePicture(String url) {
        featureProvider.storePicture(url);
    }

    @Override
    public void mraidViewClose(MRAIDView mraidView) {
        Logger.i("banner closed!");
        if (callback != null) {
            // Collapse is reported as false; the callback is optional and skipped when unset.
            callback.onExpandChanged(false);
        }
    }

    @Override
    public void mraidViewExpand(MRAIDView mraidView) {
        Logger.i("banner expanded!");
        if (callback != null) {
            callback.onExpandChanged(true);
        }
    }

    @Override
    public void mraidViewLoadFailed(MRAIDView mraidView, String message) {
        Logger.i("banner load failed and error message is: " + message);
        if (callback != null) {
            callback.onLoadFailed(message);
        }
    }

    @Override
    public void mraidViewLoaded(MRAIDView mraidView) {
        Logger.i("banner loaded!");
        if (callback != null) {
            callback.onLoaded();
        }
    }

    @Override
    public boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY) {
        // Every resize request is accepted and reported to the callback as an expanded state.
        Logger.i("banner should resize or not: " + "YES" + "!");
        if (callback != null) {
            callback.onExpandChanged(true);
        }
        return true;
    }

    /**
     * Heading, location, shake and tilt settings from the ad are accepted and ignored.
     */
    @Override
    public void mraidNativeFeatureSetHeadingProperties(double arg0, double arg1) {}

    @Override
    public void mraidNativeFeatureSetLocationProperties(double arg0, double arg1) {}

    @Override
    public void mraidNativeFeatureSetShakeProperties(double arg0, double arg1) {}

    @Override
    public void mraidNativeFeatureSetTiltProperties(double arg0, double arg1) {}

    /**
     * Receives the relayed view events; it is set through setCallback and may be left unset.
     */
    public interface MraidCallback {

        void onExpandChanged(boolean isExpanded);

        void onLoadFailed(String reason);

        void onLoaded();
    }
}
