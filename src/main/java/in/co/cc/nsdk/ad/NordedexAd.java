/*
 * Abstract base for an ad unit that holds its metadata, view, readiness flag and kind, plus shared
 * enums and integer timing slots.
 */
package in.co.cc.nsdk.ad;

import android.view.View;

import in.co.cc.nsdk.model.appconfig.AdMeta;

import java.util.UUID;

public abstract class NordedexAd {
    public AdMeta adMeta;
    public String activityName = null;
    public View adView = null;
    public boolean adReady = false;
    private final String internalId;
    public Type type;
    /**
     * Static and non-final, so one value is shared by every ad and any change applies to all of
     * them.
     */
    protected static int RETRY_TIMEOUT = 10;

    public NordedexAd(){
        this.adMeta = adMeta;
        this.activityName = activityName;
        type = Type.UNKNOWN;
        // A fresh random UUID per instance keeps each ad distinct, even from another ad with equal
        // metadata.
        internalId = UUID.randomUUID().toString();
    }

    public enum Type{
        BANNER,
        INTERSTITIAL,
        UNKNOWN
    }

    public enum Incentive{
        sequential,
        tellalin,
        unityads,
        zaprads,
        ironsrc,
        admob,
        mobvista,
        dfp,
        dfp_ads,
        dfp_cp,
        dfp_html,
        appnext,
        fyber

    }

    public enum AdMediator{
        VSERVE,
        ADMOB,
        OTHER,
        UNKNOWN
    }

    public static class AdTiming{
        /**
         * Timing slots are plain ints from 0 to 3 rather than an enum.
         */
        public static final int START = 0;
        public static final int MIDDLE = 1;
        public static final int END = 2;
        public static final int INCENT_VIDEO = 3;
    }


}
