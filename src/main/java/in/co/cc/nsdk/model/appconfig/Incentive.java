/*
 * Plain data holder that Gson fills from one entry of the app configuration: string keys and their
 * versions, retry, timeout and priority counts, on/off flags, and a nested Param. The class has no
 * behaviour of its own; absent primitive keys read as 0 or false and absent strings as null.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Incentive {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("packages")
    @Expose
    public String packages;
    @SerializedName("key")
    @Expose
    public String key;
    @SerializedName("postback")
    @Expose
    public String postback;
    /**
     * Versions are carried as strings next to key and key2; nothing here checks that a version is
     * present when its key is.
     */
    @SerializedName("key_version")
    @Expose
    public String key_version;
    @SerializedName("key2_version")
    @Expose
    public String key2_version;
    @SerializedName("key2")
    @Expose
    public String key2;
    @SerializedName("retry")
    @Expose
    public int retry;
    @SerializedName("priority")
    @Expose
    public int priority;
    @SerializedName("test_gratify")
    @Expose
    public int test_gratify;
    @SerializedName("sdk_debug")
    @Expose
    public boolean sdk_debug;
    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("test_ads")
    @Expose
    public boolean test_ads;
    @SerializedName("video_key")
    @Expose
    public String video_key;
    @SerializedName("interstitial")
    @Expose
    public boolean interstitial;
    @SerializedName("interstitial_key")
    @Expose
    public String interstitial_key;
    @SerializedName("video_length")
    @Expose
    public String video_length;
    @SerializedName("interstitial_length")
    @Expose
    public String interstitial_length;
    @SerializedName("video_weightage_count")
    @Expose
    public int video_weightage_count;
    @SerializedName("ads_weightage_count")
    @Expose
    public int ads_weightage_count;
    @SerializedName("ads_priority")
    @Expose
    public int ads_priority;
    @SerializedName("back_key_enable")
    @Expose
    public boolean back_key_enable;
    @SerializedName("cache_top_priority")
    @Expose
    public boolean cache_top_priority;
    @SerializedName("cache_onfail")
    @Expose
    public boolean cache_onfail;
    @SerializedName("video_cache_on_weightage")
    @Expose
    public boolean video_cache_on_weightage;
    @SerializedName("ads_cache_on_weightage")
    @Expose
    public boolean ads_cache_on_weightage;
    /**
     * Nested object whose fields are wrapper types that stay null when their keys are absent,
     * unlike the primitives in this class.
     */
    @SerializedName("param")
    @Expose
    public Param param;
    @SerializedName("isFromMediation")
    @Expose
    public boolean isFromMediation;
    @SerializedName("interstitial_postback")
    @Expose
    public String interstitial_postback;

    /**
     * The video and interstitial groups each pair a retry count with a timeout, both 0 when their
     * keys are absent; this class sets no units for them.
     */
    @SerializedName("retry_video")
    @Expose
    public int retry_video;
    @SerializedName("timeout_video")
    @Expose
    public int timeout_video;

    @SerializedName("retry_interstitial")
    @Expose
    public int retry_interstitial;
    @SerializedName("timeout_interstitial")
    @Expose
    public int timeout_interstitial;

    @SerializedName("delay_time")
    @Expose
    public int delay_time;

    @SerializedName("skippable")
    @Expose
    public boolean skippable;

    /**
     * The only field with an initializer: because Gson builds this class through its no-argument
     * constructor, a missing key leaves true, while an explicit false in the JSON overrides it.
     */
    @SerializedName("sequential")
    @Expose
    public boolean sequential = true;

}
