// Stand-in for Nexage SourceKit MRAID (the SDK calls a customised fork that is not served): carries out the
// native features an ad may use by starting the matching system activity. The fork saves pictures
// through the SDK's own DownloadTask and falls back to a card's click-through URL for an intent that
// cannot be opened.
package org.nexage.sourcekit.mraid.nativefeature;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.util.Log;

import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.model.DownloadRequest;
import com.app.pokktsdk.task.DownloadTask;

import org.json.JSONObject;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;

public class MRAIDNativeFeatureProvider {
    private final Context context;
    private final MRAIDNativeFeatureManager manager;

    public MRAIDNativeFeatureProvider(Context context, MRAIDNativeFeatureManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public void callTel(String url) {
        if (manager.isSupported("tel")) {
            start(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        }
    }

    /** The MRAID calendar event JSON: summary or description, description and location. */
    public void createCalendarEvent(String eventJSON) {
        if (!manager.isSupported("calendar")) {
            return;
        }
        try {
            // Only summary, description and location reach the calendar; this stub drops the
            // event's start and end times, which SourceKit passes on.
            JSONObject event = new JSONObject(eventJSON);
            start(new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, event.optString("summary", event.optString("description")))
                    .putExtra(CalendarContract.Events.DESCRIPTION, event.optString("description"))
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, event.optString("location")));
        } catch (Exception e) {
            Log.e("MRAID", "bad calendar event " + eventJSON, e);
        }
    }

    public void openBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public void openIntent(String url, Card card) {
        try {
            context.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            if (card != null && card.getClickThroughUrl() != null) {
                openBrowser(card.getClickThroughUrl());
            }
        }
    }

    public void playAudio(String url) {
        start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/*"));
    }

    public void playVideo(String url) {
        if (manager.isSupported("inlineVideo")) {
            start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
        }
    }

    public void sendMail(String url) {
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    public void sendSms(String url) {
        if (manager.isSupported("sms")) {
            start(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
        }
    }

    public void storePicture(String url) {
        if (manager.isSupported("storePicture")) {
            DownloadRequest request = new DownloadRequest();
            request.setUrl(url);
            request.setDownloadType(DownloadType.MRAID_IMAGE_DOWNLOAD);
            new DownloadTask(context, TellalinState.getTellalinConfig(), null).execute(request);
        }
    }

    private void start(Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Log.e("MRAID", "nothing handles " + intent, e);
        }
    }
}
