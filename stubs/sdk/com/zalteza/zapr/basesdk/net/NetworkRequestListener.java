// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): NetworkRequestWorker's outcome, on its thread.
package com.zalteza.zapr.basesdk.net;

public interface NetworkRequestListener {
    void onNetworkRequestComplete(GenericHttpResponse response, GenericHttpRequest request);

    void onNetworkErrorOccurred(NetworkError error, GenericHttpRequest request);
}
