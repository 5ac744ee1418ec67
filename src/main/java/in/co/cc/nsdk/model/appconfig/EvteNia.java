/*
 * Gson model of the EvteNia config section: an enable flag and two keys, null when absent.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EvteNia {

    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("key")
    @Expose
    public String key;
    @SerializedName("key2")
    @Expose
    public String key2;

}
