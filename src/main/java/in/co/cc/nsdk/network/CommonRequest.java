/*
 * Holds everything for one network call: the URL, a numeric request type, headers, form params or
 * a JSON body, plus priority, retry count, a per-session failure flag, a persistence flag and an
 * internal and an external observer. A new instance gets its id and creation time at construction,
 * and setters can overwrite both. Every field is a plain mutable value with no synchronization, so
 * code that shares one instance across threads must coordinate access itself.
 */
package in.co.cc.nsdk.network;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.utils.NLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequest {

    private String mUrl = null;
    private int mRequestType;
    private Map<String, String> mHeaders = null;
    private Map<String, String> mParam = null;
    private boolean mIsPersist = false;
    private JSONObject mJsonData;
    /**
     * Creation time in epoch milliseconds, taken when the instance is built; setTimeStamp replaces
     * it.
     */
    private long mTimeStamp = Calendar.getInstance().getTimeInMillis();
    /**
     * Each instance gets a random UUID string, so two requests built from identical data still
     * have distinct ids unless setId overwrites one.
     */
    private String mId = UUID.randomUUID().toString();
    private BaseObserver mInternalObserver;
    private BaseObserver mExternalObserver;

    private String mApiIndex;
    /**
     * Starts at the default priority constant until setPriority changes it.
     */
    private int mPriority = NordedexConstants.Priority.DEFAULT;
    private int mRetries = 0;
    private boolean isFailedThisSession = false;


    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getRequestType() {
        return mRequestType;
    }

    public void setRequestType(int mRequestType) {
        this.mRequestType = mRequestType;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> mHeaders) {
        this.mHeaders = mHeaders;
    }

    public Map<String, String> getParam() {
        return mParam;
    }

    /**
     * Accepts only a HashMap, though the field and getter use the Map interface; the map is stored
     * by reference, so later changes made by the caller show through getParam.
     */
    public void setParam(HashMap<String, String> mParam) {
        this.mParam = mParam;
    }

    public JSONObject getJsonData() {
        return mJsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        mJsonData = jsonData;
    }

    public void setJsonData(String jsonData) {
        // When the string is malformed, the exception is logged and mJsonData keeps whatever value
        // it held before, so a failed parse does not clear an earlier body.
        try {
            mJsonData = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            NLog.e("Unable to parse json " + jsonData);
        }
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String getApiIndex() {
        return mApiIndex;
    }

    public void setApiIndex(String mApiIndex) {
        this.mApiIndex = mApiIndex;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    @Override
    public String toString() {
        // Null headers, params and body print as "null" instead of throwing; the observers are
        // concatenated directly and so print through their own toString.
        return "CommonRequest{ mId='" + mId + '\'' + ", mUrl='" + mUrl + '\''
                + ", mRequestType=" + mRequestType + '\''
                + ", mHeaders=" + (mHeaders == null ? "null" : mHeaders.toString()) + '\''
                + ", mParam=" + (mParam == null ? "null" : mParam.toString()) + '\''
                + ", mJsonData=" + (mJsonData == null ? "null" : mJsonData.toString()) + '\''
                + ", mTimeStamp=" + mTimeStamp + '\'' + ", mPriority=" + mPriority + '\''
                + ", mApiIndex='" + mApiIndex + '\'' + ", mRetries='" + mRetries + '\''
                + ", isFailedThisSession='" + isFailedThisSession + '\''
                + ", observers= internal: " + mInternalObserver + " external: " + mExternalObserver + '}';
    }

    public BaseObserver getInternalObserver() {
        return mInternalObserver;
    }

    public void setInternalObserver(BaseObserver internalObserver) {
        mInternalObserver = internalObserver;
    }

    public BaseObserver getExternalObserver() {
        return mExternalObserver;
    }

    public void setExternalObserver(BaseObserver externalObserver) {
        mExternalObserver = externalObserver;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getRetries() {
        return mRetries;
    }

    public void setRetries(int retries) {
        mRetries = retries;
    }

    public boolean isFailedThisSession() {
        return isFailedThisSession;
    }

    public void setIsFailedThisSession(boolean isFailedThisSession) {
        this.isFailedThisSession = isFailedThisSession;
    }

    public boolean isPersist() {
        return mIsPersist;
    }

    public void setIsPersist(boolean isPersist) {
        mIsPersist = isPersist;
    }
}
