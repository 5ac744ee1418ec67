/*
 * Sends the SDK's server requests. Each public method checks that the values it needs are stored,
 * builds a body or query map, and hands it to NetworkHelper with two observers: this instance as
 * the network observer and the caller's observer. Replies come back through onApiResponse, which
 * passes them to NetworkResponseHandler along with the caller's observer. A request rejected for
 * an expired token is handed to RefreshAccessTokenTask. apiCreate and apiInit check the app id and
 * secret but not the access token. Every other request except sendInstallReferrer needs both the
 * secret and the token. If a check fails, nothing is sent and the caller's observer, if given, is
 * told at once with an error code.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.JsonParser;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.NetworkResponseHandler;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.GetNotificaitonObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.network.observers.NotificationSubscribeObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.NotificationUnSubscribeObserver;
import in.co.cc.nsdk.network.observers.PostNotificationObserver;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.sync.RefreshAccessTokenTask;
import in.co.cc.nsdk.utils.GCMUtil;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;
import in.co.cc.nsdk.utils.adinfo.AdvertisingIdAsyncTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements NetworkObserver {

    /**
     * Created by the first getsInstance call. Later calls return it unchanged and ignore their
     * context argument.
     */
    private static ApiManager mInstance;
    /**
     * Holds the application context rather than the one passed in, so the singleton does not keep
     * an Activity alive. It stays null if the constructor got null outside debug builds, and every
     * later call then passes null on to PreferenceUtils and NetworkHelper.
     */
    private Context mContext;

    /**
     * A null context throws in debug builds. Otherwise it is only logged and construction still
     * succeeds.
     */
    public ApiManager(Context context) {
        if (context == null) {
            if (NordedexConstants.DEBUG) {
                throw new NullPointerException("Context is null");
            } else {
                NLog.e("Context is null");
            }
        } else {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ApiManager getsInstance(Context c) {
        if (mInstance == null) {
            mInstance = new ApiManager(c);
        }
        return mInstance;
    }

    /**
     * True when the secret or the access token is missing. The && short-circuits, so a missing
     * secret skips the token check and its log or exception. In debug builds a missing value
     * throws instead of returning.
     */
    private boolean isInvalidateEssentialParams() {
        return !(validateNordedexSecret() && validateAccessToken());
    }

    /**
     * Despite the local name, returns true when a secret is stored and false when it is missing. A
     * missing secret throws IllegalStateException in debug builds and is only logged otherwise.
     */
    private boolean validateNordedexSecret() {
        boolean isInvalid = false;
        if (PreferenceUtils.getNordedexSecret(mContext) == null) {
            isInvalid = false;
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("Nordedex secret not set");
            } else {
                NLog.e("Nordedex secret not set");
            }
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    /**
     * Same contract as validateNordedexSecret, applied to the stored app name.
     */
    private boolean validateAppName() {
        boolean isInvalid = false;
        if (PreferenceUtils.getAppName(mContext) == null) {
            isInvalid = false;
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("App name not set");
            } else {
                NLog.e("App name not set");
            }
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    /**
     * Same contract as validateNordedexSecret, applied to the stored app id.
     */
    private boolean validateAppId() {
        boolean isInvalid = false;
        if (PreferenceUtils.getAppId(mContext) == null) {
            isInvalid = false;
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("App id not set");
            } else {
                NLog.e("App id not set");
            }
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    private boolean validateAppVersion() {
        boolean isInvalid = false;
        // getValidApp falls back to an empty model rather than null, so version is read without a
        // null check. TextUtils.isEmpty treats both null and "" as missing.
        AppModel appModel = AppManager.getsInstance(mContext)
                .getValidApp();
        if (TextUtils.isEmpty(appModel.version)) {
            isInvalid = false;
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("App version not set");
            } else {
                NLog.e("App version not set");
            }
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    /**
     * Same true-when-present contract as the secret check, including the throw in debug builds,
     * and it is public, so outside callers get that throw too.
     */
    public boolean validateAccessToken() {
        boolean isInvalid = false;
        if (PreferenceUtils.getAccessToken(mContext) == null) {
            isInvalid = false;
            if (NordedexConstants.DEBUG) {
                throw new IllegalStateException("Access token not set");
            } else {
                NLog.e("Access token not set");
            }
        } else {
            isInvalid = true;
        }
        return isInvalid;
    }

    public void apiCreate(final InitApiObserver externalObserver, final boolean allowCaching, final
    int priority, boolean fetchAdvertisingId) {
        // Needs the app id and secret, but no access token or app version. With fetchAdvertisingId
        // set, the caller's observer goes to AdvertisingIdAsyncTask and no body is built here.
        // Otherwise the create body from JsonParser is sent at once.
        if (validateAppId() && validateNordedexSecret()) {
            if (fetchAdvertisingId) {
                new AdvertisingIdAsyncTask(mContext, externalObserver).execute();
            } else {
                try {
                    JSONObject authInitJson = JsonParser.getAuthCreateJson(mContext);
                    // Passing this routes the reply through onApiResponse and token expiry through
                    // onTokenExpired, while the caller's observer is carried along as the final
                    // observer.
                    NetworkHelper.apiCreate(mContext, authInitJson, this,
                            externalObserver, allowCaching, priority);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The failure callback and the "false" init event are both inside the null
                    // check, so with no observer a failure leaves no trace beyond the stack trace.
                    if (externalObserver != null) {
                        externalObserver.onApiInit(false, e.getMessage());
                        NAZARASDK.Util.LogApiInitEvent("false");
                    }
                }
            }
        } else {
            if (externalObserver != null) {
                // Reached only when a value is missing outside debug builds, since in debug builds
                // the validator has already thrown.
                externalObserver.onApiInit(false, NetworkConstants.ErrorCodes.PARAM_ERROR.toString
                        ());
                NAZARASDK.Util.LogApiInitEvent("false");
            }
        }
    }

    public void apiInit(final InitApiObserver externalObserver, final boolean allowCaching, final
    int priority) {
        // Login counterpart of apiCreate: it also needs a non-empty stored app version, and it
        // never fetches the advertising id. The validators run before the try, so their debug
        // exceptions reach the caller.
        if (validateAppId() && validateNordedexSecret() && validateAppVersion()) {
            try {
                JSONObject authInitJson = JsonParser.getAuthLoginJson(mContext);
                NetworkHelper.apiLogin(mContext, authInitJson, this,
                        externalObserver, allowCaching, priority);
            } catch (Throwable e) {
                e.printStackTrace();
                if (externalObserver != null) {
                    externalObserver.onApiInit(false, e.getMessage());
                    NAZARASDK.Util.LogApiInitEvent("false");
                }
            }
        } else {
            if (externalObserver != null) {
                externalObserver.onApiInit(false, NetworkConstants.ErrorCodes.PARAM_ERROR.toString
                        ());
                NAZARASDK.Util.LogApiInitEvent("false");
            }
        }
    }

    public void getUserProfile(final UserProfileObserver userProfileObserver, final boolean
            allowCaching, final int priority) {
        // Like every other token-bearing call, it sends nothing and reports PARAM_ERROR when the
        // secret or token is missing.
        if (isInvalidateEssentialParams()) {
            if (userProfileObserver != null) {
                userProfileObserver.onUserFetched(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            NetworkHelper.getUserProfile(mContext, this, userProfileObserver, allowCaching,
                    priority);
        }
    }

    public void updateUserProfile(final UpdateUserProfileObserver externalObserver, final boolean
            allowCaching, final int priority, boolean fetchAdvertisingId) {

        if (isInvalidateEssentialParams()) {
            if (externalObserver != null) {
                externalObserver.onUserUpdated(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // As in apiCreate, the caller's observer goes to AdvertisingIdAsyncTask and no profile
            // body is built or sent from here.
            if (fetchAdvertisingId) {
                new AdvertisingIdAsyncTask(mContext, externalObserver).execute();
            } else {
                try {
                    NetworkHelper.updateUserProfile(mContext, JsonParser.getUserProfileJson
                                    (mContext),
                            this, externalObserver, allowCaching, priority);
                } catch (JSONException e) {
                    // Reports the PARSE_ERROR code rather than the exception message, unlike the
                    // JSON failures in apiCreate and updateAppAttributes.
                    e.printStackTrace();
                    if (externalObserver != null) {
                        externalObserver.onUserUpdated(false, NetworkConstants.ErrorCodes
                                .PARSE_ERROR.toString());
                    }
                }
            }
        }
    }

    public void getAppAttributes(final AppAttributeObserver externlalObserver, final boolean
            allowCaching, final int priority) {

        if (isInvalidateEssentialParams()) {
            if (externlalObserver != null) {
                externlalObserver.onAppAttributeFetched(false, NetworkConstants.ErrorCodes
                        .PARSE_ERROR.toString());
            }
        } else {
            // No request body is built here; NetworkHelper gets only the context, both observers
            // and the caching and priority settings.
            NetworkHelper.getAppAttributes(mContext, this, externlalObserver, allowCaching,
                    priority);
        }
    }

    public void updateAppAttributes(final UpdateAppObserver externlalObserver, final boolean
            allowCaching, final int priority) {
        if (isInvalidateEssentialParams()) {
            if (externlalObserver != null) {
                externlalObserver.onAppUpdated(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            try {
                // JsonParser's output is wrapped in a new JSONObject here. A JSONException from
                // that step or from NetworkHelper is reported with its message.
                JSONObject appAttributeJson = new JSONObject(JsonParser.getAppAttributeJson
                        (mContext));
                NetworkHelper.updateAppAttributes(mContext, appAttributeJson, this,
                        externlalObserver, allowCaching, priority);
            } catch (JSONException e) {
                e.printStackTrace();
                if (externlalObserver != null) {
                    externlalObserver.onAppUpdated(false, e.getMessage());
                }
            }
        }
    }

    public void deleteAppAttributes(final DeleteAppObserver externlalObserver, final boolean
            allowCaching, final int priority) {
        if (isInvalidateEssentialParams()) {
            if (externlalObserver != null) {
                externlalObserver.onAppDeleted(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // Like getAppAttributes, it sends no body from here, only the context and observers.
            NetworkHelper.deleteAppAttributes(mContext, this, externlalObserver, allowCaching,
                    priority);
        }

    }

    @Override
    public void onApiResponse(boolean isSuccess, int responseCode, String response, String
            requestCode, BaseObserver finalObserver) {
        // Logs the codes and the full raw response body at debug level before any handling.
        NLog.d("Response Code " + responseCode);
        NLog.d("Request Code " + requestCode);
        NLog.d("Response " + response);
        // Parsing the response and calling the caller's observer are left entirely to
        // NetworkResponseHandler.
        NetworkResponseHandler.onApiResponse(mContext, isSuccess, responseCode, response,
                requestCode, finalObserver);
    }

    @Override
    public void onTokenExpired(CommonRequest pendingRequest) {
        // Passes the context and the rejected request to RefreshAccessTokenTask. No callback to
        // the caller's observer is made here.
        RefreshAccessTokenTask.refreshAccessToken(mContext, pendingRequest);
    }

    /********************************************************************************
     * Notification API Interfaces
     *******************************************************************************/

    /**
     * Method to get the list of notifications for a user
     */
    public void getNotifications(int limit, GetNotificaitonObserver observer, final boolean
            allowCaching, final int priority) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onNotificationFetched(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // limit goes as a string query value, so 20 becomes "20". It is not range-checked, and
            // 0 or a negative value is sent as is.
            HashMap<String, String> getParams = new HashMap<String, String>();
            getParams.put("limit", String.valueOf(limit));
            NetworkHelper.getNotifications(mContext, this, observer, getParams, allowCaching,
                    priority);
        }
    }

    /**
     * Method to push Notification
     */
    public void pushNotifications(JSONObject pushData, PostNotificationObserver observer, final
    boolean allowCaching,
                                  final int priority) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onNotificationPushed(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // pushData is passed on as given, without any check of its content or a null check.
            NetworkHelper.pushNotifications(mContext, this, observer, pushData, allowCaching,
                    priority);
        }
    }

    /**
     * Method to enable push Notification
     */
    public void enablePush(final NotificationToggleListener observer, final boolean allowCaching,
                           final int priority) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                // The second argument marks this as an enable attempt; disablePush passes false in
                // the same slot.
                observer.onNotificationToggle(false, true, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // The GCM id is fetched asynchronously using the GOOGLE_APP_ID entry of the SDK
            // params, cast to String, so a non-String value throws ClassCastException here. The
            // secret and token check ran before this call and is not repeated when the callback
            // fires.
            NAZARASDK.Push.getGCMId((String) NAZARASDK.getAllParams().get("GOOGLE_APP_ID"), new
                    GCMUtil.GCMIdObserver() {
                        @Override
                        public void onGCMIdObtained(boolean success, String id) {
                            NLog.d("onGCMIdObtained, success=" + success + " ,id=" + id);
                            if (success) {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("os", "android");
                                // The body is only these two fields, for example {os=android,
                                // device_id=<obtained id>}.
                                params.put("device_id", id);
                                // ApiManager.this is needed here because a bare this would be the
                                // anonymous GCMIdObserver, not the NetworkObserver.
                                NetworkHelper.enablePush(mContext, ApiManager.this, observer,
                                        params, allowCaching, priority);
                            } else {
                                if (observer != null) {
                                    // Failing to get the id is reported through the same toggle
                                    // callback, so the caller hears back without any network
                                    // request being made.
                                    observer.onNotificationToggle(false, true,
                                            NetworkConstants.ErrorCodes.UNABLE_TO_GET_GCM_TOKEN
                                                    .toString());
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Method to disable push notifications
     */
    public void disablePush(final NotificationToggleListener observer, final boolean
            allowCaching, final int priority) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                // false marks this as a disable attempt, matching enablePush's true.
                observer.onNotificationToggle(false, false, NetworkConstants.ErrorCodes
                        .PARAM_ERROR.toString());
            }
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            // Disabling sends only the os field, with no device id.
            params.put("os", "android");
            NetworkHelper.disablePush(mContext, this, observer, params, allowCaching, priority);
        }
    }

    /**
     * Exposed method to subscribe to a notification topic
     */
    public void subscribeToTopic(String topic, NotificationSubscribeObserver observer,
                                 final boolean allowCaching, final int priority) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onTopicSubscribed(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // The topic string goes to NetworkHelper unchecked; a null or empty topic is not
            // caught here.
            NetworkHelper.subscribeToTopic(mContext, topic, this, observer, allowCaching, priority);
        }
    }

    /**
     * Exposed method to unsubscribe from a notification topic
     */
    public void unSubscribeToTopic(String topic, NotificationUnSubscribeObserver observer, final
    boolean allowCaching, final int priority) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onTopicUnSubscribed(false, NetworkConstants.ErrorCodes.PARAM_ERROR
                        .toString());
            }
        } else {
            // The unsubscribe path mirrors subscribeToTopic, with the same check and a separate
            // observer type.
            NetworkHelper.unSubscribeToTopic(mContext, topic, this, observer, allowCaching,
                    priority);
        }
    }

    /**
     * Event api exposed to send an event
     */
    public void event(JSONObject jsonObject, BaseObserver observer, final boolean allowCaching, final int
            priority) {
        // Unlike the other calls, a missing secret or token drops the event silently outside debug
        // builds, and the observer is never told.
        if (!isInvalidateEssentialParams()) {
            NetworkHelper.event(mContext, jsonObject, this, observer, allowCaching, priority);
        }
    }


    public void event(JSONObject jsonObject, final boolean allowCaching, final int
            priority) {
        if (!isInvalidateEssentialParams()) {
            // Same as the overload above but with no caller observer, so only this instance's
            // onApiResponse sees the reply.
            NetworkHelper.event(mContext, jsonObject, this, null, allowCaching, priority);
        }
    }


    public void sendInstallReferrer(HashMap<String, String> params, InstallReferrerObserver
            installReferrerObserver, final boolean allowCaching, final int
                                                    priority) {
        // No secret or token check here, so the referrer params are sent whatever is stored.
        NetworkHelper.sendInstallReferrer(mContext, this, installReferrerObserver, allowCaching,
                priority, params);

    }

}
