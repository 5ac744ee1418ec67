/*
 * Turns server-supplied push notification schedules into AlarmManager alarms that start
 * NotificationService. schedulePullNotifications sets a repeating PULL_NOTIFICATION alarm.
 * scheduleNotification and scheduleMonthlyNotification set SCHEDULE_NOTIFICATION alarms, and the
 * service uses their NOTIFICATION_ID extra to load and show a stored notification. Each
 * notification alarm uses the parsed id as request code and a data URI of the id or of id/day, so
 * the alarms for different days stay separate PendingIntents that cancelNotification can rebuild
 * and cancel. Monthly alarms fire once, and the service calls scheduleMonthlyNotification after
 * showing a monthly notification to set the next one.
 */
package com.app.pokktsdk.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.pokktsdk.model.PushNotification;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

import java.util.Calendar;

public class NotificationScheduler {

  /**
   * Used for every system service lookup in this class and as the owner of every PendingIntent it
   * creates.
   */
  private Context context;

  public NotificationScheduler(Context context) {
    this.context = context;
  }

  /**
   * Schedules the periodic pull of notifications from the server
   */
  public void schedulePullNotifications() {

    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

    Intent service = new Intent(context, NotificationService.class);
    service.setAction("com.app.pokktsdk.PULL_NOTIFICATION");

    // FLAG_CANCEL_CURRENT cancels any earlier pull PendingIntent with this action and request code
    // 0, and a fresh one is used for the new alarm.
    PendingIntent pIntent = PendingIntent.getService(context, 0, service, PendingIntent.FLAG_CANCEL_CURRENT);
    Logger.i("Scheduling now pull notification");

    // Set the alarm to start at the time
    int miniutes = SdkPreferences.getInstance(context).getNotificationPullFrequency();

    // The pull frequency is in minutes: for 30, the first pull is due 1,800,000 ms from now and
    // then repeats every 1,800,000 ms. RTC uses wall-clock time and does not wake the device, and
    // the inexact variant lets the system shift deliveries.
    alarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + miniutes * 60 * 1000, miniutes * 60 * 1000, pIntent);

  }

  /**
   * Schedules the notification to be shown
   * 
   * @param pushNotification
   *          the notifications
   */
  public void scheduleNotification(PushNotification pushNotification) {
    // Any parse or lookup failure below, such as a non-numeric id, hour or frequency, is caught at
    // the end and only logged, so the remaining steps for this notification are skipped.
    try {

      String notificationId = pushNotification.getNotificationId();
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      final String scheduleType = pushNotification.getScheduleType();

      PendingIntent pIntent;

      Intent service = new Intent(context, NotificationService.class);
      service.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
      // The id as data URI makes this PendingIntent distinct from those of other notifications,
      // because PendingIntent matching compares data but ignores extras.
      service.setData(Uri.parse(notificationId));
      service.putExtra("NOTIFICATION_ID", notificationId);

      // The id doubles as request code, so it must parse as an int. The weekly and monthly
      // branches replace this PendingIntent with per-day ones built from the same intent.
      pIntent = PendingIntent.getService(context, Integer.parseInt(notificationId), service, PendingIntent.FLAG_CANCEL_CURRENT);

      Calendar calendar = Calendar.getInstance();
      Logger.i("Scheduling Notification For : " + scheduleType + "For Id " + notificationId);

      // The branch is picked by a case-insensitive match on the schedule type. Anything other than
      // Daily, Weekly or Monthly, including null, is treated as a single date.
      if ("Daily".equalsIgnoreCase(scheduleType)) { // Daily

        int frequency = Integer.parseInt(pushNotification.getFrequency());
        int hours = Integer.parseInt(pushNotification.getHour());

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        // calendar now holds today at hours:00:00, the base for the first trigger.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Repeat the schedule every frequency days
        if (hours >= currentHour) {
          // When hours equals the current hour, this trigger can already be in the past, and
          // AlarmManager then delivers it right away.
          alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), (AlarmManager.INTERVAL_DAY * frequency), pIntent);

        } else {
          // A passed hour moves the first alarm forward by one full period: hours 9 at 14:00 with
          // frequency 2 first fires two days later at 09:00, then every 2 days.
          alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * frequency), (AlarmManager.INTERVAL_DAY * frequency), pIntent);
        }

      } else if ("Weekly".equalsIgnoreCase(scheduleType)) { // Weekly

        int frequency = Integer.parseInt(pushNotification.getFrequency());
        int hours = Integer.parseInt(pushNotification.getHour()); // Time
        // The day names are comma-separated and compared exactly below, so entries must be
        // lowercase with no spaces, as in monday,friday.
        String day = pushNotification.getWeekDays();

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Stays -1 until a token matches a day name. A match stores the Calendar value, from
        // SUNDAY 1 through SATURDAY 7, which the comparisons below rely on.
        int notificationDay = -1;

        if (TellalinAdManager.isValidString(day)) {
          String[] daysArray = day.split(",");
          // Each listed day gets its own repeating alarm. calendar is shared across the loop, and
          // setting DAY_OF_WEEK moves it to that weekday within the current week at the chosen
          // hour.
          for (String dayOfWeek : daysArray) {

            if (dayOfWeek.equals("monday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
              notificationDay = Calendar.MONDAY;

            } else if (dayOfWeek.equals("tuesday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
              notificationDay = Calendar.TUESDAY;

            } else if (dayOfWeek.equals("wednesday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
              notificationDay = Calendar.WEDNESDAY;

            } else if (dayOfWeek.equals("thursday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
              notificationDay = Calendar.THURSDAY;

            } else if (dayOfWeek.equals("friday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
              notificationDay = Calendar.FRIDAY;

            } else if (dayOfWeek.equals("saturday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
              notificationDay = Calendar.SATURDAY;

            } else if (dayOfWeek.equals("sunday")) {
              calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
              notificationDay = Calendar.SUNDAY;

            }

            // Appending the weekday to the data URI keeps one PendingIntent per day under the
            // shared request code, and cancelNotification's loop over 1 to 31 rebuilds these same
            // URIs.
            pIntent = PendingIntent.getService(context, Integer.parseInt(notificationId), new Intent(service).setData(Uri.parse(notificationId + "/" + notificationDay)), PendingIntent.FLAG_CANCEL_CURRENT);

            // On the listed weekday itself, the hour decides as in the daily branch, and a passed
            // hour pushes the first alarm out by one period of 7 * frequency days.
            if (currentDay == notificationDay) {
              // Compare the hours and see if it can be put on current day with
              // the repetition of frequency weeks
              if (hours >= currentHour) {
                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), (AlarmManager.INTERVAL_DAY * 7 * frequency), pIntent);
              } else {
                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * 7 * frequency), (AlarmManager.INTERVAL_DAY * 7 * frequency),
                    pIntent);
              }

            } else {

              // Example on Wednesday (4): friday (6) lies ahead and fires this Friday. monday (2)
              // lies behind, so the alarm is set for this week's Monday plus the period, which for
              // frequency 1 is next Monday.
              if (currentDay < notificationDay) {
                // Current day of is less than notification day show the
                // notification on time

                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), (AlarmManager.INTERVAL_DAY * 7 * frequency), pIntent);

              } else {
                // Show Notification on next week
                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis() + (AlarmManager.INTERVAL_DAY * 7 * frequency), (AlarmManager.INTERVAL_DAY * 7 * frequency), pIntent);
              }

            }
          }
        }

      } else if ("Monthly".equalsIgnoreCase(scheduleType)) { // Monthly

        int frequency = Integer.parseInt(pushNotification.getFrequency());
        int hours = Integer.parseInt(pushNotification.getHour());
        // The month days are comma-separated day-of-month numbers, and each must parse as an int.
        String day = pushNotification.getMonthDays();

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentDate = calendar.get(Calendar.DATE);
        // Today's month and year are kept so the checks below can tell whether setting a day
        // rolled the date into another month.
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (TellalinAdManager.isValidString(day)) {
          String[] daysArray = day.split(",");

          for (String daysOfMonth : daysArray) {

            int intDayOfMonth = Integer.parseInt(daysOfMonth);
            // calendar is reset to the current month on each pass because an earlier day may have
            // rolled it forward. Calendar is lenient, so a day past the month's end spills over:
            // day 31 in April becomes 1 May.
            calendar.set(Calendar.MONTH, currentMonth);
            calendar.set(Calendar.DAY_OF_MONTH, intDayOfMonth);
            pIntent = PendingIntent.getService(context, Integer.parseInt(notificationId), new Intent(service).setData(Uri.parse(notificationId + "/" + intDayOfMonth)), PendingIntent.FLAG_CANCEL_CURRENT);

            // mCal is the candidate date frequency months ahead, on the same day and at the chosen
            // hour.
            Calendar mCal = Calendar.getInstance();
            mCal.set(Calendar.MONTH, mCal.get(Calendar.MONTH) + frequency);
            mCal.set(Calendar.DATE, intDayOfMonth);
            mCal.set(Calendar.HOUR_OF_DAY, hours);
            mCal.set(Calendar.MINUTE, 0);
            mCal.set(Calendar.SECOND, 0);

            if (intDayOfMonth == currentDate) {

              if (hours >= currentHour) {
                // These alarms fire once. The next occurrence is set by
                // scheduleMonthlyNotification after the notification is shown.
                alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);
              } else {

                // Check for the next month and frequency
                if ((mCal.get(Calendar.YEAR) - currentYear) * 12 + mCal.get(Calendar.MONTH) - currentMonth == frequency) {
                  // The month distance equals frequency only when the day exists in the target
                  // month. With frequency 1 on 31 January, February 31 rolls to early March, the
                  // distance is 2, and no alarm is set.
                  alarmMgr.set(AlarmManager.RTC, mCal.getTimeInMillis(), pIntent);
                }
              }
            } else {

              if (intDayOfMonth > currentDate) {

                // A nonzero month difference here means the day overflowed the current month, as
                // 31 does in a 30-day month, so the candidate frequency months ahead is tried
                // instead.
                if (calendar.get(Calendar.MONTH) - currentMonth == 0) {

                  // Set the notification for the same month
                  alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);
                } else {

                  // Check for the next month and frequency
                  if ((mCal.get(Calendar.YEAR) - currentYear) * 12 + mCal.get(Calendar.MONTH) - currentMonth == frequency) {
                    alarmMgr.set(AlarmManager.RTC, mCal.getTimeInMillis(), pIntent);
                  }
                }
              } else {
                // Check for the next month and frequency
                if ((mCal.get(Calendar.YEAR) - currentYear) * 12 + mCal.get(Calendar.MONTH) - currentMonth == frequency) {
                  // A day already past in this month goes straight to the candidate frequency
                  // months ahead, under the same overflow check.
                  alarmMgr.set(AlarmManager.RTC, mCal.getTimeInMillis(), pIntent);
                }
              }

            }
          }
        }

      } else { // Single

        int hours = Integer.parseInt(pushNotification.getHour());
        // The single date is also read from the month days field and must be one day-of-month
        // number.
        String day = pushNotification.getMonthDays();

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentDay = calendar.get(Calendar.DATE);

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (TellalinAdManager.isValidString(day)) {
          int notificationDay = Integer.parseInt(day);

          // Only dates in the current month can be reached. A later day is set in today's month at
          // the chosen hour, while an earlier day, or a passed hour on today, only logs expiry.
          if (notificationDay == currentDay) {

            // The notification is on the current day
            if (hours >= currentHour) {

              alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);
            } else {
              Logger.i("Notification Expired !");
            }

          } else {

            // If the notification day is ahead of
            // current day show the notification at
            // specified time
            if (notificationDay > currentDay) {
              calendar.set(Calendar.DATE, notificationDay);
              alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);

            } else {
              Logger.i("Notification Expired !");
            }

          }
        }
      }

    } catch (Exception e) {
      Logger.printStackTrace(e);
    }
  }

  /**
   * Schedules the monthly notification
   *
   * @param pushNotification
   *          the notification to be scheduled
   * @param day
   *          the day of the month on which the notification has to be scheduled
   */
  public void scheduleMonthlyNotification(PushNotification pushNotification, String day) {
    try {
      // Runs only when day appears in the stored month days. contains is a plain substring test on
      // the comma-separated string, not a split into numbers.
      if (TellalinAdManager.isValidString(pushNotification.getMonthDays()) && pushNotification.getMonthDays().contains(day)) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        int frequency = Integer.parseInt(pushNotification.getFrequency());
        int hours = Integer.parseInt(pushNotification.getHour());
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        int calendarDay = Integer.parseInt(day);

        // Moves forward frequency months from today, then to the given day. Calendar's leniency
        // rolls a day that the target month lacks into the following month.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + frequency);
        calendar.set(Calendar.DATE, calendarDay);

        // On rollover, the date is rebuilt from the current year at currentMonth + 2 * frequency.
        // From 31 January with frequency 1, February 31 becomes 3 March, the distance 2 fails the
        // check, and the alarm goes to 31 March.
        if (!((calendar.get(Calendar.YEAR) - currentYear) * 12 + calendar.get(Calendar.MONTH) - currentMonth == frequency)) {
          calendar.set(Calendar.YEAR, currentYear);
          calendar.set(Calendar.MONTH, currentMonth + frequency + frequency);
          calendar.set(Calendar.DATE, calendarDay);
        }

        int notificationId = Integer.parseInt(pushNotification.getNotificationId());

        PendingIntent pIntent;

        Intent service = new Intent(context, NotificationService.class);
        service.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
        // The service reads the id back as a string extra
        service.putExtra("NOTIFICATION_ID", String.valueOf(notificationId));
        // Uses the same id/day data URI and request code as the monthly branch of
        // scheduleNotification, so this replaces that day's PendingIntent and cancelNotification
        // still finds it.
        service.setData(Uri.parse(pushNotification.getNotificationId() + "/" + calendarDay));

        pIntent = PendingIntent.getService(context, notificationId, service, PendingIntent.FLAG_CANCEL_CURRENT);
        // Sets a single one-shot alarm. The month after that depends on this method being called
        // again after the next show.
        alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pIntent);

      }
    } catch (Exception e) {
      Logger.printStackTrace(e);
    }
  }

  /**
   * Cancels latest notification being schedule on the service for the
   * particular notification id
   * 
   * @param notificationId
   *          the notification id
   */
  public void cancelNotification(String notificationId) {
    // Builds the intent with the same action, data URI and request code that scheduleNotification
    // uses for this id and for each of its days.
    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent service = new Intent(context, NotificationService.class);
    service.setAction("com.app.pokktsdk.SCHEDULE_NOTIFICATION");
    service.setData(Uri.parse(notificationId));

    Logger.i("Cancelling schedule notification with Id: " + notificationId);

    // FLAG_CANCEL_CURRENT also cancels the matching PendingIntent itself, in addition to the alarm
    // that cancel removes.
    PendingIntent pIntent = PendingIntent.getService(context, Integer.parseInt(notificationId), service, PendingIntent.FLAG_CANCEL_CURRENT);
    alarmMgr.cancel(pIntent);
    // Days 1 to 31 cover every monthly day-of-month URI, as well as the weekly Calendar day values
    // 1 to 7.
    for (int i = 1; i <= 31; i++) {
      alarmMgr.cancel(PendingIntent.getService(context, Integer.parseInt(notificationId), new Intent(service).setData(Uri.parse(notificationId + "/" + i)), PendingIntent.FLAG_CANCEL_CURRENT));
    }
  }

}
