/*
 * Gson model of the create and login request body, placing the device id, operator and the nested
 * user, device and app models under their own JSON keys.
 */
package in.co.cc.nsdk.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.model.DeviceModel;
import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.model.app.AppModel;

/**
 * Body of the create and login calls. Null parts are left out by Gson.
 */
public class AuthInitModel {

    @Expose
    @SerializedName("deviceId")
    public String deviceId;

    @Expose
    @SerializedName("operator")
    public String operator;

    @Expose
    @SerializedName("user")
    public UserModel userModel;

    @Expose
    @SerializedName("device")
    public DeviceModel deviceModel;

    @Expose
    @SerializedName("app")
    public AppModel appModel;
}
