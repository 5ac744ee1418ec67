/*
 * Gson model of the operator config in a login answer: code, country, operator name, short code,
 * keyword and subkeywords, each null when the server omits it.
 */
package in.co.cc.nsdk.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OperatorConfig {

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("country")
    public String country;

    @Expose
    @SerializedName("operator")
    public String operator;

    @Expose
    @SerializedName("shortCode")
    public String shortCode;

    @Expose
    @SerializedName("keyword")
    public String keyword;

    @Expose
    @SerializedName("subkeywords")
    public List<String> subkeywords;
}
