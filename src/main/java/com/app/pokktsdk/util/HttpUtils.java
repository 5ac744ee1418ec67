/*
 * Runs HTTP requests over HttpURLConnection and builds URL-encoded query parts. httpGet is
 * httpRequest with no body. httpRequest applies the stored timeout, writes an optional body,
 * checks the status, reads the whole response into a UTF-8 string and always disconnects. The
 * parameter helpers encode values in UTF-8 and wrap encoding failures in PokktException.
 */
package com.app.pokktsdk.util;

import android.content.Context;

import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.SdkPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP calls of the SDK and the query building around them. The calls throw on any failure,
 * including a status outside 2xx, which the tracker tasks rely on to report a failed URL.
 */
public class HttpUtils {

    public static String httpGet(String url, Context context) throws Exception {
        return httpRequest(url, null, RequestMethodType.GET, context);
    }

    /**
     * A non-null body is sent form-encoded. The timeouts are the server's http_requests_timeout.
     */
    public static String httpRequest(String url, String body, RequestMethodType method, Context context) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int timeout = SdkPreferences.getInstance(context).getHttpTimeout();
            // The same value, in milliseconds, bounds the connect and each read.
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.getValue());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream output = connection.getOutputStream();
                output.write(body.getBytes("UTF-8"));
                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the status.
                output.close();
            }
            int code = connection.getResponseCode();
            // The status is checked before the body is read, so an error response's body is never
            // returned.
            if (!isSuccessCode(code)) {
                throw new PokktException("Server returned HTTP " + code);
            }
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB chunks until end of stream; the content-length header is not used.
            for (int count; (count = input.read(buffer)) != -1; ) {
                response.write(buffer, 0, count);
            }
            input.close();
            return response.toString("UTF-8");
        } finally {
            // Runs on success and on every throw, so each connection is released.
            connection.disconnect();
        }
    }

    /**
     * Appends the prefix and the URL-encoded value; a null value is sent empty.
     */
    public static void appendEncodedParam(StringBuilder builder, String prefix, String value) throws PokktException {
        try {
            // URLEncoder uses form encoding; for example, "a b&c" becomes "a+b%26c".
            builder.append(prefix).append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new PokktException("Could not encode " + prefix, e);
        }
    }

    /**
     * Like appendEncodedParam, but leaves out a value that is empty, blank or "null".
     */
    public static void appendParamIfValid(StringBuilder builder, String prefix, String value) throws PokktException {
        if (TellalinAdManager.isValidString(value)) {
            appendEncodedParam(builder, prefix, value);
        }
    }

    public static boolean isSuccessCode(int code) {
        // Example: 200 and 204 pass; 199, 301 and 404 fail.
        return code >= 200 && code < 300;
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Extra action trackers are fired only when they are web URLs.
     */
    public static boolean isTellalinUrl(String url) {
        return isHttpUrl(url);
    }
}
