// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): what a banner view reports.
package org.nexage.sourcekit.mraid;

public interface MRAIDViewListener {
    void mraidViewLoaded(MRAIDView mraidView);

    void mraidViewExpand(MRAIDView mraidView);

    void mraidViewClose(MRAIDView mraidView);

    void mraidViewLoadFailed(MRAIDView mraidView, String message);

    boolean mraidViewResize(MRAIDView mraidView, int width, int height, int offsetX, int offsetY);
}
