/*
 * Holds the library's fixed values: a UTF-8 charset, VAST error codes, card creative type names
 * and video script bases, plus HTTP timeouts that can be overridden at runtime. Each timeout
 * getter returns the value stored by its setter, or the 10000 ms default until that setter has
 * been called.
 */
package com.tellalin.VastAd;

import java.nio.charset.Charset;

/**
 * Constants class contains the constant variables and also stores HTTP timeOut related configuration
 */
public final class Constants {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Constants related to VAST Error codes
     */
    public static final int VAST_AD_SUCCESS = 0;

    public static final int VAST_AD_ERROR_IMPROPER_XML = 100;
    public static final int VAST_AD_ERROR_INVALID_VAST = 101;
    public static final int VAST_AD_ERROR_VAST_VERSION_INCOMPATIBLE = 102;
    /**
     * Shares the value 102 with the incompatible-version code, so the two cannot be told apart by
     * comparing values.
     */
    public static final int VAST_AD_ERROR_VAST_VERSION_ABSENT = 102;
    public static final int VAST_AD_ERROR_INLINE_ABSENT = 300;
    public static final int VAST_AD_ERROR_AD_ABSENT = 303;
    public static final int VAST_AD_ERROR_WRAPPER_LIMIT_REACHED = 302;
    public static final int VAST_AD_ERROR_MEDIAFILE_INCOMPATIBLE = 405;
    public static final int VAST_AD_ERROR_EMPTY_URL_CONTENT = 301;
    public static final int VAST_AD_ERROR_UNDEFINED_ERROR = 900;


    public static final String CARD_CREATIVE_TYPE_IMAGE = "image";
    public static final String CARD_CREATIVE_TYPE_HTML = "html";
    /**
     * The two script bases differ only in URL scheme.
     */
    public static final String VIDEO_JS_BASE = "http://video.adcdn.example/video-js-4.12";
    public static final String VIDEO_HTTPS_JS_BASE = "https://video.adcdn.example/video-js-4.12";

    /**
     * Null means not yet set, and the getter then falls back to the default constant.
     */
    private static Integer readTimeOut;
    public static final int HTTP_READ_TIMEOUT_IN_MILLIS = 10000;
    private static Integer connectTimeOut;
    public static final int HTTP_CONNECT_TIMEOUT_IN_MILLIS = 10000;

    public static int getConnectTimeOut() {
        return connectTimeOut != null ? connectTimeOut : HTTP_CONNECT_TIMEOUT_IN_MILLIS;
    }

    public static int getReadTimeOut() {
        return readTimeOut != null ? readTimeOut : HTTP_READ_TIMEOUT_IN_MILLIS;
    }

    /**
     * Stores the value as given with no range check, and because the field is static it affects
     * every later getConnectTimeOut call in the process.
     */
    public static void setConnectTimeOut(int timeoutInMillis) {
        connectTimeOut = timeoutInMillis;
    }

    public static void setReadTimeOut(int timeoutInMillis) {
        readTimeOut = timeoutInMillis;
    }

    private Constants() {
    }
}
