// Stand-in for Google Play services' AdRequest (an ad service, not rebuilt): the request the ads of this package
// load with. No fill comes from the ad unit id, not the request: an id starting with "nofill" fails with
// ERROR_CODE_NO_FILL in every ad of this package.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
