/*
 * Handles three actions as an IntentService, one intent at a time on its worker thread.
 * PULL_NOTIFICATION fetches the notification list from the server, syncs it against
 * tbl_notification and passes each new or changed entry to NotificationScheduler, downloading its
 * image first when needed. SCHEDULE_NOTIFICATION, fired by those alarms, loads the stored row,
 * applies hourly and daily limits and posts it to the notification drawer. CLICKED_NOTIFICATION,
 * fired from the posted notification, brings the host app forward. Shown and clicked events both
 * go out through SendNotificationEventTask, with credentials refilled from SdkPreferences.
 */
package com.app.pokktsdk.notification;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.app.pokktsdk.AdRequestParams;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.TellalinNotificationEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.DownloadRequest;
import com.app.pokktsdk.model.NotificationEventData;
import com.app.pokktsdk.model.PushNotification;
import com.app.pokktsdk.task.DownloadTask;
import com.app.pokktsdk.task.SendNotificationEventTask;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.DatabaseManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.ResponseParser;

import java.util.Calendar;
import java.util.List;

/**
 * Service used to do pull notification operations like scheduling
 * these notifications, downloading the notification images
 */
public class NotificationService extends IntentService {
  /**
   * The name labels the IntentService worker thread.
   */
  public NotificationService() {
    super("TellalinNotificationService");
  }

