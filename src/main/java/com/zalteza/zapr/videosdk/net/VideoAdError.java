/*
 * Plain holder pairing an error code with its message text.
 */
package com.zalteza.zapr.videosdk.net;

/**
 * An error code and message as reported to ZaprVideoAdEventListener.onVideoAdError.
 */
public class VideoAdError {
    public int errorCode;
    public String errorMessage;
}
