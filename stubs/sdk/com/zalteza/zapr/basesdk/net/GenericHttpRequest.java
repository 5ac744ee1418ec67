// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): one HTTP request for NetworkRequestWorker.
package com.zalteza.zapr.basesdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericHttpRequest {
    public String requestBaseUrl;
    /** "GET" or "POST". */
    public String httpMethod;
    /** The body; null sends none. */
    public String postData;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void addRequestHeader(String name, String value) {
        headers.put(name, value);
    }

    /** The URL the request goes to. */
    public String getCompleteRequestUrl() {
        return requestBaseUrl;
    }
}
