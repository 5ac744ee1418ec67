/*
 * Builds and sends ad-funnel analytics events for interstitial and video ads, one per funnel
 * stage: an opportunity check when an ad spot is reached, an opportunity to show when show is
 * called, and the network actually shown with its priority. Each event is built in a string map.
 * TDLogEvent then adds the user id, the lifetime session and the online/offline state, and sends
 * it under one analytics event name. Per-type state fields let the spot check log once until a
 * show log resets it, and a static spot counter links the stages. Readiness of each named network
 * is read from the SDK's mediation objects. A separate round collects first video requests until
 * enough active video networks have reported.
 */
package in.co.cc.nsdk.ad.nordedex_adfunnel;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.ad.mediation.MediationManager;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
* AdsFunnel use for tracking the Ads spot request
*
*/
public class AdsFunnel {

    /**
     * Maps each active network name to its priority, stored as text. Setting a name again replaces
     * its priority. The map is static, so all instances share it.
     */
    public static HashMap<String, String> videoNetwork = new HashMap<String, String>();
    public static HashMap<String, String> interstitialNetwork = new HashMap<String, String>();
    private static AdsFunnel sInstance;

    private static String VideoNetworkArr[] = {"tellalin", "unityads", "zaprads", "ironsrc", "dfp", "appnext",};
    private static String InterstitialNetworkArr[] = {"tellalin", "zaprads", "ironsrc", "admob", "mobvista", "dfp_ads", "dfp_cp", "dfp_html", "appnext"};

    /**
     * Per-type funnel state. It starts at -1 (IDEL), becomes OPPORTUNITY_CHECK after a spot log
     * and becomes OPPORTUNITY_SHOWN after a show log. adsSpotLogEvent skips while the state is
     * OPPORTUNITY_CHECK.
     */
    private int INTERSTITIAL_STATE = -1;
    private int VIDEO_STATE = -1;

    public int REQUEST_INDEX = -1;

    /**
     * Reused for each event built here and cleared at the start of each, so an event carries only
     * its own keys plus those TDLogEvent adds.
     */
    private HashMap<String, String> param = new HashMap<String, String>();;
    /**
     * Networks whose first video request has been seen in the current round, mapped from name to
     * priority text. It is emptied when the round completes.
     */
    private HashMap<String, String> firstRequest = new HashMap<String, String>();

    /**
     * adType codes accepted by the log methods. Any other value skips the state update and is
     * logged as Video by the spot and show logs.
     */
    public final int TYPE_INTERSTITIAL = 0;
    public final int TYPE_VIDEO = 1;

    /**
     * Slot indexes into the three-string array built by the spot and show logs.
     */
    private final int ADS_NETWORK = 0;
    private final int PRIORITY = 1;
    private final int AVAILABEL = 2;

    private final int IDEL = -1;
    private final int OPPORTUNITY_CHECK = 0 ;
    private final int OPPORTUNITY_SHOWN = 1 ;

    /**
     * Static counter sent as spot_index. Only adsSpotLogEvent advances it, and it does so after
     * sending. The show and shown events that follow therefore carry the next value: the first
     * spot logs 0, then the show logs 1.
     */
    private static int spotIndex = 0;

    public AdsFunnel(){}

    /**
     * Created lazily on the first call. The public constructor can still make other instances,
     * which share the static maps and spotIndex but keep their own param, firstRequest and states.
     */
    public static  AdsFunnel getInstance(){

        if(sInstance == null){
            sInstance = new AdsFunnel();
        }
        return sInstance;
    }

   /*
    * This method used to store the Active Video Ad network
    *
    */
    public void setActiveVideoNetwork(int priority, String networkName){
        // Priority is kept as a decimal string, e.g. 3 becomes "3".
        videoNetwork.put(networkName, ""+priority);
        MyLog("videoNetwork " +videoNetwork.get(networkName));
    }

   /*
    * This method used to store the Active Interstitial Ad network
    *
    */
    public void setActiveInterstitialNetwork(int priority, String networkName){
        interstitialNetwork.put(networkName, ""+priority);
        MyLog("interstitialNetwork " +interstitialNetwork.get(networkName));
    }

