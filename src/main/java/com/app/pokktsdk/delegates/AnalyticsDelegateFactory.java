/*
 * Maps an AnalyticsType to an AnalyticsDelegate implementation, first checking by reflection that
 * the matching third-party SDK class can be loaded. The delegate classes are named as strings and
 * built with Class.forName and newInstance, so this factory never links against any analytics SDK
 * itself; each delegate relies on its default public no-argument constructor. A missing SDK raises
 * an Exception with a readable message, while a failure to create the delegate is only logged and
 * yields null.
 */
package com.app.pokktsdk.delegates;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

/**
 * factory for returning {@link AnalyticsDelegate} objects
 *
 */
public class AnalyticsDelegateFactory {

    /**
     * Callers must handle two outcomes: a thrown Exception when the selected SDK is absent, and a
     * null return for a null type or when reflective creation fails.
     */
    public static AnalyticsDelegate createDelegate(AnalyticsType type) throws Exception {
        if (type == null) {
            return null;
        }
        String className = "";

        switch (type) {
            case GOOGLE_ANALYTICS: {
                // Each case probes the SDK before choosing the delegate, so a missing SDK is
                // reported as a named Exception instead of a logged error and a null result from
                // the reflective load below.
                if (hasGoogleAnalytics()) {
                    className = "com.app.pokktsdk.delegates.GoogleAnalyticsDelegate";
                    Logger.e("creating " + className + " ...");
                } else {
                    throw new Exception("Google Analytics jar not added to project");
                }
                break;
            }

            case MIXPANEL: {
                if (hasMixPanel()) {
                    className = "com.app.pokktsdk.delegates.MixPanelAnalyticsDelegate";
                    Logger.e("creating " + className + " ...");

                } else {
                    throw new Exception("Mix Panel SDK not added to project");
                }
                break;
            }

            case FLURRY: {
                if (hasFlurry()) {
                    className = "com.app.pokktsdk.delegates.FlurryAnalyticsDelegate";
                    Logger.e("creating " + className + " ...");

                } else {
                    throw new Exception("Flurry Analytics jar not added to project");
                }
                break;
            }

            case FABRIC: {
                if (hasFabric()) {
                    className = "com.app.pokktsdk.delegates.FabricAnalyticsDelegate";
                    Logger.i("creating " + className + " ...");

                } else {
                    throw new Exception("Fabric Analytics jar not added to project");
                }
                break;
            }

            default:
                break;
        }

        if (TellalinAdManager.isValidString(className)) {
            try {
                AnalyticsDelegate delegate = (AnalyticsDelegate) Class.forName(className).newInstance();
                return delegate;
            } catch (Throwable e) {
                Logger.printStackTrace(e);
            }
        }
        return null;
    }


    /**
     * Any Throwable from Class.forName counts as absence, so a class that is present but fails to
     * initialise is also treated as missing.
     */
    private static boolean hasGoogleAnalytics() {
        try {
            Class.forName("com.google.android.gms.analytics.GoogleAnalytics");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean hasMixPanel() {
        try {
            Class.forName("com.mixpanel.android.mpmetrics.MixpanelAPI");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean hasFlurry() {
        try {
            Class.forName("com.flurry.android.FlurryAgent");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Fabric is available only when both the Fabric core class and the Answers class load, since
     * FabricAnalyticsDelegate calls into both; either one missing returns false.
     */
    private static boolean hasFabric() {
        try {
            Class.forName("io.fabric.sdk.android.Fabric");
            Class.forName("com.crashlytics.android.answers.Answers");
            Logger.i("Fabric Is Available");
            return true;
        } catch (Throwable e) {
            Logger.i("Fabric Is Not Available");
            return false;
        }
    }
}
