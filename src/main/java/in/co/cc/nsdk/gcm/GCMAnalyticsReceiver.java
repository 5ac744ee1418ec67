/*
 * Turns taps and dismissals of notifications posted by MyGcmListenerService into analytics events
 * and, on a tap, into navigation. Both broadcasts carry a bundle under INTENT_IDENTIFIER. This
 * receiver reads the message id from that bundle and reports an open or dismiss event. For an
 * open, it also reads the "action" object from the message's "default" JSON and either views a URI
 * or starts the activity named in the app manifest. The static lastOpenId links the two paths so
 * that a message already reported as opened is not also reported as dismissed.
 */
package in.co.cc.nsdk.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.NLog;

import org.json.JSONObject;

public class GCMAnalyticsReceiver extends BroadcastReceiver {

    /**
     * These action strings must match the ones set on the broadcast intents in
     * MyGcmListenerService.sendNotification; onReceive ignores any other action.
     */
    public static final String ACTION_PUSH_DELETE = "in.co.cc.nsdk.gcm.intent.DELETE";
    public static final String ACTION_PUSH_OPEN = "in.co.cc.nsdk.gcm.intent.OPEN";
    /**
     * Static so the value outlives the receiver instance handling each broadcast; it lasts only as
     * long as the process and holds just the most recently opened id.
     */
    private static String lastOpenId = null;

    public GCMAnalyticsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NLog.d("NotiTest Demo1 onReceive");
        NLog.d("onReceive() called with: " + "context = [" + context + "], intent = [" + intent + "]");

