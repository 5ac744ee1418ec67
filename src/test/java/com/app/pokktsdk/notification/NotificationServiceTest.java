package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.app.pokktsdk.TellalinRun;
import com.app.pokktsdk.model.PushNotification;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.HashUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Map;

import static com.app.pokktsdk.TellalinRun.await;
import static com.app.pokktsdk.TellalinRun.awaitRequest;
import static com.app.pokktsdk.TellalinRun.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The pull alarm set at init fetches notifications; each is scheduled, shown when its alarm fires, and its show and click reported; a monthly one is set again when shown. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /** The intent of the alarm that starts NotificationService with the action, or null. */
    private static Intent alarm(ShadowAlarmManager alarms, String action) {
        // Scans the alarms in the order the shadow lists them and returns the saved intent of the
        // first one whose action matches.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** How many alarms are set for the notification id. */
    private static int alarmsFor(ShadowAlarmManager alarms, String id) {
        int count = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // An alarm without the extra gives null, which never equals id, so it is not counted.
            count += id.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("NOTIFICATION_ID")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void pulledNotificationIsScheduledShownAndClicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        TellalinRun.init(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // The service is only created here. Every later step calls onHandleIntent directly, so it
        // runs on the test thread and not on a worker thread.
        NotificationService service = Robolectric.setupService(NotificationService.class);

        // The pull alarm must have been set during init; if it was not, alarm returns null and
        // this call gets a null intent.
        service.onHandleIntent(alarm(alarms, "com.app.pokktsdk.PULL_NOTIFICATION"));
        Map<String, String> pull = server.received("api.notify.example", "/api/notification/getNotifications").get(0).params();
        assertEquals(TellalinRun.APP_ID, pull.get("appId"));
        // The notification's image is fetched before its alarm is set, so the test waits for that
        // download and then for the schedule alarm.
        awaitRequest("ads.example", "/media/end.png");
        await(() -> alarm(alarms, "com.app.pokktsdk.SCHEDULE_NOTIFICATION") != null);
        Intent show = alarm(alarms, "com.app.pokktsdk.SCHEDULE_NOTIFICATION");
        assertEquals("7", show.getStringExtra("NOTIFICATION_ID"));

        service.onHandleIntent(show);
        // The string id "7" becomes the int id 7 used with NotificationManager.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Race day", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull("the pulled image is the big picture", shown.extras.get(Notification.EXTRA_PICTURE));
        Map<String, String> event = awaitRequest("tracker.example", "/api/NotificationEventsTracker/track").params();
        assertEquals("7", event.get("notification_id"));
        assertEquals("1", event.get("event"));
        // The token is checked by computing the MD5 again from the sent os_id and timestamp plus
        // the security key, so the test does not depend on the time the request was sent.
        assertEquals(HashUtils.md5(event.get("os_id") + event.get("timestamp") + "tellalin-secret"), event.get("token"));

        // The content intent of the notification is passed back to the service as a click, and
        // this must send a second report with event 2.
        service.onHandleIntent(shadowOf(shown.contentIntent).getSavedIntent());
        await(() -> server.received("tracker.example", "/api/NotificationEventsTracker/track").size() == 2);
        assertEquals("2", server.received("tracker.example", "/api/NotificationEventsTracker/track").get(1).params().get("event"));

        new NotificationScheduler(app).cancelNotification("7");
        assertNull(alarm(alarms, "com.app.pokktsdk.SCHEDULE_NOTIFICATION"));

        // A monthly notification for today, once shown, is set for its next date.
        PushNotification monthly = new PushNotification();
        monthly.setId("9");
        monthly.setRepeatBy("Monthly");
        monthly.setFrequency("1");
        monthly.setHour("9");
        // The date is today's day of the month as a string, so the notification is due today.
        monthly.setDates("" + Calendar.getInstance().get(Calendar.DATE));
        // Saved first, because the service looks the notification up by the id in the intent.
        CachedOfferIds.saveNotification(app, monthly);
        service.onHandleIntent(new Intent("com.app.pokktsdk.SCHEDULE_NOTIFICATION").putExtra("NOTIFICATION_ID", "9"));
        assertNotNull("the next month's alarm", alarm(alarms, "com.app.pokktsdk.SCHEDULE_NOTIFICATION"));
        new NotificationScheduler(app).cancelNotification("9");
        assertEquals("the next month's alarm is cancelled", 0, alarmsFor(alarms, "9"));

        // Every 12 months: the next alarm is on today's date next year, across the year's end.
        monthly.setId("10");
        monthly.setFrequency("12");
        CachedOfferIds.saveNotification(app, monthly);
        service.onHandleIntent(new Intent("com.app.pokktsdk.SCHEDULE_NOTIFICATION").putExtra("NOTIFICATION_ID", "10"));
        Calendar next = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            if ("10".equals(shadowOf(scheduled.operation).getSavedIntent().getStringExtra("NOTIFICATION_ID"))) {
                // If several alarms carry id 10, the one listed last decides the trigger time.
                next.setTimeInMillis(scheduled.getTriggerAtMs());
            }
        }
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + 1, next.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.MONTH), next.get(Calendar.MONTH));
        assertEquals(today.get(Calendar.DATE), next.get(Calendar.DATE));
        assertEquals(9, next.get(Calendar.HOUR_OF_DAY));

        // A weekly notification on two days gets an alarm for each day, and both are cancelled.
        PushNotification weekly = new PushNotification();
        weekly.setId("11");
        weekly.setRepeatBy("Weekly");
        weekly.setFrequency("1");
        weekly.setHour("9");
        weekly.setDays("monday,thursday");
        // Scheduled directly without going through the service. With two days listed, one alarm is
        // expected for each day.
        new NotificationScheduler(app).scheduleNotification(weekly);
        assertEquals(2, alarmsFor(alarms, "11"));
        new NotificationScheduler(app).cancelNotification("11");
        assertEquals(0, alarmsFor(alarms, "11"));
    }
}
