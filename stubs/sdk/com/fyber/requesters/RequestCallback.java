// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): the outcome of an offer request.
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {
    /** Offers are there; the intent opens the offer wall. */
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
