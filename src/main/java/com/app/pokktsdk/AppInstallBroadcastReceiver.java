/*
 * Responds to a package broadcast by checking whether its package is the one stored in
 * SdkPreferences as the pending install. On a match it shows a toast asking the user to launch
 * that app, clears the stored name, and passes a package_name where clause with status "1" to
 * DatabaseManager.updateStatus2, logging tbl_transaction before and after. printDbRecords and
 * updatePackageName each open their own DatabaseManager and close it in finally, so either can be
 * called on its own.
 */
package com.app.pokktsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.widget.Toast;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.DatabaseManager;
import com.app.pokktsdk.model.SdkPreferences;

public class AppInstallBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.e("action in reciever : yes " + intent.getAction());
        String pack = intent.getDataString();
        // The intent data is a URI such as package:com.example.game, and everything after the
        // first ':' is the package name. If there is no ':', indexOf gives -1, the start index
        // becomes 0, and the whole string is kept.
        String package_name = pack.substring(pack.indexOf(':') + 1);
        Logger.e("package_name in reciever : " + package_name);
        String packagename_tellalin = SdkPreferences.getInstance(context).getPackageInstall();
        Logger.e("package_name in setting : " + packagename_tellalin);
        // Both sides are trimmed and compared ignoring case. The action is never checked, so any
        // package broadcast this receiver gets can match.
        if (packagename_tellalin.trim().equalsIgnoreCase(package_name.trim())) {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(packagename_tellalin, 0);
            }
            catch (PackageManager.NameNotFoundException e) { }
            // If the package cannot be resolved, the lookup exception is swallowed and the toast
            // shows "(unknown)" in place of the app label.
            final String applicationName = (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
            Logger.e("package_name applicationName : " + applicationName);
            Toast.makeText(context, "Launch " + applicationName + " and run for 30 seconds to receive your reward.", Toast.LENGTH_LONG).show();
            // The stored name is cleared before the database update, so a later broadcast for the
            // same package no longer matches and the toast and update happen once.
            SdkPreferences.getInstance(context).setPackageInstall("");
            printDbRecords(context);
            updatePackageName(context, package_name);
            printDbRecords(context);
        }
    }

    public static void printDbRecords(Context context) {
        DatabaseManager db = null;
        Cursor cursor = null;
        try {
            db = new DatabaseManager(context);
            db.open();
            // Dumps every row of tbl_transaction to the error log. Each line reads columns 0 to 6,
            // so the query result needs at least seven columns or getString throws.
            cursor = db.querySingle("tbl_transaction", 0, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String msg = "DB RECORD :: " + cursor.getString(0) + " :: " + cursor.getString(1) + " :: " + cursor.getString(2) + " :: " +
                            cursor.getString(3) + " :: " + cursor.getString(4) + " :: " + cursor.getString(5) + " :: " + cursor.getString(6);
                    Logger.e(msg);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            // Only SQLException is caught here; the finally block closes the cursor and the
            // database either way.
            Logger.printStackTrace("SQL exception while printing db record", e);
        } finally {
            if(cursor != null)
                cursor.close();
            if(db != null)
                db.close();
        }
    }

    public static void updatePackageName(Context ctx, String package_name) {
        DatabaseManager db = null;
        try {
            db = new DatabaseManager(ctx);
            Logger.e("starting update for package name");
            // escape quotes so the value cannot break out of the SQL literal
            String where = "package_name='" + package_name.replace("'", "''") + "'";
            // Rows are selected by package name only. A SQLException is logged and swallowed, so
            // onReceive carries on to the second printDbRecords either way.
            db.updateStatus2(db, "tbl_transaction", 0, where, "1", ctx);
            db.close();
        } catch (SQLException e) {
            Logger.printStackTrace("SQL exception while updating package name in db record", e);
        } finally {
            if(db != null)
                db.close();
        }
    }
}
