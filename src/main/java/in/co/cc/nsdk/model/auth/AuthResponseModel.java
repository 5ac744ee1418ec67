/*
 * Gson model of the login answer whose private fields are filled by reflection and read through
 * getters; TokenModel holds the access and refresh tokens found under token.
 */
package in.co.cc.nsdk.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.model.appconfig.SDKAppConfig;

/**
 * Body of a login answer: the tokens, the operator config and the app config. Any part the server
 * leaves out stays null.
 */
public class AuthResponseModel {

    @Expose
    @SerializedName("token")
    private TokenModel tokenModel;

    @Expose
    @SerializedName("operator_config")
    private OperatorConfig operatorConfig;

    @Expose
    @SerializedName("sdk_app_config")
    private SDKAppConfig sdkAppConfig;

    public TokenModel getTokenModel() {
        return tokenModel;
    }

    public OperatorConfig getOperatorConfig() {
        return operatorConfig;
    }

    public SDKAppConfig getSdkAppConfig() {
        return sdkAppConfig;
    }

    /**
     * Static, so Gson can build it without an outer instance; both tokens stay null if absent.
     */
    public static class TokenModel {
        @Expose
        @SerializedName("access_token")
        public String accessToken;

        @Expose
        @SerializedName("refresh_token")
        public String refreshToken;
    }
}
