/*
 * Callbacks tracing one video ad through its life: the server's response, readiness once the video
 * is cached, start, click, finish and player close, with errors at any stage sent to
 * onVideoAdError.
 */
package com.zalteza.zapr.videosdk;

import com.zalteza.zapr.videosdk.net.VideoAdResponse;

/**
 * Events of one ZaprVideoAd, all on the main thread.
 */
public interface ZaprVideoAdEventListener {
    /** A request, parse, cache or playback failure with its code (see ZaprVideoAd). */
    void onVideoAdError(int errorCode, String errorMessage);

    /** The server served an ad; with pre-caching the video is still downloading. */
    void onResponseReceived(VideoAdResponse response);

    /** The ad can be shown; vastXml is the response's VAST, pointing at the cached video. */
    void onAdReady(VideoAdResponse response, String vastXml);

    void onVideoAdStarted();

    void onVideoAdClicked();

    /** The video played to its end. */
    void onVideoAdFinished();

    void onVideoPlayerClosed();
}