        String intentAction = intent.getAction();
        switch (intentAction) {
            case ACTION_PUSH_DELETE:
                NLog.d("ACTION_PUSH_DELETE");
                String deletedId = getMessageId(intent);
                if (!TextUtils.isEmpty(deletedId)) {
                    // The dismiss event is skipped when this id equals the last opened id,
                    // compared case-insensitively, so one message is not counted as both opened
                    // and dismissed.
                    if (!deletedId.equalsIgnoreCase(lastOpenId)) {
                        sendDeleteEvent(deletedId);
                    }
                } else {
                    // A null or empty id cannot be matched against lastOpenId, so the dismiss
                    // event is still sent with that id.
                    sendDeleteEvent(deletedId);
                }
                break;
            case ACTION_PUSH_OPEN:
                NLog.d("ACTION_PUSH_OPEN");
                // The id is recorded before navigation runs, so a later delete broadcast for the
                // same message is suppressed even if opening throws.
                lastOpenId = getMessageId(intent);
                openActionOpen(context, intent);
                sendOpenEvent(lastOpenId);
                break;
        }
    }

    /**
     * Builds a Notification/Open event whose data is {"id": id} and hands it to the SDK event API.
     * Under org.json rules a null id leaves the data object empty. Any failure is only logged, so
     * the broadcast never crashes here.
     */
    private void sendOpenEvent(String id) {
        try {
            JSONObject j = new JSONObject();
            j.put("id", id);
            JSONObject jFinal = NAZARASDK.Event.getEventBuilder().setType(MyGcmListenerService.EventTypes.NOTIFICATION).setAction(MyGcmListenerService.EventTypes.OPENED).setData(j).build();
            NAZARASDK.Event.event(jFinal);

        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to sent " + "open" + " event");
        }
    }

    /**
     * Same shape as sendOpenEvent, but with the Dismiss action.
     */
    private void sendDeleteEvent(String id) {
        try {
            JSONObject j = new JSONObject();
            j.put("id", id);
            JSONObject jFinal = NAZARASDK.Event.getEventBuilder().setType(MyGcmListenerService.EventTypes.NOTIFICATION).setAction(MyGcmListenerService.EventTypes.DELETED).setData(j).build();
            NAZARASDK.Event.event(jFinal);

        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to sent " + "delete" + " event");
        }
    }

    /**
     * Returns null when the intent has no INTENT_IDENTIFIER bundle. Otherwise returns the
     * MESSAGE_ID stored there, which is either the payload id or a generated "sdkRan" id.
     */
    private String getMessageId(Intent intent) {
        Bundle receivedBundle = intent.getBundleExtra(MyGcmListenerService.INTENT_IDENTIFIER);
        if (receivedBundle == null) {
            return null;
        } else {
            return receivedBundle.getString(MyGcmListenerService.MESSAGE_ID);
        }
    }

    /**
     * For example, an action of type "uri" is uppercased to URI and its value is opened with
     * ACTION_VIEW. A missing action, type or value, or an unknown type such as "deep", falls back
     * to openDefault instead.
     */
    private void openActionOpen(Context context, Intent intent) {
        Bundle receivedBundle = intent.getBundleExtra(MyGcmListenerService.INTENT_IDENTIFIER);
        Bundle data = receivedBundle.getBundle(MyGcmListenerService.DATA);
        if (null == data) {
            openDefault(context, receivedBundle);
        } else {
            try {
                // The payload is a JSON string under the "default" key of the original GCM data;
                // if it fails to parse, the catch below logs and nothing is opened.
                JSONObject jroot = new JSONObject(data.getString("default"));
                JSONObject jAction = jroot.optJSONObject("action");
                if (jAction == null) {
                    NLog.e("no action set");
                    openDefault(context, receivedBundle);
                } else {
                    String type = jAction.optString("type");
                    if (TextUtils.isEmpty(type)) {
                        NLog.e("no type set");
                        openDefault(context, receivedBundle);
                    } else {
                        String value = jAction.optString("value");
                        if (TextUtils.isEmpty(value)) {
                            NLog.e("no value set");
                            openDefault(context, receivedBundle);
                        } else {
                            // Uppercasing makes the comparison against the NotificationType
                            // constants case-insensitive.
                            switch (type.toUpperCase()) {
                                case MyGcmListenerService.NotificationType.DEFAULT:
                                    openDefault(context, receivedBundle);
                                    break;
                                case MyGcmListenerService.NotificationType.URL:
                                    openUri(context, value);
                                    break;
                                case MyGcmListenerService.NotificationType.URI:
                                    openUri(context, value);
                                    break;
                                default:
                                    openDefault(context, receivedBundle);
                                    break;
                            }
                        }
                    }
                }


            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("unable to parse notification type");
            }
        }
    }

    /**
     * NEW_TASK is required because a receiver's Context is not an Activity. If no app can handle
     * the URI, startActivity throws, and the catch in openActionOpen logs it.
     */
    private void openUri(Context context, String value) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openDefault(Context context, Bundle receivedBundle) {
        // The receiver's own class serves as a "no target found" sentinel. It stays in place if
        // the meta-data is missing or empty, or names a class that cannot be loaded.
        Class classToOpen = GCMAnalyticsReceiver.this.getClass();
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Reads the GCMReceivingActivity entry from the application meta-data; an absent
            // metaData bundle ends in the NullPointerException branch below.
            classToOpen = Class.forName(ai.metaData.getString("GCMReceivingActivity"));
        } catch (PackageManager.NameNotFoundException e) {
            NLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
        } catch (NullPointerException e) {
            NLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
        } catch (Throwable e) {
            NLog.e("Failed to load meta-data " + e.getMessage());
        }

        if (classToOpen == GCMAnalyticsReceiver.this.getClass()) {
            NLog.e("No GCMReceivingActivity set, nothing to open");
            return;
        }

        Intent activityIntent = new Intent(context, classToOpen);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only FROM and DATA are forwarded, under INTENT_IDENTIFIER, which is the shape
        // GCMManager.registerListener looks for when the launched activity registers.
        Bundle b = new Bundle();
        b.putString(MyGcmListenerService.FROM, receivedBundle.getString(MyGcmListenerService.FROM));
        b.putBundle(MyGcmListenerService.DATA, receivedBundle.getBundle(MyGcmListenerService.DATA));
        activityIntent.putExtra(MyGcmListenerService.INTENT_IDENTIFIER, b);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(activityIntent);
    }
}
