/*
 * Routes each finished network call to a handler picked by its request code, and turns the raw
 * success flag and response body into a callback on the caller's observer. Each handler checks the
 * observer's type and does nothing if it doesn't match. Auth, user profile and app attribute
 * replies also update shared SDK state (tokens, app config, operator config, the stored user and
 * app) through the singleton managers and NAZARASDK helpers. Auth is a small loop: a login reply
 * carrying code 404 starts a create call, and a successful create reply starts login again with
 * the same observer.
 */
package in.co.cc.nsdk.network;

import android.content.Context;

import com.google.gson.Gson;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.model.auth.AuthResponseModel;
import in.co.cc.nsdk.model.auth.OperatorConfig;
import in.co.cc.nsdk.model.notification.NotificationModel;
import in.co.cc.nsdk.model.notification.RecievedNotificationMessage;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.GetNotificaitonObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationSubscribeObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.NotificationUnSubscribeObserver;
import in.co.cc.nsdk.network.observers.PostNotificationObserver;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResponseHandler {

    /**
     * Compares requestCode with each URL id in turn, so the first match wins. A null requestCode
     * throws inside the try and lands in the catch, like any error a handler lets escape. That
     * error is rethrown only when the DEBUG flag is set; otherwise it is logged and the observer
     * gets no callback from here.
     */
    public static void onApiResponse(Context mContext, boolean success, int responseCode, String response, String requestCode, BaseObserver finalObserver) {
        try {
            if (requestCode.equals(NetworkConstants.URL.AUTH_LOGIN.getId())) {
                handleResponseAuthInit(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.AUTH_CREATE.getId())) {
                handleResponseAuthCreate(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.UPDATE_USER_PROFILE.getId())) {
                handleUpdateUserProfile(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.GET_USER_PROFILE.getId())) {
                handleGetUserProfile(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.UPDATE_APP_ATTRIBUTES.getId())) {
                handleUpdateAppAttributes(mContext, success, response, finalObserver);
            } else if (requestCode.equals((NetworkConstants.URL.GET_APP_ATTRIBUTES.getId()))) {
                handleGetAppAttributes(mContext, success, response, finalObserver);
            } else if (requestCode.equals((NetworkConstants.URL.DELETE_APP_ATTRIBUTES.getId()))) {
                handleDeleteAppAttributes(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.GET_NOTIFICATIONS.getId())) {
                handleGetNotification(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.POST_NOTIFICATIONS.getId())) {
                handlePostNotification(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.ENABLE_NOTIFICATIONS.getId())) {
                handleEnableNotification(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.DISABLE_NOTIFICATIONS.getId())) {
                handleDisableNotification(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.SUBSCRIBE_TOPIC.getId())) {
                handleSubscribeTopic(mContext, success, response, finalObserver);
            } else if (requestCode.equals(NetworkConstants.URL.UNSUBSCRIBE_TOPIC.getId())) {
                handleUnSubscribeTopic(mContext, success, response, finalObserver);
            } else if (requestCode.equals((NetworkConstants.URL.LIFE_CYCLE_EVENTS.getId()))) {
                // Lifecycle event replies go through the create handler, so they only reach an
                // observer that is an InitApiObserver.
                handleResponseAuthCreate(mContext, success, response, finalObserver);
            } else {
                // Install referrer replies reach their observer and are then also printed, the
                // same as request codes that match nothing.
                if (requestCode.equals(NetworkConstants.URL.INSTALL_REFERRER_EVENT.getId())) {
                    handleInstallReferrer(mContext, success, response, finalObserver);
                }
                System.out.println("=====***** requestCode " + requestCode + " success " + success
                        + " response " + response);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (NordedexConstants.DEBUG) throw e;
            else
                NLog.e("Api response error" + (e != null ? e.getMessage() : "null"));
        }
    }

    private static boolean isResponseError(String response) {
        return false;
    }

    /**
     * Handles the reply to the create call. Login reaches it when its reply has code 404. On
     * success it starts login again instead of calling the observer, so that observer is called
     * only once the next login reply arrives.
     */
    private static void handleResponseAuthCreate(Context c, boolean success, String response, BaseObserver finalObserver) {

        try {
            // Clears the stored advertising id first. A failure here is only printed, so the
            // observer is still handled.
            DeviceManager.getsInstance(c).setAdvertisingId(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        InitApiObserver initApiObserver = null;
        System.out.println("API Create User response():: 000000000000000000000000000000000");
        if (finalObserver != null && finalObserver instanceof InitApiObserver) {
            initApiObserver = (InitApiObserver) finalObserver;
        }
        // Without an InitApiObserver there is nobody to continue the login flow with, so the reply
        // is dropped.
        if (initApiObserver == null) {
            System.out.println("API Create User response():: 1111111111111111111111111111111111");
            return;
        }
        if (success && !isResponseError(response)) {
            NAZARASDK.Api.apiInit(initApiObserver);
        } else {
            System.out.println("API Create User response():: 2222222222222222222222222222222222");
            // On failure, the observer and the init event log both get "false", and no login is
            // attempted.
            initApiObserver.onApiInit(false, response);
            NAZARASDK.Util.LogApiInitEvent("false");
        }
    }

    /**
     * Parses the login reply and applies app config and operator config before it looks at
     * success. Settings carried in a failed reply are therefore still applied, and they apply even
     * when no observer was given.
     */
    public static void handleResponseAuthInit(Context c, boolean success, String response, BaseObserver finalObserver) {
        InitApiObserver initApiObserver = null;
        if (finalObserver != null && finalObserver instanceof InitApiObserver) {
            initApiObserver = (InitApiObserver) finalObserver;
        }
        try {
            AuthResponseModel authResponseModel = JsonParser.parseAuthInitResponse(response);
            updateAppConfig(authResponseModel);
            updateOperatorConfig(c, authResponseModel);
            if (initApiObserver != null) {
                // Needs a parsed model even when success is true. A model with a null token model
                // throws on the next lines, and the outer catch reports false.
                if (success && !isResponseError(response) && authResponseModel != null) {
                    HashMap<String, String> token = new HashMap<>();
                    token.put("access_token", authResponseModel.getTokenModel().accessToken);
                    token.put("refresh_token", authResponseModel.getTokenModel().refreshToken);
                    // Tokens are stored before the observer is told, so code running in onApiInit
                    // already sees the new tokens.
                    NAZARASDK.Token.updateTokens(token);
                    initApiObserver.onApiInit(true, response);
                    NAZARASDK.Util.LogApiInitEvent("true");
                } else {
                    if (response != null) {
                        try {
                            // A reply whose JSON "code" is 404 hands the same observer to the
                            // create call and returns without any callback here. A body that isn't
                            // JSON, or has no "code", is printed and falls through to the failure
                            // callback.
                            if ((new JSONObject(response)).getInt("code") == 404) {
                                NAZARASDK.Api.apiCreate(initApiObserver);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    initApiObserver.onApiInit(false, response);
                    NAZARASDK.Util.LogApiInitEvent("false");
                }
            }
        } catch (Throwable e) {
            // Any parse or callback error ends in one failure callback. An exception thrown by
            // onApiInit(true) itself also lands here, so that observer can be called a second time
            // with false.
            e.printStackTrace();
            if (initApiObserver != null) {
                initApiObserver.onApiInit(false, response);
                NAZARASDK.Util.LogApiInitEvent("false");
            }
        }
    }

    /**
     * Builds the operator string that SPManager stores with updateMCCMNC, from the operator config
     * in a login reply.
     */
    private static void updateOperatorConfig(Context c, AuthResponseModel authResponseModel) {
        if (authResponseModel == null) {
            NLog.e("AuthResponseModel null");
            return;
        }
        try {
            OperatorConfig oc = authResponseModel.getOperatorConfig();
            // Only code, shortCode and keyword are required. Country and operator may be null, and
            // string concatenation then writes them as "null".
            if (oc == null || oc.code == null || oc.shortCode == null || oc.keyword == null) {
                return;
            }
            // Fields are joined with "|" and sub-keywords are added after a space each. With code
            // C, country N, operator O, shortCode S, keyword K and sub-keywords a and b, the
            // result is "C|N|O|S|K a b".
            String s = oc.code + "|" +
                    oc.country + "|" +
                    oc.operator + "|" +
                    oc.shortCode + "|" +
                    oc.keyword;
            if (oc.subkeywords != null && oc.subkeywords.size() > 0) {
                for (String skw : oc.subkeywords) {
                    s += " " + skw;
                }
            }
            SPManager.getInstance(c).updateMCCMNC(s);
            NLog.d("formed operator config: " + s);
        } catch (Throwable e) {
            // Errors are logged and swallowed, so the login callback still runs.
            NLog.e("updateOperatorConfig failed in handleResponseAuthInit");
            e.printStackTrace();
        }
    }

    private static void updateAppConfig(AuthResponseModel authResponseModel) {
        if (authResponseModel == null) {
            NLog.e("AuthResponseModel null");
            return;
        }
        try {
            if (authResponseModel.getSdkAppConfig() != null) {
                // Serializes the parsed app config back to JSON with Gson and hands it to
                // AppConfig, then calls reflectFromAppConfig so the new params take effect.
                // Without that second call the update would only store the params.
                NAZARASDK.AppConfig.updateParams(new Gson().toJson(authResponseModel.getSdkAppConfig()));
                NAZARASDK.AppConfig.reflectFromAppConfig();
            }
        } catch (Throwable e) {
            NLog.e("App config update failed in handleResponseAuthInit");
            e.printStackTrace();
        }
    }


    /**
     * Like the create handler, it clears the advertising id before anything else. The observer's
     * flag is just the transport success flag combined with isResponseError.
     */
    public static void handleUpdateUserProfile(Context c, boolean success, String response, BaseObserver finalObserver) {

        try {
            DeviceManager.getsInstance(c).setAdvertisingId(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        UpdateUserProfileObserver updateUserObserver = null;
        if (finalObserver != null && finalObserver instanceof UpdateUserProfileObserver) {
            updateUserObserver = (UpdateUserProfileObserver) finalObserver;
        }
        if (updateUserObserver != null) {
            if (success && !isResponseError(response)) {
                updateUserObserver.onUserUpdated(true, response);
            } else {
                updateUserObserver.onUserUpdated(false, response);
            }
        }
    }

    /**
     * Parses the profile and passes it to UserManager.updateUser before checking success. That
     * call also happens for a failed reply, and when the parser returns null.
     */
    public static void handleGetUserProfile(Context mContext, boolean success, String response, BaseObserver finalObserver) {
        UserProfileObserver userObserver = null;
        if (finalObserver != null && finalObserver instanceof UserProfileObserver) {
            userObserver = (UserProfileObserver) finalObserver;
        }
        try {
            UserModel userModel = JsonParser.parseUserProfileResponse(response);
            UserManager.getsInstance(mContext).updateUser(userModel);
            if (userObserver != null) {
                // Success also needs a non-null parsed user. Any parse or update error goes to the
                // catch and reports false, if an observer is present.
                if (success && !isResponseError(response) && userModel != null) {
                    userObserver.onUserFetched(true, response);
                } else {
                    userObserver.onUserFetched(false, response);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (userObserver != null) {
                userObserver.onUserFetched(false, response);
            }
        }
    }

    public static void handleUpdateAppAttributes(Context mContext, boolean success, String response, BaseObserver finalObserver) {
        UpdateAppObserver updateAppObserver = null;
        if (finalObserver != null && finalObserver instanceof UpdateAppObserver) {
            updateAppObserver = (UpdateAppObserver) finalObserver;
        }
        if (updateAppObserver != null) {
            if (success && !isResponseError(response)) {
                updateAppObserver.onAppUpdated(true, response);
            } else {
                updateAppObserver.onAppUpdated(false, response);
            }
        }
    }

    /**
     * Unlike the user profile handler, it parses and updates only when an AppAttributeObserver was
     * given. AppManager is updated only on success with a non-null model.
     */
    public static void handleGetAppAttributes(Context mContext, boolean success, String response, BaseObserver finalObserver) {
        AppAttributeObserver appAttributeObserver = null;
        if (finalObserver != null && finalObserver instanceof AppAttributeObserver) {
            appAttributeObserver = (AppAttributeObserver) finalObserver;
        }
        if (appAttributeObserver != null) {
            try {
                AppModel attributes = JsonParser.parseAppAttributesResponse(response);
                if (success && !isResponseError(response) && attributes != null) {
                    AppManager.getsInstance(mContext).updateApp(attributes);
                    appAttributeObserver.onAppAttributeFetched(true, response);
                }else {
                    appAttributeObserver.onAppAttributeFetched(false, response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                appAttributeObserver.onAppAttributeFetched(false, response);
            }
        }
    }

    public static void handleDeleteAppAttributes(Context mContext, boolean success, String response, BaseObserver finalObserver) {
        DeleteAppObserver deleteAppObserver = null;
        if (finalObserver != null && finalObserver instanceof DeleteAppObserver) {
            deleteAppObserver = (DeleteAppObserver) finalObserver;
        }
        if (deleteAppObserver != null) {
            if (success && !isResponseError(response)) {
                deleteAppObserver.onAppDeleted(true, response);
            } else {
                deleteAppObserver.onAppDeleted(false, response);
            }
        }
    }

    /**
     * On success it reads the "notifications" object: its "count" and the "msgs" array, each
     * message's "msg" text and "custom" attributes. The observer then receives the raw response
     * string, not the parsed model.
     */
    public static void handleGetNotification(Context mContext, boolean success, String response, BaseObserver finalObserver) {
        GetNotificaitonObserver notificationObserver = null;
        try {
            if (finalObserver != null)
                if (finalObserver instanceof GetNotificaitonObserver) {
                    notificationObserver = (GetNotificaitonObserver) finalObserver;
                }
            if (notificationObserver != null) {
                if (success && !isResponseError(response)) {
                    //Parse response
                    NotificationModel nm = new NotificationModel();
                    // A body that isn't JSON throws here. If the "notifications" key is missing,
                    // optJSONObject returns null and the next line throws a NullPointerException.
                    // Both go to the catch, which reports false.
                    JSONObject jRoot = new JSONObject(response);
                    jRoot = jRoot.optJSONObject("notifications");
                    nm.count = jRoot.optInt("count");
                    JSONArray jMsgs = jRoot.optJSONArray("msgs");
                    if (jMsgs != null && jMsgs.length() > 0) {
                        ArrayList<RecievedNotificationMessage> rnms = new ArrayList<>(jMsgs.length());
                        for (int i = 0; i < jMsgs.length(); i++) {
                            JSONObject individualMsg = jMsgs.optJSONObject(i);
                            // Array entries that aren't objects are skipped, so the list can be
                            // shorter than the array. A message without "msg" gets an empty string
                            // from optString.
                            if (individualMsg != null) {
                                RecievedNotificationMessage rnm = new RecievedNotificationMessage();
                                rnm.mMsg = individualMsg.optString("msg");
                                JSONObject jCustom = individualMsg.optJSONObject("custom");
                                // Custom attributes are set only when "custom" is a non-empty
                                // object. optString turns each value into its string form, so a
                                // number 5 becomes "5", and a nested object becomes its JSON text.
                                if (jCustom != null && jCustom.length() > 0) {
                                    HashMap<String, String> customAttrib = new HashMap<>(jCustom.length());
                                    //Iterate over jCustom
                                    Iterator<String> iter = jCustom.keys();
                                    if (iter != null) {
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            String val = jCustom.optString(key);
                                            customAttrib.put(key, val);
                                        }
                                        rnm.mCustomAttributes = customAttrib;
                                    }
                                }
                                rnms.add(rnm);
                            }
                        }
                        nm.msgs = rnms;
                    }
                    //End of parsing
                    notificationObserver.onNotificationFetched(true, response);
                } else {
                    notificationObserver.onNotificationFetched(false, response);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (notificationObserver != null) {
                notificationObserver.onNotificationFetched(false, response);
            }
        }

    }

    private static void handlePostNotification(Context c, boolean success, String response, BaseObserver finalObserver) {
        PostNotificationObserver observer = null;
        if (finalObserver != null && finalObserver instanceof PostNotificationObserver) {
            observer = (PostNotificationObserver) finalObserver;
        }
        if (observer != null) {
            if (success && !isResponseError(response)) {
                observer.onNotificationPushed(true, response);
            } else {
                observer.onNotificationPushed(false, response);
            }
        }
    }

    /**
     * Both toggle handlers call the same listener. The second argument tells them apart: true here
     * for enable, false in the disable handler. The first argument is the outcome.
     */
    private static void handleEnableNotification(Context c, boolean success, String response, BaseObserver finalObserver) {
        NotificationToggleListener observer = null;
        if (finalObserver != null && finalObserver instanceof NotificationToggleListener) {
            observer = (NotificationToggleListener) finalObserver;
        }
        if (observer != null) {
            if (success && !isResponseError(response)) {
                observer.onNotificationToggle(true, true, response);
            } else {
                observer.onNotificationToggle(false, true, response);
            }
        }
    }

    private static void handleDisableNotification(Context c, boolean success, String response, BaseObserver finalObserver) {
        NotificationToggleListener observer = null;
        if (finalObserver != null && finalObserver instanceof NotificationToggleListener) {
            observer = (NotificationToggleListener) finalObserver;
        }
        if (observer != null) {
            if (success && !isResponseError(response)) {
                observer.onNotificationToggle(true, false, response);
            } else {
                observer.onNotificationToggle(false, false, response);
            }
        }
    }

    /**
     * The subscribe and unsubscribe handlers pass the transport success flag straight through,
     * without the isResponseError check the other handlers make.
     */
    private static void handleSubscribeTopic(Context c, boolean success, String response, BaseObserver finalObserver) {
        NotificationSubscribeObserver observer = null;
        if (finalObserver != null && finalObserver instanceof NotificationSubscribeObserver) {
            observer = (NotificationSubscribeObserver) finalObserver;
        }
        if (observer != null) {
            observer.onTopicSubscribed(success, response);
        }
    }

    private static void handleUnSubscribeTopic(Context c, boolean success, String response, BaseObserver finalObserver) {
        NotificationUnSubscribeObserver observer = null;
        if (finalObserver != null && finalObserver instanceof NotificationUnSubscribeObserver) {
            observer = (NotificationUnSubscribeObserver) finalObserver;
        }
        if (observer != null) {
            observer.onTopicUnSubscribed(success, response);
        }
    }


    /**
     * Only reached from the dispatcher's fallback branch. The observer gets the success flag and
     * the body unchanged.
     */
    private static void handleInstallReferrer(Context c, boolean success, String response, BaseObserver finalObserver) {
        InstallReferrerObserver observer = null;
        if (finalObserver != null && finalObserver instanceof InstallReferrerObserver) {
            observer = (InstallReferrerObserver) finalObserver;
        }
        if (observer != null) {
            observer.onInstallReferrerSend(success, response);
        }
    }
}
