package in.co.cc.nsdk.network;

import android.content.Context;
import android.net.Uri;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every API call here builds a new CommonRequest, fills in the URL, headers, API index, request
 * type, both observers, persist flag and priority, and then hands it to VolleyHelper. The URL and
 * the API index in each method come from the same NetworkConstants.URL entry, so change them
 * together.
 */
public class NetworkHelper {

    /**
     * This method will set a generic header for all APIs
     * @param context -> For accessing {@link PreferenceUtils}
     * @return header map
     */
    public static HashMap<String, String> getGenericHeader(Context context){
        // A new map is built on every call, so a caller that changes the returned headers does not
        // affect other requests.
        HashMap<String, String> header = new HashMap<>();
        // The secret and the token are read from preferences each time. A request built after the
        // stored values change picks up the new values.
        header.put("x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(context));
        // The stored token is sent after a "Basic " prefix. Callers pass this map to the request
        // as is.
        header.put("Authorization", "Basic " + PreferenceUtils.getAccessToken(context));
        return header;
    }

    /**
     * This method will create a user in SDK server
     * @param context referenec to app context
     * @param jsonData data for the request
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void apiCreate(Context context, JSONObject jsonData, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        // A null context only logs and returns. No request is queued and neither observer is
        // called, so callers get no callback at all in this case.
        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        // The full URL is BASE_URL followed by the path of the AUTH_CREATE entry.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.AUTH_CREATE.getUrl();

        // Only the app secret header is sent here. getGenericHeader is not used, so this request
        // carries no Authorization header.
        Map<String, String> headers = new HashMap<>();
        headers.put("x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(context));

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(headers);
        request.setJsonData(jsonData);
        // The API index must come from the same enum entry as the URL on line 47.
        request.setApiIndex(NetworkConstants.URL.AUTH_CREATE.getId());
        // apiCreate and apiLogin use request type 1, the same value used by the other calls that
        // send a JSON body with a new record or event.
        request.setRequestType(1);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * This method will log in a user in SDK server
     * @param context referenec to app context
     * @param jsonData data for the request
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void apiLogin(Context context, JSONObject jsonData, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        // Same null-context rule as apiCreate: log, return, and notify no observer.
        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.AUTH_LOGIN.getUrl();

        // Like apiCreate, login sends only the app secret header and no Authorization header.
        Map<String, String> headers = new HashMap<>();
        headers.put("x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(context));

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(headers);
        request.setJsonData(jsonData);
        request.setApiIndex(NetworkConstants.URL.AUTH_LOGIN.getId());
        request.setRequestType(1);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * This method will return user profile
     * @param context referenec to app context
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void getUserProfile(Context context, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        // Same null-context rule: log, return, no callback.
        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.GET_USER_PROFILE.getUrl();

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        // Profile reads carry both the secret and the Authorization header from getGenericHeader.
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.GET_USER_PROFILE.getId());
        // No JSON body is set for this request, which matches type 0 in the other read-style calls
        // here.
        request.setRequestType(0);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * This method will set user profile on server
     * @param context referenec to app context
     * @param jsonData data for the request
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void updateUserProfile(Context context, JSONObject jsonData, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.UPDATE_USER_PROFILE.getUrl();

        // updateUserProfile and updateAppAttributes use type 2 with a JSON body and the generic
        // headers.
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(jsonData);
        request.setApiIndex(NetworkConstants.URL.UPDATE_USER_PROFILE.getId());
        request.setRequestType(2);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * This method will update the attributes for user
     * @param context referenec to app context
     * @param jsonData data for the request
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void updateAppAttributes(Context context, JSONObject jsonData, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.UPDATE_APP_ATTRIBUTES.getUrl();

        // The request is built the same way as in updateUserProfile, but with the
        // UPDATE_APP_ATTRIBUTES entry.
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(jsonData);
        request.setApiIndex(NetworkConstants.URL.UPDATE_APP_ATTRIBUTES.getId());
        request.setRequestType(2);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will get user attributes from server
     * @param context referenec to app context
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void getAppAttributes(Context context, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.GET_APP_ATTRIBUTES.getUrl();

        // Like getUserProfile, this sends no body and only the generic headers.
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.GET_APP_ATTRIBUTES.getId());
        request.setRequestType(0);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will delete user attributes from server
     * @param context referenec to app context
     * @param oInternalObserver internal observer for the request
     * @param oExOberver external observer for the requets
     * @param shouldPersist should persist the request
     * @param nPriority Priority of the request
     */
    public static void deleteAppAttributes(Context context, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.DELETE_APP_ATTRIBUTES.getUrl();

        // Type 3 is used here and in disablePush and unSubscribeToTopic. No body is set.
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.DELETE_APP_ATTRIBUTES.getId());
        request.setRequestType(3);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);

        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will destroy all pending requests
     */
    public static void destroyAllRequests(Context context){
        // Pending requests are cancelled through the same VolleyHelper.getInstance(context) path
        // that queued them. There is no null-context guard here.
        VolleyHelper.getInstance(context).destroyAllRequests();
    }

