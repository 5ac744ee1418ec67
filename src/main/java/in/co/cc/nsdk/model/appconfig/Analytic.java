/*
 * Gson model of one analytics provider entry, mapping each JSON key to the public field of the
 * same name; absent booleans stay false and absent strings stay null.
 */
package in.co.cc.nsdk.model.appconfig;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One analytics provider. databaseName, tableName and the two event flags are TreasureData's.
 */
public class Analytic {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("enable")
    @Expose
    public boolean enable;
    @SerializedName("key")
    @Expose
    public String key;
    @SerializedName("databaseName")
    @Expose
    public String databaseName;
    @SerializedName("tableName")
    @Expose
    public String tableName;
    @SerializedName("nsdk_events")
    @Expose
    public boolean nsdk_events;
    /**
     * nsdk_events and game_events are separate flags; Gson sets each only from its own key.
     */
    @SerializedName("game_events")
    @Expose
    public boolean game_events;

}
