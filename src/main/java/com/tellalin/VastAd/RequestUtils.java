/*
 * Pluggable HTTP GET that returns the response body as a string.
 */
package com.tellalin.VastAd;

/**
 * Fetches a VAST document. VastAd calls it for each http(s) URL of a wrapper chain; an empty or
 * null answer ends the chain with error 301.
 */
public interface RequestUtils {
    String reqGet(String url);
}
