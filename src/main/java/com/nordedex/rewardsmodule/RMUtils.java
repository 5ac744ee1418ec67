package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RMUtils {
    private static boolean showLog = false;

    /**
     * Get network info
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, so callers must check before use.
        return cm.getActiveNetworkInfo();
    }

    /**
     * Check if there is any connectivity
     */
    public static boolean isConnectingToInternet(Context c) {
        NetworkInfo info = getNetworkInfo(c);
        // A null info counts as offline.
        return (info != null && info.isConnected());
    }

    /**
     * Stays empty until setBaseUrlToLive picks an environment.
     */
    public static String baseUrl = "";
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Method to get the device id
     */
    public static String getDeviceID(Context c) {
        // Returned as "" if the lookup throws. It can also be null when the secure setting is
        // absent.
        String string = "";
        try {
            string = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * Method to configure the date according to received date in time-stamp
     */
    public static String getActualDate(String strStartDate) {

        String actualDate;
        // Only the text before the first space is used, e.g. "yyyy-03-21 hh:mm:ss" gives "21st Mar
        // yyyy". Fewer than three dash-separated parts throws ArrayIndexOutOfBoundsException, and
        // a non-numeric day throws NumberFormatException.
        String[] spilltedStartDate = strStartDate.split(" ");

        Log.v("Actual Date", spilltedStartDate[0]);

        String tempDateArray1[] = spilltedStartDate[0].split("-");

        // The day text is kept as given, so "03" becomes "03rd".
        actualDate = tempDateArray1[2] + RMUtils.getDayNumberSuffix(Integer.parseInt(tempDateArray1[2]))
                + " " + RMUtils.getMonthName(tempDateArray1[1]) + " "+ tempDateArray1[0];


        return actualDate;
    }


    /**
     * Method to configure the date according to received date in time-stamp
     */
    public static String[] getActualDate(String strStartDate, String strEndDate) {
        // Same format and failure cases as the single-date version, applied to each date. Returns
        // {start, end} in that order.
        String actualStartDate, actualEndDate;
        String[] spilltedStartDate = strStartDate.split(" ");
        String[] spilltedEndDate = strEndDate.split(" ");

        Log.v("Start Date", spilltedStartDate[0]);
        Log.v("End Date", spilltedEndDate[0]);

        String tempDateArray1[] = spilltedStartDate[0].split("-");

        actualStartDate = tempDateArray1[2] + RMUtils.getDayNumberSuffix(Integer.parseInt(tempDateArray1[2]))
                + " " + RMUtils.getMonthName(tempDateArray1[1]) + " "+ tempDateArray1[0];


        String tempDateArray2[] = spilltedEndDate[0].split("-");

        actualEndDate = tempDateArray2[2] + RMUtils.getDayNumberSuffix(Integer.parseInt(tempDateArray2[2]))
                + " " + RMUtils.getMonthName(tempDateArray2[1]) + " "+ tempDateArray2[0];

        String dateArray[] = {actualStartDate,actualEndDate};


        return dateArray;
    }

    /**
     * Method get month name from month number
     */
    private static  String getMonthName(String strMonth){
        // Month numbers outside 1 to 12, such as "00" or "13", yield an empty name.
        String strMonthName ="";

        //To add prefix '0' during pattern matching
        if(strMonth.length()==1){
            strMonth = "0"+strMonth;
        }
        //Configuring month name
        switch (strMonth){
            case "01":
                strMonthName = "Jan";
                break;
            case "02":
                strMonthName="Feb";
                break;
            case "03":
                strMonthName="Mar";
                break;
            case "04":
                strMonthName="Apr";
                break;
            case "05":
                strMonthName="May";
                break;
            case "06":
                strMonthName="Jun";
                break;
            case "07":
                strMonthName="Jul";
                break;
            case "08":
                strMonthName="Aug";
                break;
            case "09":
                strMonthName="Sep";
                break;
            case "10":
                strMonthName="Oct";
                break;
            case "11":
                strMonthName="Nov";
                break;
            case "12":
                strMonthName="Dec";
                break;
        }


        return strMonthName;
    }

    /**
     * Method to get the ordinal suffix (st, nd, rd, th) for a day of month.
     */
    private static String getDayNumberSuffix(int day) {
        String dayNumberSuffix = "";
        // 11 to 13 take "th" even though they end in 1 to 3: 11th, 12th, 13th but 21st, 22nd,
        // 23rd.
        if (day >= 11 && day <= 13) {
            dayNumberSuffix = "th";
        } else {
            switch (day % 10) {
                case 1:
                    dayNumberSuffix = "st";
                    break;
                case 2:
                    dayNumberSuffix = "nd";
                    break;
                case 3:
                    dayNumberSuffix = "rd";
                    break;
                default:
                    dayNumberSuffix = "th";
                    break;
            }
        }

        return dayNumberSuffix;
    }

    /**
     * Method to print logs. 'v' for Verbose, 'e' for error, else d is for debug
     */
    public static void printLog(String logType, String msgToPrint) {
        // All output is dropped unless showLog(true) has been called. Logging is off by default.
        if (showLog) {
            switch (logType) {
                case "v":
                    Log.v("RM_SDK", msgToPrint);
                    break;
                case "e":
                    Log.e("RM_SDK", msgToPrint);
                    break;
                default:
                    Log.d("RM_SDK", msgToPrint);
                    break;
            }
        }
    }

    /**
     * Method to define which environment to consider for making service call
     *
     * @param isLive True to consider live environment otherwise for dev_server.
     */
    public static void setBaseUrlToLive(boolean isLive) {
        if (isLive) {
            baseUrl = "http://reward.example/api/v1/playon/rmd/";

        } else {
            baseUrl = "http://203.0.113.10:9001/api/v1/playon/rmd/";
        }
    }

    /**
     * Method to show/hide logs for the application
     *
     * @param toShow True to show logs and False to hide.
     */
    public static boolean showLog(boolean toShow) {
        // Returns the new flag, which always equals toShow.
        if (toShow) {
            showLog = true;
        } else {
            showLog = false;
        }

        return showLog;
    }


    /**
     * Method to share app installation file via shareit app
     *
     * @param apkPath Absolute file path URI for file.
     * @return True if installed file is shared successfully otherwise false.
     */
    public static boolean shareAppViaShareIt(Activity a, String apkPath) {
        // The share is limited to one target package. When that package can't handle it,
        // startActivity throws and false is returned.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.setPackage("com.lenovo.anyshare.gps");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(apkPath)));
        try {
            a.startActivity(share);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Method to get package details of target app.
     *
     * @return Absolute path for apk file.
     */
    public static String getInstalledAppDetails(Context context, String gamePackageName) {
        String apkFilePath = "";
        PackageManager packageManager = context.getPackageManager();
        // The match ignores case. Returns "" when no installed app has that package name.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(gamePackageName)) {
                apkFilePath = packageInfo.sourceDir;
                break;
            }
        }
        return apkFilePath;
    }


    /**
     * Method to check if app is installed on device or not.
     *
     * @return True if app is found on device otherwise false.
     */
    public static boolean isAppInstalled(Context context, String gamePackageName) {
        // Flags of 0 are enough, since only existence is tested.
        boolean found = false;
        try {
            // Get the required application info or if the app isn't installed this will throw an exception
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(gamePackageName, 0);
            found = true;
        } catch (final PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }
}
