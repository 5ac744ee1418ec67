/*
 * Thin wrapper that copies only the id out of the Play services advertising-id info into its own
 * AdInfo type.
 */
package in.co.cc.nsdk.utils.adinfo;

import android.content.Context;

/**
 * Reads the Google advertising id through Play services. It blocks, so it runs off the main
 * thread, and it throws where Play services are missing.
 */
public class AdvertisingIdClient {

    public static final class AdInfo {
        private final String id;

        AdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Any failure from Play services propagates through the declared Exception.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }
}
