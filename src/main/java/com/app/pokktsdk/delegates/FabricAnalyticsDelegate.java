/*
 * Sends SDK analytics events to Fabric Answers as custom events. init registers Answers with
 * Fabric once per instance, guarded by initDone, and sendEvent only logs until that flag is set.
 * Errors from either SDK call are logged rather than rethrown, even though the interface allows
 * throwing.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;
import android.support.annotation.Keep;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.Map;
import java.util.Set;

@Keep
public class FabricAnalyticsDelegate implements AnalyticsDelegate {

    /**
     * Set only after Fabric.with returns without throwing, so a failed init leaves it false and a
     * later init call tries again.
     */
    private boolean initDone = false;

    @Override
    public void init(Context context, TellalinConfig tellalinConfig) throws Exception {
        Logger.i("Initializing Fabric");
        try {
            if (!initDone) {
                Fabric.with(context, Answers.getInstance());
                initDone = true;
            } else {
                Logger.i("Already Initialized Fabric");
            }
        } catch (Throwable e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    @Override
    public void sendEvent(String event, Map<String, String> data) throws Exception {
        Logger.i("Sending Event " + event + " For Fabric");

        if (initDone) {
            try {
                // Events with null or empty params are not sent at all, rather than sent without
                // attributes.
                if (data != null && !data.isEmpty()) {
                    Logger.i("Event Params" + data.toString() + " For Fabric");

                    String key = "";
                    Set<String> keyList = data.keySet();
                    if (!keyList.isEmpty()) {
                        // Only one attribute is sent: the first key the key set iterator yields,
                        // paired with its value; with a HashMap holding ScreenName and
                        // DownloadTime, which key comes first depends on the map's ordering.
                        key = keyList.iterator().next();
                    }

                    // The custom event is logged only when isValidString accepts the event name.
                    if (TellalinAdManager.isValidString(event)) {
                        CustomEvent customEvent = new CustomEvent(event);

                        if (TellalinAdManager.isValidString(key)) {
                            customEvent.putCustomAttribute(key, data.get(key));
                        }
                        Answers.getInstance().logCustom(customEvent);
                    }

                }
            } catch (Throwable e) {
                Logger.printStackTrace(e.getMessage(), e);
            }
        } else {
            Logger.i("Fabric is Not Initialised");
        }
    }
}
