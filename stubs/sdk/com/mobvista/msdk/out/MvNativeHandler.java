// Stand-in for the MobVista SDK (an ad service, not rebuilt): native ads for one unit id. load() of a
// unit id that starts with "nofill" gets no fill (onAdLoadError "no fill"); any other unit id loads
// one campaign (onAdLoaded), posted to the main looper. A click on a registered view reports
// onAdClick. No download or redirection happens, so the tracking listener hears nothing.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    private static final String UNIT_ID = "unit_id";

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> frames);
    }

    public interface NativeTrackingListener {
        void onStartRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadFinish(Campaign campaign);

        void onDownloadProgress(int progress);

        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);

        void onDismissLoading(Campaign campaign);
    }

    private final Map<String, Object> properties;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NativeAdListener adListener;

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(UNIT_ID, unitId);
        return properties;
    }

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public void setAdListener(NativeAdListener listener) {
        adListener = listener;
    }

    public void setTrackingListener(NativeTrackingListener listener) {
    }

    public void load() {
        final Object unitId = properties.get(UNIT_ID);
        main.post(() -> {
            if (adListener == null) {
                return;
            }
            if (unitId == null || unitId.toString().startsWith("nofill")) {
                adListener.onAdLoadError("no fill");
            } else {
                Campaign campaign = new Campaign("App of unit " + unitId, "http://adserver.example/mobvista/icon.png");
                adListener.onAdLoaded(Collections.singletonList(campaign), 0);
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(v -> {
            if (adListener != null) adListener.onAdClick(campaign);
        });
    }

    public void release() {
        adListener = null;
    }
}
