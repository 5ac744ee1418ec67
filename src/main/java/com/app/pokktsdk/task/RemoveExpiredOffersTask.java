/*
 * Prunes stored offers in the background. Each row of the offer table is read. When a row's use
 * date is older than its stored expiry day count, its offer id goes to
 * TellalinAdManager.deleteVideoOffer along with the first AdConfig argument. When the table has no
 * rows, the task instead deletes "TELLALIN" entries from the cached video and image folders, both
 * final and temporary. The database is opened before the query, and the cursor and database are
 * closed in finally on every path. Any exception ends the run with a failure result.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.database.Cursor;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.DatabaseManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

import java.io.File;
import java.util.List;

public class RemoveExpiredOffersTask extends BackgroundTask<AdConfig> {

  public RemoveExpiredOffersTask(Context context, TellalinConfig config, TaskCallback callback) {
    super(context, config, callback);
  }

  @Override
  protected TaskResult runTask(AdConfig... params) {
    // A new manager is made for each run and closed in the finally block, whatever path the method
    // takes.
    DatabaseManager databaseManager = new DatabaseManager(context);
    Cursor cursor = null;
    try {

      databaseManager.open();
      cursor = databaseManager.querySingle("tbl_offer", 1, null, null);

      // A null cursor is handled like an empty table, so it also leads to the folder cleanup
      // instead of the expiry check.
      if (cursor != null && cursor.getCount() > 0) {

        cursor.moveToFirst();
        do {
          String used_date = cursor.getString(cursor.getColumnIndex("use_date"));
          Logger.i("Used date: " + used_date);

          String expiry_days = cursor.getString(cursor.getColumnIndex("expiry_days"));

          // use_date must hold epoch milliseconds as text. A null or non-numeric value throws
          // here, which stops the loop for all remaining rows and returns the failure result.
          long used_date_millis = System.currentTimeMillis() - Long.parseLong(used_date);
          Logger.i("Used date difference: " + used_date_millis);
          // whole days elapsed since the offer was used
          float used_days = (used_date_millis / (1000 * 60 * 60 * 24));
          Logger.i("Used days: " + used_days);

          // The test is strictly greater. For example, an offer used 3 days and 20 hours ago gives
          // used_days 3.0, which is not over an expiry_days of "3". It counts as expired only once
          // 4 whole days have passed.
          if (used_days > Float.parseFloat(expiry_days)) {
            String offer_id = cursor.getString(cursor.getColumnIndex("offer_id"));
            Logger.i("Expired offer : deleting: " + offer_id);

            // The stored campaign of the AdConfig in params[0], when one is given, is checked
            // before the delete. With null params expired offers are only logged.
            if (params != null) {
              // An empty params array passes a null AdConfig rather than skipping the delete.
              TellalinAdManager.deleteVideoOffer(context, offer_id, params.length > 0 ? params[0] : null);
            }
          }

        } while (cursor.moveToNext());
      } else {
        Logger.i("Offer Table Empty !");
        // no stored offers: remove leftover cached folders
        String videoFolderPath = FileUtils.getVideoFolderPath(config.getApplicationId());
        String imageFolderPath = FileUtils.getImagePath(config.getApplicationId());
        String videoFolderTempPath = FileUtils.getVideoTempPath(config.getApplicationId());
        String imageTempFolderPath = FileUtils.getImageTempPath(config.getApplicationId());
        List<String> videoFolderNames = FileUtils.listFileNames(context, videoFolderPath);
        List<String> imageFolderNames = FileUtils.listFileNames(context, imageFolderPath);
        List<String> videoFolderTempNames = FileUtils.listFileNames(context, videoFolderTempPath);
        List<String> imageTempFolderNames = FileUtils.listFileNames(context, imageTempFolderPath);
        if (!videoFolderNames.isEmpty()) {
          for (String folderName : videoFolderNames) {
            // Only entries whose name contains "TELLALIN" are deleted; anything else in these folders
            // is left alone.
            if (folderName.contains("TELLALIN")) {
              // The full path joins the resolved storage path of the folder with the entry name,
              // so the whole matching entry and its contents are removed.
              FileUtils.deleteRecursively(new File(FileUtils.getStoragePath(context, videoFolderPath) + "/" + folderName));
            }
          }
        }
        if (!imageFolderNames.isEmpty()) {
          for (String folderName : imageFolderNames) {
            if (folderName.contains("TELLALIN")) {
              FileUtils.deleteRecursively(new File(FileUtils.getStoragePath(context, imageFolderPath) + "/" + folderName));
            }
          }
        }
        if (!videoFolderTempNames.isEmpty()) {
          for (String folderName : videoFolderTempNames) {
            if (folderName.contains("TELLALIN")) {
              FileUtils.deleteRecursively(new File(FileUtils.getStoragePath(context, videoFolderTempPath) + "/" + folderName));
            }
          }
        }
        if (!imageTempFolderNames.isEmpty()) {
          for (String folderName : imageTempFolderNames) {
            if (folderName.contains("TELLALIN")) {
              FileUtils.deleteRecursively(new File(FileUtils.getStoragePath(context, imageTempFolderPath) + "/" + folderName));
            }
          }
        }
      }
      // Success is returned whether or not any offer or folder was actually removed.
      return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{"Removed expired campaign if any"});
    } catch (Exception e) {
      Logger.printStackTrace(e);
      return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"Removing expired campaign failed : "});
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      databaseManager.close();
    }
  }

}
