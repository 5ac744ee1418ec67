/*
 * Holds a user's profile fields as strings plus a free-form JSON object of extra attributes, and
 * converts the whole profile to and from JSON text. UserManager saves toJsonString output to
 * preferences and rebuilds the model from it with the JSONObject constructor, so the key strings
 * in both methods must stay equal for a round trip. Only non-empty fields are written, so a
 * cleared field disappears from the stored JSON. setAdditionalAttributesFromHashMap adds new keys
 * to the extra attributes without changing keys already present.
 */
package in.co.cc.nsdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.utils.GeneralUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

    /**
     * Gson reads these annotations, but the hand-written JSON methods below do not. Each key
     * string therefore appears in the annotation, in toJsonString and in the JSONObject
     * constructor.
     */
    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    @Expose
    @SerializedName("email")
    public String email;

    /**
     * fbId, googleId and twitterId are independent here; in UserManager, the setter for each one
     * clears the other two.
     */
    @Expose
    @SerializedName("fbId")
    public String fbId;

    @Expose
    @SerializedName("googleId")
    public String googleId;

    @Expose
    @SerializedName("twitterId")
    public String twitterId;

    @Expose
    @SerializedName("age")
    public String age;

    @Expose
    @SerializedName("gender")
    public String gender;

    @Expose
    @SerializedName("city")
    public String city;

    @Expose
    @SerializedName("address")
    public String address;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("nordedexId")
    public String nordedexId;

    @Expose
    @SerializedName("profilePic")
    public String profilePic;

    @Expose
    @SerializedName("gameInterests")
    public String gameInterests;


    @Expose
    @SerializedName("createdOn")
    public String createdOn;

    @Expose
    @SerializedName("updatedOn")
    public String updatedOn;

    @Expose
    @SerializedName("additionalAttributes")
    public JSONObject additionalAttributes;

    /**
     * Every field starts null; UserManager uses this constructor when no stored user exists.
     */
    public UserModel() {

    }

    /**
     * @return JsonObject string of user Model
     */
    public String toJsonString() {
        // Example: firstName "A", lastName "" and additionalAttributes null give
        // {"firstName":"A"}; the empty last name and the attributes key are both left out.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.firstName)) {
                jsonObject.put("firstName", this.firstName);
            }
            if (!TextUtils.isEmpty(this.lastName)) {
                jsonObject.put("lastName", this.lastName);
            }
            if (!TextUtils.isEmpty(this.email)) {
                jsonObject.put("email", this.email);
            }
            if (!TextUtils.isEmpty(this.fbId)) {
                jsonObject.put("fbId", this.fbId);
            }
            if (!TextUtils.isEmpty(this.googleId)) {
                jsonObject.put("googleId", this.googleId);
            }
            if (!TextUtils.isEmpty(this.twitterId)) {
                jsonObject.put("twitterId", this.twitterId);
            }
            if (!TextUtils.isEmpty(this.age)) {
                jsonObject.put("age", this.age);
            }
            if (!TextUtils.isEmpty(this.gender)) {
                jsonObject.put("gender", this.gender);
            }
            if (!TextUtils.isEmpty(this.city)) {
                jsonObject.put("city", this.city);
            }
            if (!TextUtils.isEmpty(this.address)) {
                jsonObject.put("address", this.address);
            }
            if (!TextUtils.isEmpty(this.phone)) {
                jsonObject.put("phone", this.phone);
            }
            if (!TextUtils.isEmpty(this.nordedexId)) {
                jsonObject.put("nordedexId", this.nordedexId);
            }
            if (!TextUtils.isEmpty(this.profilePic)) {
                jsonObject.put("profilePic", this.profilePic);
            }
            if (!TextUtils.isEmpty(this.gameInterests)) {
                jsonObject.put("gameInterests", this.gameInterests);
            }
            if (!TextUtils.isEmpty(this.createdOn)) {
                jsonObject.put("createdOn", this.createdOn);
            }
            if (!TextUtils.isEmpty(this.updatedOn)) {
                jsonObject.put("updatedOn", this.updatedOn);
            }
            if (this.additionalAttributes != null) {
                jsonObject.put("additionalAttributes", this.additionalAttributes);
            }
        } catch (Throwable t) {
            // A failing put is logged, and the partial object built so far is still returned, so
            // the caller always gets JSON text.
            t.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Used to create UserModel Object from a Json Object
     *
     * @param jsonObject
     */
    public UserModel(JSONObject jsonObject) {
        // A null jsonObject throws NullPointerException. A missing key reaches
        // GeneralUtil.getNonEmptyOrNullString as the "" that optString returns.
        this.firstName = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("firstName"));
        this.lastName = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("lastName"));
        this.email = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("email"));
        this.fbId = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("fbId"));
        this.googleId = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("googleId"));
        this.twitterId = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("twitterId"));
        this.age = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("age"));
        this.gender = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("gender"));
        this.city = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("city"));
        this.address = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("address"));
        this.phone = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("phone"));
        this.nordedexId = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("nordedexId"));
        this.profilePic = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("profilePic"));
        this.gameInterests = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("gameInterests"));
        this.createdOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("createdOn"));
        this.updatedOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("updatedOn"));
        // Null when the key is absent or not a JSON object, which matches a model saved with no
        // attributes.
        this.additionalAttributes = jsonObject.optJSONObject("additionalAttributes");
    }

    /**
     * Used to set hashMap to additional attributes json object
     *
     * @param attributeHashMap
     */
    public void setAdditionalAttributesFromHashMap(HashMap<String, String> attributeHashMap) {
        // Returns early on null or empty input, leaving additionalAttributes as it was.
        if (attributeHashMap == null || attributeHashMap.size() == 0) {
            return;
        }
        // A null result means no attributes are stored yet; the string form of each stored value
        // is used only to tell which keys already exist.
        HashMap<String, String> existingAttributes = getAdditionalAttributesHashMap();
        if (existingAttributes == null) {
            existingAttributes = new HashMap<>();
        }
        // The value already stored wins. Example: stored {"level":5} and input
        // {"level":"9","team":"red"}. level is skipped and team is added, and the loop below
        // writes level back as the stored number 5, giving {"level":5,"team":"red"}.
        for (String key : attributeHashMap.keySet()) {
            if (!existingAttributes.containsKey(key)) {
                existingAttributes.put(key, attributeHashMap.get(key));
            }
        }
        if (existingAttributes.size() > 0) {
            JSONObject attributesJson = new JSONObject();
            for (String key : existingAttributes.keySet()) {
                try {
                    // put with a null value removes the key, so an incoming entry whose value is
                    // null is absent from the result.
                    attributesJson.put(key, additionalAttributes != null && additionalAttributes.has(key)
                            ? additionalAttributes.opt(key) : existingAttributes.get(key));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            // The attributes are rebuilt from the map. Stored entries keep their original values and
            // types.
            additionalAttributes = attributesJson;
        }
    }

    /**
     * @return it returns additionalAttributes from UserModel as HashMap
     */
    private HashMap<String, String> getAdditionalAttributesHashMap() {
        // Any non-String value, for example a number stored in the JSON, is read as its string
        // form. If reading fails, the catch returns only the entries read before that point.
        if (additionalAttributes == null) {
            // Null instead of an empty map; the merge above replaces it with a new map.
            return null;
        }
        HashMap<String, String> hashMap = null;
        try {
            hashMap = new HashMap<>();
            JSONObject json = additionalAttributes;
            Iterator iter = json.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                String value = String.valueOf(json.get(key));
                hashMap.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // entries read before a failure are kept
        return hashMap;
    }
}
