/*
 * Internal link between the network layer and request handlers; the caller's observer is passed
 * along so the result can be routed back to it.
 */
package in.co.cc.nsdk.network.observers;

import in.co.cc.nsdk.network.CommonRequest;

/**
 * Internal observer of a request: gets the raw outcome of the call, or the request itself when the
 * server answers 401 so the token can be renewed first.
 */
public interface NetworkObserver extends BaseObserver {
    void onApiResponse(boolean success, int responseCode, String response, String requestCode, BaseObserver externalObserver);

    void onTokenExpired(CommonRequest pendingRequest);
}
