/*
 * A plain enum with no values attached, used only by name.
 */
package com.app.pokktsdk.enums;

import android.support.annotation.Keep;

/**
 * The analytics library TellalinConfig selects; AnalyticsDelegateFactory builds its delegate.
 */
@Keep
public enum AnalyticsType {
    GOOGLE_ANALYTICS,
    MIXPANEL,
    FLURRY,
    FABRIC
}