  /**
   * Each branch needs a non-null intent and action, matched case-insensitively, and any other
   * action is ignored. Exceptions that escape a branch end in the outer catch and are only logged.
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    Logger.i("Service  Created");

    try {

      // Notification pressed
      if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.CLICKED_NOTIFICATION")) {

        Logger.i("Notification Clicked !");

        android.content.pm.ApplicationInfo app = getApplicationInfo();
        String packageName = app.packageName;

        // Check if the application is alive
        boolean is_alive = false;
        // Can be null when the package has no launcher activity, and both launch paths then only
        // log.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);

        ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = _activityManager.getRunningAppProcesses();
        // Scans running processes for one that lists this package. A match that is not in the
        // foreground launches the app, and a foreground match starts nothing. The paired breaks
        // stop both loops at the first match.
        for (RunningAppProcessInfo appProcess : procInfos) {
          for (String allPackages : appProcess.pkgList) {

            if (allPackages.equalsIgnoreCase(app.packageName)) {
             Logger.i("appProcess.importance " + appProcess.importance);

              is_alive = true;
              if (appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if(launchIntent!=null){
                  startActivity(launchIntent);
                }else{
                 Logger.e("Main Application Intent not found !");
                }
              } else {
               Logger.i("Application is running the foreground UI");
              }
              break;
            }
          }
          if (is_alive == true) {
            break;
          }
        }

        // No matching process means the app is not running, so it is launched.
        if(!is_alive){
          if(launchIntent!=null){
            startActivity(launchIntent);
          }else{
           Logger.e("Main Application Intent not found !");
          }

        }

        // showNotification puts this extra on the click intent. It holds only the id, uuid,
        // timestamp, header, body, image path and schedule.
        PushNotification pushNotification = (PushNotification) intent.getSerializableExtra("NOTIFICATION");
        // The click is reported with the id, uuid and timestamp copied from the extra.
        if (pushNotification != null) {

          NotificationEventData trackingData = new NotificationEventData();
          trackingData.setEvent(TellalinNotificationEvents.NOTIFICATION_CLICKED);
          trackingData.setNotificationId(pushNotification.getNotificationId());
          trackingData.setUuid(pushNotification.getUuid());
          trackingData.setTimestamp(pushNotification.getTimestamp());

          TellalinConfig tellalinConfig;

          // Reuses the in-memory config when one exists. In either case the application id and
          // security key are overwritten from SdkPreferences, so the event carries the stored
          // credentials even when no config was set in this process.
          if (TellalinState.getTellalinConfig() != null) {
            tellalinConfig = TellalinState.getTellalinConfig();
          } else {
            tellalinConfig = new TellalinConfig();
          }

          tellalinConfig.setApplicationId(SdkPreferences.getInstance(this).getApplicationId());
          tellalinConfig.setSecurityKey(SdkPreferences.getInstance(this).getSecurityKey());

          SendNotificationEventTask task = new SendNotificationEventTask(this, tellalinConfig, null);
          task.execute(new NotificationEventData[] { trackingData });

        } else {
         	Logger.e("Could not find the tellalin notification !");
        }

      } else if (intent != null && intent.getAction() != null
          && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.PULL_NOTIFICATION")) {

        try {

          // Without a stored application id the pull stops here, and the exception lands in the
          // inner catch and is logged.
          if(!TellalinAdManager.isValidString(SdkPreferences.getInstance(this).getApplicationId())){
            throw new PokktException("Invalid Application");
          }

          // One scheduler instance is captured by every callback created in the loop below.
          final NotificationScheduler scheduler = new NotificationScheduler(this);

          TellalinConfig tellalinConfig;

          if (TellalinState.getTellalinConfig() != null) {
            tellalinConfig = TellalinState.getTellalinConfig();
          } else {
            tellalinConfig = new TellalinConfig();
          }

          tellalinConfig.setApplicationId(SdkPreferences.getInstance(this).getApplicationId());
          tellalinConfig.setSecurityKey(SdkPreferences.getInstance(this).getSecurityKey());

          String baseUrl = "https://api.notify.example/api/notification/getNotifications?"
              + buildRequestParams(NotificationService.this, tellalinConfig);
          // The query carries the token and app credentials, so only the path is logged
          Logger.e("Notification get request url " + baseUrl.substring(0, baseUrl.indexOf('?')));

          // An empty or invalid response skips parsing and leaves stored notifications and alarms
          // as they are.
          String dataResponse = HttpUtils.httpGet(baseUrl, getApplicationContext());

          if (TellalinAdManager.isValidString(dataResponse)) {

            List<PushNotification> pkNotifications = ResponseParser.parseNotifications(dataResponse, this);

            // Syncing first removes unchanged notifications from this list and saves the rest. The
            // loop below therefore only schedules new or updated entries, and their rows exist
            // before any of their alarms can fire.
            syncNotifications(pkNotifications);

            for (final PushNotification pushNotification : pkNotifications) {

              // Both outcomes schedule the notification. Success first stores the downloaded file
              // path from result[0] so that showNotification can decode it, and failure schedules
              // the notification without an image.
              TaskCallback callBack = new TaskCallback() {

                @Override
                public void onSuccess(Context context, TellalinConfig tellalinConfig, String[] result) {

                  CachedOfferIds.updateNotificationImagePath(context, pushNotification, result[0]);
                  scheduler.scheduleNotification(pushNotification);
                }

                @Override
                public void onFailure(Context context, TellalinConfig tellalinConfig, String[] result) {
                  scheduler.scheduleNotification(pushNotification);

                }
              };

              if (TellalinAdManager.isValidString(pushNotification.getImageUrl())) {

                // Computes the expected local path from the image URL. If a file of that name is
                // already in the native image folder, the download is skipped.
                String file = FileUtils.getDownloadFilePath(NotificationService.this, pushNotification.getImageUrl().trim(), FileUtils.getNativeImagePath(tellalinConfig
                    .getApplicationId()), false, "TELLALIN");
                String fileName = file.substring(file.lastIndexOf("/") + 1);

                if (FileUtils.listFileNames(NotificationService.this, FileUtils.getNativeImagePath(tellalinConfig
                    .getApplicationId())).contains(fileName.trim())) {

                  CachedOfferIds.updateNotificationImagePath(NotificationService.this, pushNotification, file);
                  scheduler.scheduleNotification(pushNotification);

                } else {

                  // Show based on normal condition if download fails
                  DownloadRequest downloadRequest = new DownloadRequest();
                  downloadRequest.setUrl(pushNotification.getImageUrl());
                  downloadRequest.setDownloadType(DownloadType.NOTIFICATION_IMAGE_DOWNLOAD);
                  // DownloadTask does the download, and its callback above does the scheduling.
                  DownloadTask downloadTask = new DownloadTask(this, tellalinConfig, callBack);
                  downloadTask.execute(new DownloadRequest[] { downloadRequest });
                }

              } else {
                // Without an image URL the notification is scheduled straight away.
                scheduler.scheduleNotification(pushNotification);
              }
            }
          }

        } catch (Exception e) {
          Logger.printStackTrace(e);
        }

      } else if (intent != null && intent.getAction() != null
          && intent.getAction().equalsIgnoreCase("com.app.pokktsdk.SCHEDULE_NOTIFICATION")) {
        // To show the notification

        String notificationId = intent.getStringExtra("NOTIFICATION_ID");
        // NotificationScheduler puts the id as a string extra, and without it nothing is shown.
        if (TellalinAdManager.isValidString(notificationId)) {
          showNotification(notificationId);

        } else {
        	Logger.e("Notification id not found in scheduled notification");
        }
      }

    } catch (Exception e) {
      Logger.printStackTrace(e);
    }

  }

  /**
   * Builds request parameters to be passed to the notification api
   */
  public String buildRequestParams(Context context, TellalinConfig tellalinConfig) throws PokktException {
    // Loads device and app data into the shared AdRequestParams instance first, because token,
    // deviceId and buildAppQuery read from it. The query holds the token, then os_id, then the app
    // part. Any failure is logged and rethrown as a PokktException, so the caller never builds a
    // request from a partial query.
    try {
      AdRequestParams.getInstance().load(context, tellalinConfig, false);

      StringBuilder builder = new StringBuilder();

      HttpUtils.appendEncodedParam(builder, "token=", AdRequestParams.getInstance().token);
      HttpUtils.appendEncodedParam(builder, "&os_id=", AdRequestParams.getInstance().deviceId);

      builder.append(AdRequestParams.getInstance().buildAppQuery(tellalinConfig));

      return builder.toString();

    } catch (Exception e) {
      Logger.printStackTrace(e);
      throw new PokktException("Invalid data in Pull Notification Request !");
    }

  }

