// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): sends one request over HttpURLConnection and
// tells the listener, on the worker's thread: any HTTP answer, errors included, is a completed
// request; no answer at all is a network error (1002).
package com.zalteza.zapr.basesdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkRequestWorker implements Runnable {
    private final GenericHttpRequest request;
    private final NetworkRequestListener listener;

    public NetworkRequestWorker(GenericHttpRequest request, NetworkRequestListener listener) {
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        GenericHttpResponse response = new GenericHttpResponse();
        try {
            connection = (HttpURLConnection) new URL(request.getCompleteRequestUrl()).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(request.httpMethod == null ? "GET" : request.httpMethod);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.postData != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.postData.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            response.contentType = connection.getContentType();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                response.responseData = body.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            NetworkError error = new NetworkError();
            error.errorCode = 1002;
            error.errorMessage = "Network error: " + e.getMessage();
            listener.onNetworkErrorOccurred(error, request);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        listener.onNetworkRequestComplete(response, request);
    }
}
