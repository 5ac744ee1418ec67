/*
 * Keeps one cached user profile for the app, loaded lazily from preferences as JSON and written
 * back after most edits. getsInstance creates the shared instance on its first call, refreshes its
 * context on every call and makes sure a profile object exists, building an empty one when
 * preferences hold none or hold text that fails to parse. Setters change a field on that cached
 * UserModel and then save the whole model through toJsonString. Getters read the cached model,
 * which after the first load is not read from preferences again.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;

import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UserManager {

    /**
     * Holds the application context whenever it is set through the constructor or setContext, so
     * an Activity passed in is not kept alive; setContext can set it to null.
     */
    private Context mContext;
    /**
     * Package-private cache shared by every getter and setter; it stays null until getExistingUser
     * or getValidUser fills it.
     */
    UserModel mUserModel;
    private static UserManager mInstance;

    /**
     * Does not load a profile; mUserModel stays null until getValidUser or getExistingUser runs.
     */
    public UserManager(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        this.mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two managers. Each
     * later call replaces the stored context and runs getValidUser, which reads preferences only
     * while nothing is cached.
     */
    public static synchronized UserManager getsInstance(Context c) {
        if (mInstance == null) {
            mInstance = new UserManager(c);
        }
        mInstance.setContext(c);
        // Leaves mUserModel non-null before the caller uses any update method.
        mInstance.getValidUser();
        return mInstance;
    }


    public void setContext(Context context) {
        this.mContext = context != null ? context.getApplicationContext() : null;
    }

    /**
     * @return userModel if present In Pref, else null
     */
    private UserModel getExistingUser() {
        // Preferences are read only while nothing is cached, so once a model is held, later
        // changes to the stored string are not seen here.
        if (this.mUserModel == null) {
            String user = PreferenceUtils.getUser(mContext);
            if (user != null) {
                try {
                    this.mUserModel = new UserModel(new JSONObject(user));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return mUserModel;
    }

    /**
     * @return valid userModel, either existing, else new
     */
    private UserModel getValidUser() {
        mUserModel = getExistingUser();
        // Gives a fresh empty model when there is no stored user or it failed to parse; it is not
        // saved until an update method writes it.
        if (mUserModel == null) {
            mUserModel = new UserModel();
        }
        return mUserModel;
    }

    /**
     * FOR UPDATING WITH MODEL
     */

    public void updateUser(UserModel userModel) {
        // A null argument is ignored, keeping the current model and its stored copy.
        if (userModel != null) {
            this.mUserModel = userModel;
            PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
        }
    }


    public void updateFirstName(String firstName) {
        mUserModel.firstName = firstName;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateLastName(String lastName) {
        mUserModel.lastName = lastName;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateEmail(String email) {
        mUserModel.email = email;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    /**
     * Setting one social ID clears the other two in memory. None of these three methods calls
     * PreferenceUtils, so the change is stored by the next method that saves the model.
     */
    public void updateFBId(String fbid) {
        mUserModel.fbId = fbid;
        mUserModel.googleId = null;
        mUserModel.twitterId = null;
    }

    public void updateGoogleId(String gId) {
        mUserModel.fbId = null;
        mUserModel.googleId = gId;
        mUserModel.twitterId = null;
    }

    public void updateTwitterId(String tId) {
        mUserModel.fbId = null;
        mUserModel.googleId = null;
        mUserModel.twitterId = tId;
    }

    /**
     * CLEARING ALL ADDITIONAL ATTRIBUTE PARAMS
     */

    public void clearAdditionalParam() {
        // With null here, toJsonString leaves the additionalAttributes key out entirely.
        mUserModel.additionalAttributes = null;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }


    /**
     * UPDATING ADDITIONAL PARAMS IN USER
     */
    public void updateAdditionalParams(HashMap<String, String> additionalParams) {
        // Null or empty maps cause no write; keys already present keep their old values under
        // UserModel.setAdditionalAttributesFromHashMap.
        if (additionalParams != null && !additionalParams.isEmpty()) {
            mUserModel.setAdditionalAttributesFromHashMap(additionalParams);
            PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
        }
    }

    /**
     * LOG OUT FB
     */
    public void logoutFromFB() {
        // removeAllCookie serves API levels below 21; from Lollipop on, removeAllCookies takes a
        // callback, passed as null here. Either call clears every cookie in the app's WebView
        // cookie store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookie();
        } else {
            CookieManager.getInstance().removeAllCookies(null);
        }
        // The cached model's fbId is left unchanged.
        PreferenceUtils.clearFBData(mContext);
    }

    public void updateAge(String age) {
        mUserModel.age = age;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateGender(String gender) {
        mUserModel.gender = gender;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateCity(String city) {
        mUserModel.city = city;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateAddress(String address) {
        mUserModel.address = address;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updatePhone(String phone) {
        mUserModel.phone = phone;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateProfilePic(String pic) {
        mUserModel.profilePic = pic;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    public void updateGameInterests(String interests) {
        mUserModel.gameInterests = interests;
        PreferenceUtils.updateUser(mContext, mUserModel.toJsonString());
    }

    /**
     * TO GET SINGLE FIELD OF USER
     */

    public String getFirstName() {
        // Once a model is cached, getExistingUser returns it as is; null comes back only when
        // nothing is cached and preferences hold no user that parses.
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.firstName : null;
    }

    public String getLastName() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.lastName : null;
    }

    public String getEmail() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.email : null;
    }


    public String getAge() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.age : null;
    }

    public String getGender() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.gender : null;
    }

    public String getCity() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.city : null;
    }

    public String getAddress() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.address : null;
    }

    public String getPhone() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.phone : null;
    }

    public String getProfilePic() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.profilePic : null;
    }

    public String getGameInterests() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.gameInterests : null;
    }

    /**
     * No method in this class sets nordedexId, createdOn or updatedOn; their values come from the
     * stored JSON or from a model passed to updateUser.
     */
    public String getNordedexId() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.nordedexId : null;
    }

    public String getCreatedOnTime() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.createdOn : null;
    }

    public String getUpdatedOnTime() {
        mUserModel = getExistingUser();
        return mUserModel != null ? mUserModel.updatedOn : null;
    }

}
