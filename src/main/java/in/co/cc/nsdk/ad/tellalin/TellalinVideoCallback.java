/*
 * Declares the video callbacks for Tellalin, covering initialisation, request sending, caching,
 * availability, show, display, skip, completion, gratification and close. Every method receives a
 * string-to-string map named adLog with that event's data, and none returns a value.
 */
package in.co.cc.nsdk.ad.tellalin;

import java.util.HashMap;

/**
* TellalinAds callbacks for Video
*
*/

public interface TellalinVideoCallback
{

    void onAdClosed(HashMap<String,String> adLog);

    void onAdSkipped(HashMap<String,String> adLog);

    void onAdGratified(HashMap<String,String> adLog);

    void onAdCompleted(HashMap<String,String> adLog);

    void onTellalinInitialised(HashMap<String,String> adLog);

    void onTellalinShowVideo(HashMap<String,String> adLog);

    void onAdAvailabilityStatus(HashMap<String,String> adLog);

    void onTellalinVideoRequestSend(HashMap<String,String> adLog);

    void onAdDisplayed(HashMap<String,String> adLog);

    void onAdCachingCompleted(HashMap<String,String> adLog);

    void onAdCachingFailed(HashMap<String,String> adLog);

}
