/*
 * Plain fields filled by VideoAdResponseParser, with adm and cachedVideoFileUrl later updated by
 * pre-caching.
 */
package com.zalteza.zapr.videosdk.net;

/**
 * The ad server's answer to a video ad request.
 */
public class VideoAdResponse {
    /** Negative when an ad was served; otherwise the server's error code. */
    public int errorCode;
    /**
     * The server's text for errorCode; null when absent.
     */
    public String errorDesc;
    /** The ad's VAST XML. After pre-caching, its video URL points at the cached file. */
    public String adm;
    /** The cached video file's path, set by pre-caching. */
    public String cachedVideoFileUrl;
    /** How many cached videos to keep; 0 or less keeps the current limit. */
    public int cacheSize;
}
