// Stand-in for an outside ad network's AdNetwork adapter, which the Tellalin SDK loads by the
// className the network list names: it has an ad for its placement at once, and a show plays it
// to the end.
package partnernetwork;

import android.content.Context;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.model.Network;

public class PartnerAdNetwork implements AdNetwork {
    private Context context;
    private Network network;

    public void initNetwork(Context context, TellalinConfig config, Network network) {
        this.context = context;
        this.network = network;
    }

    public void fetchAd(Network network, AdConfig adConfig, Context context) {
        TellalinCustomNetworkAdDelegate.onAdCachingCompleted(context, network, 20, "0", adConfig);
    }

    public void checkAdAvailable(AdConfig adConfig) {
        TellalinCustomNetworkAdDelegate.onAdAvailabilityStatus(context, network, adConfig, true);
    }

    public void showAd(Network network, AdConfig adConfig, boolean isPlayNow, Context context) {
        TellalinCustomNetworkAdDelegate.onAdDisplayed(context, network, adConfig);
        TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(context, network, adConfig);
        TellalinCustomNetworkAdDelegate.onRewardedAdGratified(context, 20, network, adConfig);
        TellalinCustomNetworkAdDelegate.onAdClosed(context, true, network, adConfig);
    }
}
