/*
 * Holds device and network details as string fields plus a free-form JSON object of extra
 * attributes, and converts them to and from JSON text using the key names given in the field
 * annotations. toJsonString writes only non-empty fields, and the JSONObject constructor reads
 * every key back through GeneralUtil.getNonEmptyOrNullString. setAdditionalAttributesFromHashMap
 * merges string pairs into the extra attributes, reading the current ones through
 * getAdditionalAttributesHashMap and adding only keys not yet present.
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

public class DeviceModel {

    @Expose
    @SerializedName("platform")
    public String platform;

    @Expose
    @SerializedName("platform_version")
    public String platformVersion;

    @Expose
    @SerializedName("model")
    public String model;

    @Expose
    @SerializedName("manufacturer")
    public String manufacturer;

    @Expose
    @SerializedName("os")
    public String os;

    @Expose
    @SerializedName("mcc")
    public String mcc;

    @Expose
    @SerializedName("mnc")
    public String mnc;

    @Expose
    @SerializedName("imei")
    public String imei;

    @Expose
    @SerializedName("imsi")
    public String imsi;

    @Expose
    @SerializedName("msisdn")
    public String msisdn;

    @Expose
    @SerializedName("advertising_id")
    public String advertisingId;

    @Expose
    @SerializedName("createdOn")
    public String createdOn;

    @Expose
    @SerializedName("updatedOn")
    public String updatedOn;

    /**
     * Kept as a JSONObject, so its values may be numbers, booleans or nested objects as well as
     * strings.
     */
    @Expose
    @SerializedName("additionalAttributes")
    public JSONObject additionalAttributes;

    public DeviceModel() {

    }

    /**
     * @return JsonObject string of device Model
     */
    public String toJsonString() {
        // A field set to "" is skipped just like null, so it is absent from the JSON and reads
        // back as a missing key.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.platform)) {
                jsonObject.put("platform", this.platform);
            }
            if (!TextUtils.isEmpty(this.platformVersion)) {
                jsonObject.put("platform_version", this.platformVersion);
            }
            if (!TextUtils.isEmpty(this.model)) {
                jsonObject.put("model", this.model);
            }
            if (!TextUtils.isEmpty(this.manufacturer)) {
                jsonObject.put("manufacturer", this.manufacturer);
            }
            if (!TextUtils.isEmpty(this.os)) {
                jsonObject.put("os", this.os);
            }
            if (!TextUtils.isEmpty(this.mnc)) {
                jsonObject.put("mnc", this.mnc);
            }
            if (!TextUtils.isEmpty(this.mcc)) {
                jsonObject.put("mcc", this.mcc);
            }
            if (!TextUtils.isEmpty(this.msisdn)) {
                jsonObject.put("msisdn", this.msisdn);
            }
            if (!TextUtils.isEmpty(this.imei)) {
                jsonObject.put("imei", this.imei);
            }
            if (!TextUtils.isEmpty(this.imsi)) {
                jsonObject.put("imsi", this.imsi);
            }
            if (!TextUtils.isEmpty(this.advertisingId)) {
                jsonObject.put("advertising_id", this.advertisingId);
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
            // A failing put is logged, and the fields added before it are still returned.
            t.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Used to create DeviceModel Object from a Json Object
     *
     * @param jsonObject
     */
    public DeviceModel(JSONObject jsonObject) {
        // A null jsonObject throws NullPointerException here. optString gives "" for a missing
        // key, so each field gets whatever getNonEmptyOrNullString returns for "" or for the
        // stored text.
        this.platform = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("platform"));
        this.platformVersion = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("platform_version"));
        this.model = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("model"));
        this.manufacturer = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("manufacturer"));
        this.os = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("os"));
        this.mcc = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("mcc"));
        this.mnc = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("mnc"));
        this.imei = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("imei"));
        this.imsi = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("imsi"));
        this.msisdn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("msisdn"));
        this.advertisingId = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("advertising_id"));
        this.createdOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("createdOn"));
        this.updatedOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("updatedOn"));
        // optJSONObject gives null when the key is missing or holds something other than an
        // object.
        this.additionalAttributes = jsonObject.optJSONObject("additionalAttributes");
    }

    /**
     * Used to set hashMap to additional attributes json object
     *
     * @param attributeHashMap
     */
    public void setAdditionalAttributesFromHashMap(HashMap<String, String> attributeHashMap) {
        // Null or empty input returns without touching additionalAttributes.
        if (attributeHashMap == null || attributeHashMap.size() == 0) {
            return;
        }
        // Stored values come back as strings here; the map only decides which keys are new.
        HashMap<String, String> existingAttributes = getAdditionalAttributesHashMap();
        if (existingAttributes == null) {
            existingAttributes = new HashMap<>();
        }
        // Incoming keys that already exist are skipped. Example: stored {"a":1} and input
        // {"a":"x","b":"y"} give the map {a:"1", b:"y"}. The loop below writes a as the stored
        // number 1 and b as "y", so the result is {"a":1,"b":"y"}.
        for (String key : attributeHashMap.keySet()) {
            if (!existingAttributes.containsKey(key)) {
                existingAttributes.put(key, attributeHashMap.get(key));
            }
        }
        if (existingAttributes.size() > 0) {
            JSONObject attributesJson = new JSONObject();
            for (String key : existingAttributes.keySet()) {
                try {
                    // JSONObject.put with a null value removes the key, so an incoming key mapped
                    // to null is absent from the result. A put that throws JSONException is
                    // logged, and that key is skipped.
                    attributesJson.put(key, additionalAttributes != null && additionalAttributes.has(key)
                            ? additionalAttributes.opt(key) : existingAttributes.get(key));
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            // The attributes object is rebuilt from the map. Stored entries keep their original
            // values and types.
            additionalAttributes = attributesJson;
        }
    }

    /**
     * @return it returns additionalAttributes from DeviceModel as HashMap
     */
    private HashMap<String, String> getAdditionalAttributesHashMap() {
        // Any value that is not a String, such as a number or nested object, is read as its string
        // form. The catch then returns whatever was read so far.
        if (additionalAttributes == null) {
            // Returns null rather than an empty map; the merge above swaps in a new map.
            return null;
        }
        HashMap<String, String> hashMap = null;
        try {
            hashMap = new HashMap<>();
            JSONObject json = additionalAttributes;
            Iterator iter = json.keys();
            while (iter.hasNext()) {
                // JSONObject keys are strings, so this cast holds.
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
