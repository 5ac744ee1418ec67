// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): which native
// features an ad may use.
package org.nexage.sourcekit.mraid.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MRAIDNativeFeatureManager {
    private final List<String> supportedFeatures;

    public MRAIDNativeFeatureManager(Context context, List<String> supportedFeatures) {
        this.supportedFeatures = new ArrayList<String>(supportedFeatures);
    }

    public boolean isSupported(String feature) {
        // Checks only the list; SourceKit also checks device permissions.
        return supportedFeatures.contains(feature);
    }
}
