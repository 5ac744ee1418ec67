// Stand-in for Google Play services' AdSize (an ad service, not rebuilt): only the fluid size, whose creative
// fills the ad view.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize FLUID = new AdSize();

    private AdSize() {
    }
}
