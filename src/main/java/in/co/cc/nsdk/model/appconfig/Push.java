/*
 * Gson model of the push section; the JSON key sender_id maps to senderId, which is null when
 * absent.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Push {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("sender_id")
    @Expose
    public String senderId;

}
