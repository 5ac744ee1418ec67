// Stand-in for the IMA SDK's AdsLoader (an ad service, not rebuilt): requestAds fetches the ad tag URL with a GET
// on a background thread. A 2xx answer whose body is a VAST document holding at least one Ad hands a new ads
// manager to the loaded listeners; anything else (no fill: a failed fetch, a non-2xx status, a body that is not
// VAST, a VAST without ads) goes to the error listeners as an AdErrorEvent. Both on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class AdsLoader {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader() {
    }

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(() -> {
            final String error = fetchVast(request.adTagUrl);
            main.post(() -> {
                if (error == null) {
                    AdsManager manager = new AdsManager(request.adDisplayContainer);
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(manager);
                    for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                } else {
                    AdErrorEvent event = new AdErrorEvent(new AdError(error));
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
                        listener.onAdError(event);
                    }
                }
            });
        }, "ima-ads-loader").start();
    }

    /** Null when the URL answers with a VAST document holding an ad, else why not. */
    private static String fetchVast(String adTagUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(adTagUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                return "Ad tag request failed with HTTP " + status;
            }
            Document vast;
            try (InputStream body = connection.getInputStream()) {
                vast = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(body);
            }
            // Only a VAST root passes here, unlike IMA, which also accepts a VMAP ad-rules
            // response, so a VMAP tag fails in this stub.
            if (!"VAST".equals(vast.getDocumentElement().getTagName())) {
                return "Ad tag response is not a VAST document";
            }
            // Any Ad element counts here, Wrapper ads too, unlike IMA, which follows a wrapper to
            // its inline ad and reports an error when that chain ends empty.
            if (vast.getElementsByTagName("Ad").getLength() == 0) {
                return "VAST response has no ads";
            }
            return null;
        } catch (Exception e) {
            return "Ad tag request failed: " + e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
