package com.app.pokktsdk.delegates;

import android.support.annotation.Keep;

/**
 * Init Delegate interface
 * <p/>
 * Set it with TellalinManager.setInitDelegate before initTellalin to learn how init ended.
 */
@Keep
public interface TellalinInitDelegate {

    /**
     * @param success true when init completed
     * @param message "Success", or the reason init failed
     */
    void onTellalinInitialised(boolean success, String message);
}
