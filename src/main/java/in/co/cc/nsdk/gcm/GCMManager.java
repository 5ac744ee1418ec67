/*
 * Holds the single app-side GCMListener that MyGcmListenerService notifies for each incoming
 * message. It also replays the notification that launched an activity when that activity
 * registers.
 */
package in.co.cc.nsdk.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import in.co.cc.nsdk.utils.NLog;

public class GCMManager {

    /**
     * Eager singleton, so the listener it holds is shared across the whole process.
     */
    private static GCMManager ourInstance = new GCMManager();
    private GCMListener mListener;

    public static GCMManager getInstance() {
        return ourInstance;
    }

    private GCMManager() {
    }

    /**
     * An activity started by GCMAnalyticsReceiver.openDefault carries the INTENT_IDENTIFIER
     * bundle. The extra is removed before delivery so a second registration from the same activity
     * does not replay it. The message argument is always empty here.
     */
    public void registerListener(Activity activity, GCMListener listener) {
        mListener = listener;
        if (activity != null)
            if (activity.getIntent() != null) {
                Bundle b = activity.getIntent().getBundleExtra(MyGcmListenerService.INTENT_IDENTIFIER);
                if (b == null) {
                    NLog.d("Bundle empty");
                } else {
                    Intent newIntent = activity.getIntent();
                    newIntent.removeExtra(MyGcmListenerService.INTENT_IDENTIFIER);
                    activity.setIntent(newIntent);
                    if (mListener != null)
                        mListener.onNotificationRecieved("", b.getString(MyGcmListenerService.FROM), b.getBundle(MyGcmListenerService.DATA));
                }

            }
    }

    public void unLegisterListener() {
        mListener = null;
    }

    public GCMListener getListener() {
        return mListener;
    }
}
