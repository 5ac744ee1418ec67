// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): a full-screen
// MRAIDView. show() puts it over the activity it was made with (unless the app placed it already) and
// reports the show; closing it removes it and reports the hide. Device state goes to the creative as events.
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class MRAIDInterstitial {
    private final Context context;
    private final MRAIDView mraidView;
    private final MRAIDInterstitialListener listener;

    public MRAIDInterstitial(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
                             MRAIDInterstitialListener listener, MRAIDNativeFeatureListener featureListener) {
        this.context = context;
        this.listener = listener;
        mraidView = new MRAIDView(context, baseUrl, data, supportedNativeFeatures, new MRAIDViewListener() {
            @Override
            public void mraidViewLoaded(MRAIDView view) {
                MRAIDInterstitial.this.listener.mraidInterstitialLoaded(MRAIDInterstitial.this);
            }

            /** An interstitial is full screen already. */
            @Override
            public void mraidViewExpand(MRAIDView view) {
            }

            @Override
            public void mraidViewClose(MRAIDView view) {
                hide();
            }

            @Override
            public void mraidViewLoadFailed(MRAIDView view, String message) {
                hide();
            }

            @Override
            public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
                return false;
            }
        }, featureListener);
    }

    public MRAIDView getMraidView() {
        return mraidView;
    }

    public void show() {
        if (mraidView.getParent() == null && context instanceof Activity) {
            ((Activity) context).addContentView(mraidView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listener.mraidInterstitialShow(this);
    }

    private void hide() {
        if (mraidView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mraidView.getParent()).removeView(mraidView);
        }
        listener.mraidInterstitialHide(this);
    }

    public void fireHeadingChangeEvent(float heading) {
        mraidView.fireEvent("headingChange", String.valueOf(heading));
    }

    public void setCurrentLocation(double latitude, double longitude, float accuracy) {
        mraidView.fireEvent("locationChange", "{lat:" + latitude + ",lon:" + longitude + ",accuracy:" + accuracy + "}");
    }

    public void fireShakeEvent() {
        mraidView.fireEvent("shake", "null");
    }

    public void fireTiltEvent(float x, float y, float z) {
        mraidView.fireEvent("tiltChange", "{x:" + x + ",y:" + y + ",z:" + z + "}");
    }

    public void setCurrentNetwork(String network) {
        mraidView.fireEvent("networkChange", "'" + network + "'");
    }
}
