// Stand-in for the Fyber offer-wall SDK (an ad service, not rebuilt): why an offer request failed.
package com.fyber.requesters;

public class RequestError {
    private final String description;

    public RequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
