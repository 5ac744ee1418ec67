/*
 * The two HTTP methods the SDK uses.
 */
package com.app.pokktsdk.enums;

/**
 * value is the HTTP method name given to HttpURLConnection.
 */
public enum RequestMethodType {

    GET("GET"),
    POST("POST");

    /**
     * Must be an exact method name, since it is given to the connection as-is.
     */
    private String value;

    RequestMethodType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
