/*
 * Measures HTTP requests made through Volley. init checks the two keys and creates the shared
 * MetricsLogger. httpStack returns a HurlStack that records each request's start time and builds
 * an HTTPMetrics when the response body is opened. It wraps the body so that its end, cancellation
 * or error sends the metric once through send. Until init has run, metricsLogger is null and the
 * stack passes bodies through unmeasured, so init must come before any request that should be
 * measured.
 */
package com.evtenia.speed;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Entry point of the network-speed client: init checks the app's keys and starts the metrics
 * logger that HTTPMetrics reports to.
 */
public class EvteNiaClient {
    private static final String TAG = "EvteNia";

    public static MetricsLogger metricsLogger;

    public static void init(Activity activity, String key, String key2) {
        // Both keys must be non-null; nothing else about them is checked here.
        if (key == null || key2 == null) {
            throw new IllegalArgumentException("EvteNia needs both keys");
        }
        // Each init replaces the logger with a new instance.
        metricsLogger = new MetricsLogger();
        Log.i(TAG, "started for " + activity.getPackageName());
    }

    /**
     * The HTTP stack for the app's Volley queues. While EvteNia is started, each response gets an
     * HTTPMetrics and its body an EvteNiaInputStream that sends the metric when the body ends.
     */
    public static HurlStack httpStack() {
        return new HurlStack() {
            // Per-thread, so concurrent requests on different threads keep their own start times.
            private final ThreadLocal<Long> started = new ThreadLocal<Long>();

            @Override
            public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                    throws IOException, AuthFailureError {
                // Stored before the request starts, so the metric's start time covers connecting
                // and server time.
                started.set(System.currentTimeMillis());
                return super.executeRequest(request, additionalHeaders);
            }

            @Override
            protected InputStream createInputStream(Request<?> request, HttpURLConnection connection) {
                InputStream body = super.createInputStream(request, connection);
                if (metricsLogger == null) {
                    return body;
                }
                final HTTPMetrics metric = new HTTPMetrics(connection.getURL().toString());
                // Read on the same thread that stored it in executeRequest.
                metric.startTimeInMillisec = started.get();
                metric.setRequestMethod(connection.getRequestMethod());
                try {
                    metric.httpStatusCode = connection.getResponseCode();
                } catch (Exception e) {
                    // The stack has read the code already.
                }
                // Marked when the body stream is created, so first-byte time is taken at this
                // point rather than at the first read.
                metric.firstByteReceived();
                return new EvteNiaInputStream(body, new ProxyStreamListener() {
                    @Override
                    public void onComplete(long bytesRead) {
                        send(metric, bytesRead, false);
                    }

                    @Override
                    public void onCancelled(long bytesRead, HTTPMetrics.PZCancelReason reason) {
                        send(metric, bytesRead, true);
                    }

                    @Override
                    public void onError(Exception e, long bytesRead, HTTPMetrics.PZFailureReason reason) {
                        metric.statusCode = HTTPMetrics.PZRequestStatus.kPZFailed;
                        send(metric, bytesRead, false);
                    }
                });
            }
        };
    }

    private static void send(HTTPMetrics metric, long bytesRead, boolean cancelled) {
        // Guard so that a metric already ended or cancelled is not sent again if a second callback
        // arrives.
        if (metric.isComplete()) {
            return;
        }
        // The byte count comes from the stream wrapper, not from the response headers.
        metric.bytesReceived = bytesRead;
        if (cancelled) {
            metric.cancel();
        } else {
            metric.end();
        }
        metric.sendNonPZMetric(null);
    }

    /**
     * Logs each request's metric.
     */
    public static class MetricsLogger {
        public void logMetric(int status, int httpStatus, String url, byte flags, int bytes, byte conditions,
                              int linkedIndex, long startMs, long firstByteMs, boolean fromPZ, int regexStatus) {
            // Example: startMs 1000 and firstByteMs 1250 log firstByte=250ms; a firstByteMs of 0
            // logs -1.
            Log.d(TAG, "metric " + status + " " + httpStatus + " " + url + " bytes=" + bytes
                    + " firstByte=" + (firstByteMs == 0 ? -1 : firstByteMs - startMs) + "ms");
        }
    }
}
