// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): asks the started session for offers and
// answers on the main looper: onAdAvailable with the intent that opens the offer wall; onAdNotAvailable
// (OFFER_WALL) when the app id starts with "nofill"; onRequestError before Fyber was started.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class OfferWallRequester {
    public static final String ACTION_OFFER_WALL = "com.fyber.OFFER_WALL";
    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public void request(Context context) {
        final String appId = Fyber.getStartedAppId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null) {
                callback.onRequestError(new RequestError("Fyber has not been started"));
            } else if (appId.startsWith("nofill")) {
                callback.onAdNotAvailable(AdFormat.OFFER_WALL);
            } else {
                callback.onAdAvailable(new Intent(ACTION_OFFER_WALL).putExtra("app_id", appId));
            }
        });
    }
}
