// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): a request that got no answer.
package com.zalteza.zapr.basesdk.net;

public class NetworkError {
    /** 1002: the server could not be reached or the connection broke. */
    public int errorCode;
    public String errorMessage;
}
