/*
 * Receives GCM push messages, reports each one to the SDK event API and posts a system
 * notification. onMessageReceived takes the message id from the JSON string under the data key
 * "default", or generates one, and sends a Received event. It then hands the raw data to any
 * listener registered with GCMManager and calls sendNotification. sendNotification wraps sender,
 * data and id into broadcasts for GCMAnalyticsReceiver so taps and dismissals are tracked, and
 * merges the payload's "decoration" with stored defaults. Icons load on an AsyncTask, and the
 * notification is built and posted in onPostExecute.
 */
package in.co.cc.nsdk.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.ViewUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";
    /**
     * Key under which the FROM/DATA/MESSAGE_ID bundle travels in broadcast and activity intents;
     * GCMAnalyticsReceiver and GCMManager read the same key.
     */
    public static final String INTENT_IDENTIFIER = "INTENT_IDENTIFIER";
    public static final String FROM = "FROM";
    public static final String DATA = "DATA";
    public static final String MESSAGE_ID = "MESSAGE_ID";


    /**
     * Set only when the payload has no id, and read back by sendNotification so that the Received
     * event and the notification broadcasts share the generated id. It keeps its previous value
     * when a later message does have an id.
     */
    private String randomId;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     *             For Set of keys use data.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        NLog.d("GCM data " + data);
        // The message is only logged; listeners always receive an empty string in its place.
        String message = data.getString("message");
        NLog.d("From: " + from);
        NLog.d("Message: " + message);

        try {
            /**
             * Send the received event
             */
            JSONObject j = new JSONObject();

            String messageId = getMessageId(data);
            // getMessageId returns null when "default" is missing or not JSON, and an empty string
            // when it has no "id". Either case leads to a fresh id: "sdkRan" followed by a random
            // UUID.
            if (TextUtils.isEmpty(messageId)) {
                randomId = "sdkRan" + UUID.randomUUID().toString();
                messageId = randomId;
            }
            j.put("id", messageId);
            JSONObject jFinal = NAZARASDK.Event.getEventBuilder().setType(EventTypes.NOTIFICATION).setAction(EventTypes.RECEIVED).setData(j).build();
            NAZARASDK.Event.event(jFinal);

        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to send  notification receive event");
        }

        /**
         * Notify the registered listener
         */
        GCMListener listener = GCMManager.getInstance().getListener();
        // The listener is called before the notification is built, with the original data bundle.
        if (listener != null) {
            listener.onNotificationRecieved("", from, data);
        }

        /**
         * Send Notification
         */
        sendNotification(from, data);
    }

    /**
     * optString yields "" rather than null for a missing id; null comes back only when parsing
     * throws.
     */
    private String getMessageId(Bundle data) {
        String s = null;
        try {
            JSONObject jroot = new JSONObject(data.getString("default"));
            s = jroot.optString("id");
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to get message id");
        }
        return s;
    }

    /**
     * Create and show a notification for the received GCM message.
     *
     * @param from SenderID of the sender.
     * @param data GCM message data.
     */
    private void sendNotification(String from, Bundle data) {
        try {

            // The same "default" JSON is parsed again. If it is absent or invalid, the outer catch
            // logs and no notification is posted, although the Received event was already sent.
            JSONObject jroot = new JSONObject(data.getString("default"));
            JSONObject jDecoration = jroot.optJSONObject("decoration");
            String messageId = jroot.optString("id");
            // Falls back to the id generated in onMessageReceived, which therefore has to run
            // first for the ids to agree.
            if (TextUtils.isEmpty(messageId)) {
                messageId = randomId;
            }

            Bundle bundle = new Bundle();
            bundle.putString(FROM, from);
            bundle.putBundle(DATA, data);
            bundle.putString(MESSAGE_ID, messageId);

            // Random request codes keep each PendingIntent distinct. With a fixed code,
            // FLAG_UPDATE_CURRENT would overwrite the extras of earlier notifications' intents,
            // and tapping an old notification would report the newest id.
            Random r = new Random();
            int contentRequestCode = Math.abs(r.nextInt());
            int deleteRequestCode = Math.abs(r.nextInt());

            // Both intents carry the same bundle and differ only in action, which is how
            // GCMAnalyticsReceiver tells a tap from a dismissal.
            Intent contentIntent = new Intent(getApplicationContext(), GCMAnalyticsReceiver.class);
            contentIntent.setAction(GCMAnalyticsReceiver.ACTION_PUSH_OPEN);
            contentIntent.putExtra(INTENT_IDENTIFIER, bundle);

            Intent deleteIntent = new Intent(getApplicationContext(), GCMAnalyticsReceiver.class);
            deleteIntent.setAction(GCMAnalyticsReceiver.ACTION_PUSH_DELETE);
            deleteIntent.putExtra(INTENT_IDENTIFIER, bundle);

            PendingIntent pIntent = PendingIntent.getBroadcast(this, contentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, deleteRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The stored decoration supplies title, text and icon; the payload's title and
            // subtitle override them only when non-empty.
            final NotificationDecoration dec = SPManager.getInstance(this).getNotificationDecoration();
            try {
                if (jDecoration != null) {
                    String title = jDecoration.optString("title");
                    String subtitle = jDecoration.optString("subtitle");
                    if (!TextUtils.isEmpty(title)) {
                        dec.setTitle(title);
                    }
                    if (!TextUtils.isEmpty(subtitle)) {
                        dec.setText(subtitle);
                    }
                }
                // Icon loading may block on network or disk, so it runs in doInBackground. The
                // result is a three-slot array holding the small icon resource id, the large icon
                // bitmap and the big picture bitmap, each possibly null.
                new AsyncTask<JSONObject, Void, Object[]>() {
                    @Override
                    protected Object[] doInBackground(JSONObject... jsonObjects) {
                        Object[] os;
                        // A null decoration, when the payload has no "decoration" key, still posts
                        // a notification using only the stored defaults.
                        if (jsonObjects == null || jsonObjects[0] == null) {
                            os = new Object[]{null, null, null};
                        } else {
                            Integer smallIcon = getResourceIdFromDecoration(jsonObjects[0].optJSONObject("small_icon"));
                            Bitmap largeIcon = getBitmapFromDecoration(jsonObjects[0].optJSONObject("large_icon"));
                            Bitmap bigIcon = getBitmapFromDecoration(jsonObjects[0].optJSONObject("big_icon"));
                            os = new Object[]{smallIcon, largeIcon, bigIcon};
                        }
                        return os;
                    }

                    @Override
                    protected void onPostExecute(Object[] objects) {
                        try {
                            super.onPostExecute(objects);
                            // A resolved small icon resource replaces the stored one before the
                            // builder reads it.
                            if (objects != null && objects[0] != null && objects[0] instanceof Integer) {
                                dec.setIconRes((Integer) objects[0]);
                            }
                            /**
                             * Create notification builder
                             */
                            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyGcmListenerService.this)
                                    .setContentTitle(dec.getTitle())
                                    .setContentText(dec.getText())
                                    .setAutoCancel(true)
                                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                    .setContentIntent(pIntent)
                                    .setDeleteIntent(deletePendingIntent)
                                    .setSmallIcon(android.R.drawable.btn_star_big_on);

                            /**
                             * set smallIcon
                             */
                            if (dec.getIconRes() != 0) {
                                // The platform star set on the builder stays as the fallback when
                                // the icon resource is 0.
                                notificationBuilder.setSmallIcon(dec.getIconRes());
                            }
                            /**
                             * set largeIcon
                             */
                            if (objects != null && objects[1] != null && objects[1] instanceof Bitmap) {
                                // largeIcon
                                notificationBuilder.setLargeIcon((Bitmap) objects[1]);
                            }

                            // A big_icon bitmap switches the notification to big-picture style
                            // when expanded.
                            if (objects != null && objects[2] != null && objects[2] instanceof Bitmap) {
                                //send image notification
                                NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle().bigPicture((Bitmap) objects[2]);
                                notificationBuilder.setStyle(bps);
                            }


                            /**
                             * send notification using notification builder
                             */
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // The millisecond clock is truncated to its low 32 bits and made
                            // non-negative. For example, 1000000000000 ms keeps 3567587328, which
                            // reads as -727379968 as an int and becomes 727379968. Posts in
                            // different milliseconds therefore get different ids and do not
                            // replace each other.
                            int notificationId = Math.abs((int) Calendar.getInstance().getTimeInMillis()); //Assign each notification a different id.
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        } catch (Throwable e) {
                            e.printStackTrace();
                            NLog.e("Unable to display notification");
                        }
                    }
                }.execute(jDecoration);
            } catch (Throwable t) {
                t.printStackTrace();
            }

        } catch (Throwable t) {
            NLog.e("err " + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Resolves a {"type","value"} object to a drawable resource id through ViewUtil.getResId. Only
     * type DRAWABLE, in any case, is accepted; every other input, including a null object, returns
     * null.
     */
    private Integer getResourceIdFromDecoration(JSONObject smallIcon) {
        Integer bitmap = null;
        if (smallIcon != null) {
            try {
                String type = smallIcon.optString("type");
                if (TextUtils.isEmpty(type)) {
                    NLog.e("no type set");
                } else {
                    String value = smallIcon.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        NLog.e("no value set");
                    } else {
                        if (NotificationType.DRAWABLE.equalsIgnoreCase(type)) {
                            bitmap = ViewUtil.getResId(this, value, "drawable");
                        } else {
                            NLog.e("invalid type " + type);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("Unable to getResourceIdFromDecoration");
            }
        }
        return bitmap;
    }

    /**
     * Turns a {"type","value"} object into a bitmap: URL downloads and decodes the stream,
     * DRAWABLE decodes a named drawable resource, and FILE decodes a file path. Unknown types,
     * missing fields and thrown errors all yield null, which simply leaves that icon out.
     */
    private Bitmap getBitmapFromDecoration(JSONObject largeIcon) {
        Bitmap bitmap = null;
        if (largeIcon != null) {
            try {
                String type = largeIcon.optString("type");
                if (TextUtils.isEmpty(type)) {
                    NLog.e("no type set");
                } else {
                    String value = largeIcon.optString("value");
                    if (TextUtils.isEmpty(value)) {
                        NLog.e("no value set");
                    } else {
                        switch (type.toUpperCase()) {
                            case NotificationType.URL:
                                // This blocks on network I/O, which is why the method is called
                                // only from doInBackground.
                                InputStream in = new URL(value).openConnection().getInputStream();
                                bitmap = BitmapFactory.decodeStream(in);
                                break;
                            case NotificationType.DRAWABLE:
                                int drawableId = ViewUtil.getResId(this, value, "drawable");
                                bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
                                break;
                            case NotificationType.FILE:
                                bitmap = BitmapFactory.decodeFile(value);
                                break;
                            default:
                                NLog.e("unknown largeIcon type " + type);
                                break;
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("Unable to getBitmapFromDecoration");
            }
        }
        return bitmap;
    }

    /**
     * Payload "type" fields are compared against these values after uppercasing, so "url" and
     * "Url" both match URL.
     */
    public static final class NotificationType {
        public static final String DRAWABLE = "DRAWABLE";
        public static final String URL = "URL";
        public static final String FILE = "FILE";
        public static final String DEFAULT = "DEFAULT";
        public static final String URI = "URI";
    }

    /**
     * Type and action strings sent with notification analytics events: Received comes from this
     * service, Open and Dismiss from GCMAnalyticsReceiver.
     */
    public static class EventTypes {
        public static final String RECEIVED = "Received";
        public static final String OPENED = "Open";
        public static final String DELETED = "Dismiss";
        public static final String NOTIFICATION = "Notification";
    }
}
