// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): a server's answer, whatever its status.
package com.zalteza.zapr.basesdk.net;

public class GenericHttpResponse {
    /** The body as text. */
    public String responseData;
    public String contentType;
}