    /**
     * This method will make the request to get list of notifications
     * @param context reference to app context
     * @param oInternalBaseObserver {@link BaseObserver} for the request
     * @param oExOberver ExternalObserver {@link BaseObserver} for the request
     * @param params     Params for the request
     * @param shouldPersist If request should be persisted
     * @param nPriority Priority for the request
     */
    public static void getNotifications(Context context, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, HashMap<String, String> params, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        // The query parameters are appended to the URL by NetworkUtil.getUrlWithParams. The
        // request gets no separate param map.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.GET_NOTIFICATIONS.getUrl();

        // The URL is reassigned here, so the value passed to setUrl already includes the query
        // string.
        strbaseurl = NetworkUtil.getUrlWithParams(strbaseurl, params);

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.GET_NOTIFICATIONS.getId());
        request.setRequestType(0);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will make the request to push notifications
     * @param context reference to app context
     * @param oInternalBaseObserver {@link BaseObserver} for the request
     * @param oExOberver ExternalObserver {@link BaseObserver} for the request
     * @param pushData   Data for the request
     * @param shouldPersist If request should be persisted
     * @param nPriority Priority for the request
     */
    public static void pushNotifications(Context context, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, JSONObject pushData, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        // The JSON body comes from pushData, and type 1 is used, the same as the other calls that
        // post a body.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.POST_NOTIFICATIONS.getUrl();
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(pushData);
        request.setApiIndex(NetworkConstants.URL.POST_NOTIFICATIONS.getId());
        request.setRequestType(1);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will make the request to enable notifications
     * @param context reference to app context
     * @param oInternalBaseObserver {@link BaseObserver} for the request
     * @param oExOberver ExternalObserver {@link BaseObserver} for the request
     * @param params     Params for the request
     * @param shouldPersist If request should be persisted
     * @param nPriority Priority for the request
     */
    public static void enablePush(Context context, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, HashMap<String, String> params, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        // Unlike getNotifications and disablePush, the params are not added to the URL. They go
        // through setParam, so the URL stays as the bare path.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.ENABLE_NOTIFICATIONS.getUrl();
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setParam(params);
        request.setApiIndex(NetworkConstants.URL.ENABLE_NOTIFICATIONS.getId());
        request.setRequestType(1);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will make the request to disable notifications
     * @param context reference to app context
     * @param oInternalBaseObserver {@link BaseObserver} for the request
     * @param oExOberver ExternalObserver {@link BaseObserver} for the request
     * @param params     Params for the request
     * @param shouldPersist If request should be persisted
     * @param nPriority Priority for the request
     */
    public static void disablePush(Context context, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, HashMap<String, String> params, boolean shouldPersist, int nPriority) {

        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        // The params are placed in the URL, as in getNotifications, and not passed through
        // setParam.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.DISABLE_NOTIFICATIONS.getUrl();
        strbaseurl = NetworkUtil.getUrlWithParams(strbaseurl, params);
        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.DISABLE_NOTIFICATIONS.getId());
        request.setRequestType(3);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will make the request to subscribe to given topic
     * @param context reference to app context
     * @param oInternalBaseObserver {@link BaseObserver} for the request
     * @param oExOberver ExternalObserver {@link BaseObserver} for the request
     * @param shouldPersist If request should be persisted
     * @param nPriority Priority for the request
     */
    public static void subscribeToTopic(Context context, String topicID, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        // This method has no null check before context is used by getGenericHeader and
        // VolleyHelper.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.SUBSCRIBE_TOPIC.getUrl();

        // String.replace swaps every literal "$1" in the path for topicID; it does not treat "$1"
        // as a regex group. A null topicID throws NullPointerException here.
        strbaseurl = strbaseurl.replace("$1", topicID);

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.SUBSCRIBE_TOPIC.getId());
        request.setRequestType(1);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * This method will make the request to unsubscribe to given topic
     * @param context reference to app context
     * @param oInternalBaseObserver {@link BaseObserver} for the request
     * @param oExOberver ExternalObserver {@link BaseObserver} for the request
     * @param shouldPersist If request should be persisted
     * @param nPriority Priority for the request
     */
    public static void unSubscribeToTopic(Context context, String topicID, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority) {

        // Same URL template as subscribeToTopic, but with the UNSUBSCRIBE_TOPIC entry and type 3.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.UNSUBSCRIBE_TOPIC.getUrl();

        // Every "$1" is replaced literally, and topicID must not be null.
        strbaseurl = strbaseurl.replace("$1", topicID);

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(NetworkConstants.URL.UNSUBSCRIBE_TOPIC.getId());
        request.setRequestType(3);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * This method will make the request to notify SDK server of some event
     * @param context reference to application context
     * @param eventJson JsonObject with the Event Data
     * @param oInternalBaseObserver For internal SDK callback
     * @param oExOberver For External SDK callback
     * @param shouldPersist If the request should be persisted
     * @param nPriority Priority of the request
     */
    public static void event(Context context, JSONObject eventJson, BaseObserver oInternalBaseObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority){

        // This method also has no null-context check. It posts eventJson as the body with the
        // generic headers.
        String strbaseurl = NetworkConstants.BASE_URL + NetworkConstants.URL.EVENT_POST.getUrl();

        CommonRequest request = new CommonRequest();
        request.setUrl(strbaseurl);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(eventJson);
        request.setApiIndex(NetworkConstants.URL.EVENT_POST.getId());
        request.setRequestType(1);
        request.setInternalObserver(oInternalBaseObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * This method will send install referral values to the server
     * @param context reference to application context
     * @param oInternalObserver For internal SDK callback
     * @param oExOberver For External SDK callback
     * @param shouldPersist If the request should be persisted
     * @param nPriority Priority of the request
     * @param installReferralData install referral data as String,String Key Value pairs
     */
    public static void sendInstallReferrer(Context context, BaseObserver oInternalObserver, BaseObserver oExOberver, boolean shouldPersist, int nPriority, HashMap<String, String> installReferralData){

        // A null context returns before installReferralData is read. A null installReferralData
        // with a valid context throws on the first get below.
        if(context == null) {
            NLog.e("Context is null");
            return;
        }

        // The query is built in a fixed key order. A key missing from the map adds the text "null"
        // after its name, because Java string concatenation renders a null value that way. For
        // example, with no "app_date" entry the query contains "&date=null". The GCM path stores
        // the device id as "user_device_id", the install callback as "android_id".
        String install_referrer_params = "app_name="+ Uri.encode(installReferralData.get("app_name")) +
                "&android_id="+ Uri.encode(installReferralData.containsKey("android_id") ? installReferralData.get("android_id") : installReferralData.get("user_device_id")) +
                "&package_name="+ Uri.encode(installReferralData.get("package_name")) +
                "&date="+ Uri.encode(installReferralData.get("app_date")) +
                "&time="+ Uri.encode(installReferralData.get("app_time")) +
                "&utm_source="+ Uri.encode(installReferralData.get("utm_source")) +
                "&utm_medium="+ Uri.encode(installReferralData.get("utm_medium")) +
                "&utm_term="+ Uri.encode(installReferralData.get("utm_term")) +
                "&utm_content="+ Uri.encode(installReferralData.get("utm_content")) +
                "&utm_campaign="+ Uri.encode(installReferralData.get("utm_campaign")) +
                "&app_version="+ Uri.encode(installReferralData.get("app_version"));

        // The params string starts with "app_name=" and has no separator before it.
        // INSTALL_REFERRER_BASE_URL is used instead of BASE_URL, so that prefix has to supply
        // whatever comes before the first key.
        String strbaseurl = NetworkConstants.INSTALL_REFERRER_BASE_URL + install_referrer_params;

        System.out.println("=====***** url = " + strbaseurl);
        CommonRequest request = new CommonRequest();
        // No headers are set on this request. It is the only call in this class that sends neither
        // the app secret nor the Authorization header.
        request.setUrl(strbaseurl);
        // The API index still comes from NetworkConstants.URL, even though the URL itself is built
        // from INSTALL_REFERRER_BASE_URL.
        request.setApiIndex(NetworkConstants.URL.INSTALL_REFERRER_EVENT.getId());
        request.setRequestType(0);
        request.setInternalObserver(oInternalObserver);
        request.setExternalObserver(oExOberver);
        request.setIsPersist(shouldPersist);
        request.setPriority(nPriority);
        VolleyHelper.getInstance(context).networkCall(request);
    }
}
