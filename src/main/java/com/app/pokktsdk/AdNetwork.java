/*
 * Declares the calls each ad network adapter must answer: setup with a Context and TellalinConfig,
 * an availability check, and fetching and showing ads for an AdConfig and Network; setup and fetch
 * may throw.
 */
package com.app.pokktsdk;

import android.content.Context;
import android.support.annotation.Keep;

import com.app.pokktsdk.model.Network;

@Keep
public interface AdNetwork {
    void checkAdAvailable(AdConfig adConfig);

    void fetchAd(Network networkName, AdConfig adconfig, Context mContext) throws Exception;

    void initNetwork(Context mContext, TellalinConfig tellalinConfig, Network networkName) throws Exception;

    void showAd(Network networkName, AdConfig adconfig, boolean isPlayNow, Context mContext);
}
