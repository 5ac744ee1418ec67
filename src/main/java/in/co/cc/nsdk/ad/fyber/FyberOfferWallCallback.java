/*
 * Declares the listener for offer-wall events, from request and ready through show, error, close
 * and finish. Each method receives a string map of details.
 */
package in.co.cc.nsdk.ad.fyber;

import java.util.HashMap;

public interface FyberOfferWallCallback {
    void onFyberOWClosed(HashMap<String, String> data);

    void onFyberOWError(HashMap<String, String> data);

    void onFyberOWFinish(HashMap<String, String> data);

    void onFyberOWReady(HashMap<String, String> data);

    void onFyberOWRequestSend(HashMap<String, String> data);

    void onFyberOWShow(HashMap<String, String> data);


}
