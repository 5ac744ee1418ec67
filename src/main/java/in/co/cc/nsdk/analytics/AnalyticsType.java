package in.co.cc.nsdk.analytics;

import java.util.ArrayList;

/**
 * One configured provider. NordedexAnalytics.init fills reference from name, and leaves it null when
 * the name is unrecognised.
 */
public class AnalyticsType {

    public String name;
    public String id;
    public AnalyticsCommon reference;
    public String TDdbName;
    public String TDtableName;
    public ArrayList<String> ids;
    public boolean enable;
    /**
     * These two flags gate TreasureData events: SDK-internal event names use nsdk_events, all
     * others use game_events.
     */
    public boolean nsdk_events;
    public boolean game_events;

    public static class Name {
        public static final String FLURRY = "FLURRY";
        public static final String TREASUREDATA = "TREASUREDATA";
    }
}