   /*
    * Returns true if the first request of this network was already recorded.
    * Otherwise records it, logs once all active video networks have sent one, and returns false.
    *
    */
    public boolean checkForFirstRequestSend(String networkName, int priority){

        // A network already in the current round returns true and changes nothing.
        if(!firstRequest.containsKey(networkName)){
            firstRequest.put(networkName, ""+priority);

            //check all network is request
             if(firstRequest.size() >= MediationManager.getInstance().activeVideoNetwork) {

                // send firstRequest Log
                MyLog("ALL FirstRequest done");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("action", "firstRequest");
                params.put("ads_type","video");

                String ads_network ="";
                // Joins the names with a trailing slash, e.g. "unityads/dfp/", in HashMap order
                // rather than call order. Each entry is removed, so the next call starts a new
                // round.
                Iterator it = firstRequest.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    ads_network = ads_network+pair.getKey()+"/";
                    System.out.println("====="+pair.getKey() + " = " + pair.getValue() +" network "+ads_network);
                    it.remove();
                }

                params.put("ads_network",ads_network);
                params.put("user_id", NAZARASDK.Util.getUserId());
                params.put("lifetime_session", "" + NAZARASDK.Util.getLifeTimeSessionNumber());
                // TDLogEvent sets user_id and lifetime_session again and adds connection.
                AdsFunnel.getInstance().TDLogEvent(params);
            }

            // The call that completes the round also returns false, because its network was new.
            return false;
        }

