// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): why a load sent no request.
package com.zalteza.zapr.basesdk;

public interface AdStatusListener {
    void adAlreadyLoaded();

    /** Further loads are refused for this many seconds. */
    void adRequestBlocked(int seconds);
}
