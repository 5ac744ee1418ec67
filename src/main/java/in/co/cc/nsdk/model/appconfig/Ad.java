/*
 * Gson model of the ad section; incentive stays null when the key is missing.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ad section: one incentive entry per ad network, plus the "sequential" entry.
 */
public class Ad {

    @SerializedName("incentive")
    @Expose
    public List<Incentive> incentive;

}