        return true;
    }

   /*
    * This method used to send request log for ads spot
    *
    */
    public void adsSpotLogEvent(HashMap<String, String> loadNetwork, int adType){

        // check mediation init
        if(MediationManager.getInstance().checkMediationInit() && loadNetwork!=null) {

            // Nothing is logged before mediation is initialised or when loadNetwork is null. After
            // that, a second spot check for the same type is dropped until adsShowLogEvent moves
            // the state to OPPORTUNITY_SHOWN.
            if (adType == TYPE_INTERSTITIAL) {
                if (INTERSTITIAL_STATE == OPPORTUNITY_CHECK) {
                    return;
                }
                INTERSTITIAL_STATE = OPPORTUNITY_CHECK;
            } else if (adType == TYPE_VIDEO) {
                if (VIDEO_STATE == OPPORTUNITY_CHECK) {
                    return;
                }
                VIDEO_STATE = OPPORTUNITY_CHECK;
            }

            //Log event for all load network
            MyLog("adsSpotLogEvent Network size " + loadNetwork.size());
            // Only the ADS_NETWORK slot is filled below. The other two slots are printed in the
            // debug log as they are.
            String adsNetwork[] = new String[]{"", "", ""};
            Iterator loadNetworkIterator = loadNetwork.entrySet().iterator();

            while (loadNetworkIterator.hasNext()) {
                Map.Entry networkPair = (Map.Entry) loadNetworkIterator.next();
                // Each loaded network becomes "name/ready/value//". For example, {"tellalin":"1"}
                // with a ready ad gives "tellalin/true/1//".
                adsNetwork[ADS_NETWORK] = adsNetwork[ADS_NETWORK] + networkPair.getKey() + "/" + sInstance.isAdsReady(adType, networkPair.getKey().toString()) + "/" + networkPair.getValue() + "//";
            }

            param.clear();
            param.put("Ad Network", adsNetwork[ADS_NETWORK]);
            param.put("Action", "opportunitycheck");
            param.put("spot_index", "" + spotIndex);
            if (adType == TYPE_INTERSTITIAL) {
                param.put("Ad type", "Interstitial");
            } else {
                param.put("Ad type", "Video");
            }

            MyLog("=====" + adsNetwork[ADS_NETWORK] + " = " + adsNetwork[PRIORITY] + " " + adsNetwork[AVAILABEL]);
            AdsFunnel.getInstance().TDLogEvent(param);
            // Advanced only after the event is sent, so this spot logged the previous value.
            spotIndex++;
        }
    }

   /*
    * This method used to send show log for ads spot.Call on the time of calling for show method
    *
    */
    public void adsShowLogEvent(HashMap<String, String> loadNetwork,int adType){

        // check mediation init
        if(MediationManager.getInstance().checkMediationInit() && loadNetwork!=null) {

            // Setting OPPORTUNITY_SHOWN re-opens adsSpotLogEvent for this type. Unlike the spot
            // log, repeated show logs are not suppressed, and spotIndex is left unchanged.
            if (adType == TYPE_INTERSTITIAL) {
                INTERSTITIAL_STATE = OPPORTUNITY_SHOWN;
            } else if (adType == TYPE_VIDEO) {
                VIDEO_STATE = OPPORTUNITY_SHOWN;
            }

            //Log event for all load network
            MyLog("adsShownLogEvent Network size "+ loadNetwork.size());
            String adsNetwork[] = new String[]{"","",""};
            Iterator loadNetworkIterator = loadNetwork.entrySet().iterator();

            while (loadNetworkIterator.hasNext()) {
                Map.Entry networkPair = (Map.Entry) loadNetworkIterator.next();
                // Same name/ready/value// format as the spot log, with readiness read at show
                // time.
                adsNetwork[ADS_NETWORK] = adsNetwork[ADS_NETWORK] + networkPair.getKey() + "/"+sInstance.isAdsReady(adType, networkPair.getKey().toString()) + "/" + networkPair.getValue() + "//";
            }

            param.clear();
            param.put("Ad Network", adsNetwork[ADS_NETWORK]);
            param.put("Action", "opportunityToShow");
            param.put("spot_index", "" + spotIndex);
            if(adType == TYPE_INTERSTITIAL){
                param.put("Ad type", "Interstitial");
            }else{
                param.put("Ad type", "Video");
            }

            MyLog("=====" + adsNetwork[ADS_NETWORK] + " = " + adsNetwork[PRIORITY] + " " + adsNetwork[AVAILABEL]);
            AdsFunnel.getInstance().TDLogEvent(param);

        }

    }

    /**
     * Logs the network that actually showed an ad, with its priority. It does not check mediation
     * init, always reports Available as true, and adds no Ad type when adType is neither code.
     */
    public void adShownOnPriority(String networkName,String priority, int adType){
        param.clear();
        param.put("Ad Network", networkName);
        param.put("Action", "opportunityShown");
        param.put("Priorities", priority);
        param.put("Available", "true");
        param.put("spot_index", "" + spotIndex);
        if(adType == TYPE_INTERSTITIAL){
            param.put("Ad type", "Interstitial");
        }else if(getInstance().TYPE_VIDEO == adType){
            param.put("Ad type", "Video");
        }

        AdsFunnel.getInstance().TDLogEvent(param);
    }

    /**
     * Maps a network name to its SDK readiness check: isAdReady for interstitials and
     * isVideoAvailable for videos. A name not listed for that type, or an unknown adType, gives
     * false. For example, "unityads" is checked only for video, and video uses "dfp" where
     * interstitials use "dfp_ads", "dfp_cp" and "dfp_html".
     */
    private boolean isAdsReady(int adType,String networkName){
        boolean isAdsReady = false;

        if(adType == TYPE_INTERSTITIAL){
            switch (networkName) {
                case "tellalin":
                    if (NAZARASDK.Mediation.TellalinAd.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "dfp_ads":
                    if (NAZARASDK.Mediation.DFPAds.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "dfp_cp":
                    if (NAZARASDK.Mediation.DFPCrosspromo.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "dfp_html":
                    if (NAZARASDK.Mediation.DFPHTML.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "zaprads":
                    if (NAZARASDK.Mediation.ZaprAds.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "ironsrc":
                    if (NAZARASDK.Mediation.IronsrcAds.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "admob":
                    if (NAZARASDK.Mediation.AdMob.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "mobvista":
                    if (NAZARASDK.Mediation.MobVistaAd.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
                case "appnext":
                    if (NAZARASDK.Mediation.AppNext.isAdReady()) {
                        isAdsReady = true;
                    }
                    break;
            }
        }else if(adType == TYPE_VIDEO){
            switch (networkName) {
                case "tellalin":
                    if (NAZARASDK.Mediation.TellalinAd.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
                case "unityads":
                    if (NAZARASDK.Mediation.UnityAd.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
                case "dfp":
                    if (NAZARASDK.Mediation.DFPVideo.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
                case "zaprads":
                    if (NAZARASDK.Mediation.ZaprAds.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
                case "ironsrc":
                    if (NAZARASDK.Mediation.IronsrcAds.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
                case "admob":
                    if (NAZARASDK.Mediation.AdMob.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
                case "appnext":
                    if (NAZARASDK.Mediation.AppNext.isVideoAvailable()) {
                        isAdsReady = true;
                    }
                    break;
            }
        }
        return isAdsReady;
    }

    /**
     * Writes at error level under the "AdsFunnel" tag, so these debug lines appear among error
     * logs.
     */
    private void MyLog(String log){
        Log.e("AdsFunnel", log);
    }

    /**
     * Adds the shared fields to the caller's own map, overwriting any user_id, lifetime_session or
     * connection already there, then sends it as the "nordedex_ads_funnel" event. A null map sends
     * nothing.
     */
    public void TDLogEvent(HashMap<String, String> params) {
        if (params != null) {

            params.put("user_id", NAZARASDK.Util.getUserId());
            params.put("lifetime_session", "" + NAZARASDK.Util.getLifeTimeSessionNumber());

            // Connectivity is read through the context held by MediationManager at send time.
            if (NetworkUtil.isConnected(MediationManager.getInstance().mContext)) {
                params.put("connection", "online");
            } else {
                params.put("connection", "offline");
            }
            System.out.println("===== Analytics " + params.size());
            NAZARASDK.Analytics.TDLogEvent("nordedex_ads_funnel", params);
        }
    }
}