  /**
   * Cancels stored notifications that are outdated or no longer listed and
   * saves the remaining pulled notifications
   * 
   * @param pushNotifications
   */
  private void syncNotifications(List<PushNotification> pushNotifications) {

    // An empty pull leaves the table and every scheduled alarm untouched.
    if (!pushNotifications.isEmpty()) {
      DatabaseManager dbManager = new DatabaseManager(this);
      Cursor cursor = null;

      try {
        dbManager.open();
        NotificationScheduler scheduler = new NotificationScheduler(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reads every stored row, and the pulled list decides what happens to each one.
        cursor = dbManager.query("tbl_notification", 2, null,
            null, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
          cursor.moveToFirst();
          do {

            String notificationId = cursor.getString(cursor.getColumnIndex("notification_id"));
            String updateTime = cursor.getString(cursor.getColumnIndex("update_time"));
            boolean availInList = false;
            int id = Integer.parseInt(notificationId);

            for (PushNotification pushnotification : pushNotifications) {
              if (pushnotification.getNotificationId().equalsIgnoreCase(notificationId)) {
                availInList = true;

                // A newer update time, such as pulled 150 against stored 100, cancels the posted
                // notification and its alarms but keeps the entry in the list so it is saved and
                // rescheduled. An equal or older time drops the entry from the list and leaves its
                // alarms in place.
                if (Long.parseLong(pushnotification.getUpdateTime()) > Long.parseLong(updateTime)) {
                 	notificationManager.cancel(id);
                  scheduler.cancelNotification(notificationId);
                } else {
                 	// The removal inside the for-each is followed at once by break, so the
                 	// iterator is never advanced after the list changes.
                 	pushNotifications.remove(pushnotification);
                }
                break;
              }
            }

            // Rows the server no longer lists are deleted, and their alarms and posted
            // notification are cancelled.
            if (!availInList) {
            	dbManager.delete("tbl_notification", "notification_id=?",
                  new String[] { notificationId });
              scheduler.cancelNotification(notificationId);
              notificationManager.cancel(id);
            }

          } while (cursor.moveToNext());
        }

        // The list now holds only new and updated entries, and the pull branch goes on to schedule
        // exactly these.
        for (PushNotification pushnotification : pushNotifications) {
          CachedOfferIds.saveNotification(this, pushnotification);
        }

      } catch (Exception e) {
      	Logger.e(e.getMessage());
        Logger.printStackTrace(e);
      } finally {
        // The cursor and database are closed on every path, including after a failure.
        if (cursor != null)
          cursor.close();
        dbManager.close();
      }

    }
  }

  /**
   * Shows the notification in the notification drawer
   * 
   * @param id
   */
  private void showNotification(String id) {

  	Logger.i("Show notification");
    DatabaseManager dbManager = new DatabaseManager(this);
    Cursor cursor = null;

    try {
      dbManager.open();

      // Looks up the row by id, and a missing row only logs "Notification not found".
      cursor = dbManager.query("tbl_notification", 2, "notification_id=?", new String[] { id }, null, null, null);

      if (cursor != null && cursor.getCount() > 0) {
        // Throttling is checked only for a found row. A throttled call returns before posting or
        // reporting, and the finally block still closes the cursor and database.
        if (isThrottled()) {
          return;
        }
        cursor.moveToFirst();

        // Rebuilds the notification from the stored columns, and fields not read here stay unset
        // on this object.
        PushNotification pushNotification = new PushNotification();
        pushNotification.setHeader(cursor.getString(cursor.getColumnIndex("header")));
        pushNotification.setBody(cursor.getString(cursor.getColumnIndex("body")));
        pushNotification.setImageLocalPath(cursor.getString(cursor.getColumnIndex("image_local_path")));
        pushNotification.setNotificationId(cursor.getString(cursor.getColumnIndex("notification_id")));
        pushNotification.setRepeatBy(cursor.getString(cursor.getColumnIndex("repeat_by")));
        pushNotification.setFrequency(cursor.getString(cursor.getColumnIndex("frequency")));
        pushNotification.setDates(cursor.getString(cursor.getColumnIndex("dates")));
        pushNotification.setHour(cursor.getString(cursor.getColumnIndex("hour")));
        pushNotification.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        pushNotification.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));

        // The numeric id serves as the drawer notification id and as the click PendingIntent's
        // request code, so a later show with the same id replaces the earlier drawer entry.
        int notificationId = Integer.parseInt(pushNotification.getNotificationId());

        android.app.NotificationManager mNotificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        ApplicationInfo app = getApplicationInfo();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(pushNotification.getHeader()).setContentText(pushNotification.getBody()).setSmallIcon(app.icon).setAutoCancel(true);

        Bitmap bitmap = null;
        // A missing or undecodable image leaves bitmap null and the notification plain. A decoded
        // image switches to the big picture style with the same title and body.
        if (TellalinAdManager.isValidString(pushNotification.getImageLocalPath())) {
          bitmap = BitmapFactory.decodeFile(pushNotification.getImageLocalPath());
        }

        if (bitmap != null) {

          NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
          notiStyle.bigPicture(bitmap);
          notiStyle.setBigContentTitle(pushNotification.getHeader());
          notiStyle.setSummaryText(pushNotification.getBody());

          mBuilder.setStyle(notiStyle);
        }

        // A click comes back to this service as CLICKED_NOTIFICATION, with the rebuilt
        // notification as a serializable extra.
        Intent notificationIntent = new Intent(this, NotificationService.class);
        notificationIntent.setAction("com.app.pokktsdk.CLICKED_NOTIFICATION");
        notificationIntent.putExtra("NOTIFICATION", pushNotification);

        PendingIntent intent = PendingIntent.getService(NotificationService.this, notificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (intent != null) {
          mBuilder.setContentIntent(intent);
        } else {
         	Logger.e("Service intent not found");
        }
        mNotificationManager.notify(notificationId, mBuilder.build());

        // Monthly alarms fire once, so showing a monthly notification sets its next occurrence for
        // today's date.
        if ("monthly".equalsIgnoreCase(pushNotification.getScheduleType())) {
          String day = "" + Calendar.getInstance().get(Calendar.DATE);

          NotificationScheduler scheduler = new NotificationScheduler(this);
          scheduler.scheduleMonthlyNotification(pushNotification, day);
        }

        TellalinConfig tellalinConfig;

        if (TellalinState.getTellalinConfig() != null) {
          tellalinConfig = TellalinState.getTellalinConfig();
        } else {
          tellalinConfig = new TellalinConfig();
        }

        tellalinConfig.setApplicationId(SdkPreferences.getInstance(this).getApplicationId());
        tellalinConfig.setSecurityKey(SdkPreferences.getInstance(this).getSecurityKey());

        // The show is reported only after notify, with the same id, uuid and timestamp that a
        // later click reports.
        NotificationEventData trackingData = new NotificationEventData();
        trackingData.setEvent(TellalinNotificationEvents.NOTIFICATION_SHOWN);

        trackingData.setNotificationId(pushNotification.getNotificationId());
        trackingData.setUuid(pushNotification.getUuid());
        trackingData.setTimestamp(pushNotification.getTimestamp());

        SendNotificationEventTask task = new SendNotificationEventTask(this, tellalinConfig, null);
        task.execute(new NotificationEventData[] { trackingData });
      } else {
        Logger.e("Notification not found");
      }
    } catch (SQLException e) {
      // SQLException is logged as a database open error. Any other throwable, such as a
      // non-numeric stored id, is logged with its stack trace.
      Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
    } catch (Throwable e) {
      Logger.printStackTrace(e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      dbManager.close();
    }
  }

  /**
   * Check if the day and hour frequency has been exceeded or not
   */
  private boolean isThrottled() {
    // Counts each show in SdkPreferences against the hour of day and the date of month last
    // stored. A change of hour or date restarts that counter at 0.
    boolean isThrottled = false;

    Calendar c = Calendar.getInstance();

    int day = c.get(Calendar.DATE);
    int hours = c.get(Calendar.HOUR_OF_DAY);

    int prevDayNotificationCount = SdkPreferences.getInstance(this).getLastDay();
    int currDayNotificationCount = SdkPreferences.getInstance(this).getDailyCount();

    int prevHoursNotificationCount = SdkPreferences.getInstance(this).getLastHour();
    int currHoursNotificationCount = SdkPreferences.getInstance(this).getHourlyCount();

    // Check for hourly throttling
    if (hours == prevHoursNotificationCount) {
      // The first show in a new hour stores 0, so counts 0 to 5 pass: six shows per hour, and the
      // seventh is throttled. The count is stored before the check, so throttled calls keep
      // raising it.
      SdkPreferences.getInstance(this).setHourlyCount(currHoursNotificationCount + 1);
    } else {
      SdkPreferences.getInstance(this).setLastHour(hours);
      SdkPreferences.getInstance(this).setHourlyCount(0);
    }

    // Check the hourly limit, then count and check the daily limit
    if (SdkPreferences.getInstance(this).getHourlyCount() > 5) {
     Logger.e("Trying to schedule more than 5 notification in one hour");
      isThrottled = true;
    } else {

      // The daily counter advances only when the hourly check passes. It works the same way, so
      // counts 0 to 60 pass, which allows 61 shows per date before throttling.
      if (day == prevDayNotificationCount) {
        SdkPreferences.getInstance(this).setDailyCount(currDayNotificationCount + 1);
      } else {
        SdkPreferences.getInstance(this).setLastDay(day);
        SdkPreferences.getInstance(this).setDailyCount(0);
      }

      if (SdkPreferences.getInstance(this).getDailyCount() > 60) {
        Logger.e("Trying to schedule more than 64 notification in one day");
        isThrottled = true;
      }

    }

    return isThrottled;
  }

}
