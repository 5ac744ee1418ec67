/*
 * Holds an app's version, name, creation and update stamps plus a free-form attributes object,
 * filled either by Gson through the annotated fields or from a JSONObject through the constructor.
 * toJsonString writes the same keys back, leaving out empty strings and a null attributes object.
 * setAdditionalAttributesFromHashMap merges string pairs into the attributes: it reads the stored
 * ones through getAdditionalAttributesHashMap, adds only keys not already present, then rebuilds
 * the JSON object so existing keys keep their stored values.
 */
package in.co.cc.nsdk.model.app;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import in.co.cc.nsdk.utils.GeneralUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppModel {
    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("createdOn")
    @Expose
    public String createdOn;
    @SerializedName("updatedOn")
    @Expose
    public String updatedOn;
    @SerializedName("additionalAttributes")
    @Expose
    public JSONObject additionalAttributes;

    /**
     * Produces "{}" when every field is null or empty; the attributes object is nested as it
     * stands rather than flattened into the top level.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(version))
                jsonObject.put("version", version);
            if (!TextUtils.isEmpty(name))
                jsonObject.put("name", name);
            if (!TextUtils.isEmpty(createdOn))
                jsonObject.put("createdOn", createdOn);
            if (!TextUtils.isEmpty(updatedOn))
                jsonObject.put("updatedOn", updatedOn);
            if (additionalAttributes != null)
                jsonObject.put("additionalAttributes", additionalAttributes);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * The argument must not be null. optString yields an empty string for a missing key, which is
     * then handed to GeneralUtil; optJSONObject leaves the attributes null when the key is missing
     * or its value is not an object.
     */
    public AppModel(JSONObject jsonObject) {
        version = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("version"));
        name = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("name"));
        createdOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("createdOn"));
        updatedOn = GeneralUtil.getNonEmptyOrNullString(jsonObject.optString("updatedOn"));
        additionalAttributes = jsonObject.optJSONObject("additionalAttributes");

    }

    public AppModel() {

    }

    /**
     * Null or empty input changes nothing. Example: stored {"a":1} and input {"a":"x","b":"y"}
     * give {"a":1,"b":"y"}, so the stored value of a wins over the incoming one.
     */
    public void setAdditionalAttributesFromHashMap(HashMap<String, String> attributeHashMap) {
        if (attributeHashMap != null && attributeHashMap.size() != 0) {
            HashMap<String, String> existingAttributes = getAdditionalAttributesHashMap();
            if (existingAttributes == null) {
                existingAttributes = new HashMap<>();
            }
            for (String key : attributeHashMap.keySet()) {
                if (!existingAttributes.containsKey(key))
                    existingAttributes.put(key, attributeHashMap.get(key));
            }
            if (existingAttributes.size() > 0) {
                JSONObject obj = new JSONObject();
                for (String key : existingAttributes.keySet()) {
                    try {
                        // Taking the stored value with opt keeps its JSON type, so the number 1 is
                        // not rewritten as the string form the helper read; only keys new to the
                        // object take their string from the map.
                        obj.put(key, additionalAttributes != null && additionalAttributes.has(key)
                                ? additionalAttributes.opt(key) : existingAttributes.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                additionalAttributes = obj;
            }
        }
    }

    /**
     * Returns null when there are no attributes, so callers start a new map. Every stored value is
     * read in its string form; the merge writes the stored values back as they were.
     */
    private HashMap<String, String> getAdditionalAttributesHashMap() {
        HashMap<String, String> map = null;
        if (additionalAttributes != null) {
            try {
                JSONObject jObject = additionalAttributes;
                map = new HashMap<String, String>();
                Iterator<?> keys = jObject.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = jObject.getString(key);
                    map.put(key, value);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
}
