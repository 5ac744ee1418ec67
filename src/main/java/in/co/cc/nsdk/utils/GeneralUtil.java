/*
 * Static helpers for JSON/map conversion, device and package queries, and a runtime-permission
 * flow driven by shared static state. askPermission stores the activity and observer in static
 * fields, then either reports success at once or calls requestPermission. requestPermission reads
 * that stored activity, so askPermission must run first. When a rationale is due and
 * permissionDailog is set, showPermissionsDialog explains the request and its Next button issues
 * it. Granted-permission checks treat every API level below 23 as already granted.
 */
package in.co.cc.nsdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.network.observers.AskPermissionObserver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GeneralUtil {
    public static final int PERMISSIONS_REQUEST_CODE = 125;
    /**
     * Observer saved by askPermission; this class calls it only when every permission is already
     * granted.
     */
    static public AskPermissionObserver externalObserver;
    /**
     * Shared across calls to showPermissionsDialog; the Runnable posted to the UI thread reads
     * this field rather than a local copy.
     */
    private static AlertDialog.Builder builder;
    /**
     * Activity saved by askPermission and read by requestPermission, which has no activity
     * parameter of its own.
     */
    private static Activity mActivity;
    /**
     * When true, a pending rationale first shows the explanatory dialog instead of requesting at
     * once.
     */
    public static boolean permissionDailog = false;
    /**
     * Default set used by the overloads that take no permission array.
     */
    public static String[] permissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION };

    /**
     * Each put has its own try, so a failing entry is logged and skipped while the rest are still
     * added; a null map throws from the loop itself.
     */
    public static String mapToJson(Map<String, String> map) {
        final JSONObject json = new JSONObject();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Throwable t) {
                t.printStackTrace();
                NLog.e("map to json failed " + map);
            }
        }
        return json.toString();
    }

    /**
     * Empty input, a JSON object with no keys, and any parse or read failure all return the
     * NordedexConstants.EMPTY_HASHMAP reference instead of a new map.
     */
    public static HashMap<String, String> jsonToMap(String jString) {
        HashMap<String, String> map;
        if (TextUtils.isEmpty(jString)) {
            map = NordedexConstants.EMPTY_HASHMAP;
        } else {
            try {
                JSONObject json = new JSONObject(jString);
                final Iterator<String> iter = json.keys();
                // The do-while runs only after hasNext is true, so a new map is created only when
                // there is at least one key.
                if (iter != null && iter.hasNext()) {
                    map = new HashMap<>();
                    do {
                        final String item = iter.next();
                        map.put(item, json.getString(item));
                    } while (iter.hasNext());
                } else {
                    map = NordedexConstants.EMPTY_HASHMAP;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                // One failing key discards the whole result, including entries already read.
                map = NordedexConstants.EMPTY_HASHMAP;
            }

        }
        return map;
    }

    public static HashMap<String, String> jsonToMap(JSONObject jObject) {
        // Serialises the object and reparses it through the String overload, so the same empty and
        // failure rules apply.
        HashMap<String, String> map = (jObject != null) ? jsonToMap(jObject.toString()) : NordedexConstants.EMPTY_HASHMAP;
        return map;
    }

    public static boolean isServiceRunning(Context applicationContext, String serviceClassName) {
        final ActivityManager manager = (ActivityManager) applicationContext.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and the name match is on the fully
        // qualified class name.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public static int getAppVersion(Context context) {
        // Integer.MIN_VALUE is returned when the package lookup fails, so callers can tell a
        // failure from any real version code.
        int version = Integer.MIN_VALUE;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (Throwable t) {
        }
        return version;
    }

    public static String getSystemProperty(Context context, String key) {
        String ret = "";
        try {
            // android.os.SystemProperties is loaded by reflection; its static get(String) is
            // invoked, so the receiver argument passed to invoke is ignored.
            Class SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Class[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method get = SystemProperties.getMethod("get",typeArgs);

            Object [] valueArgs = new Object[1];
            valueArgs[0] = new String(key);
            ret = (String)get.invoke(SystemProperties, valueArgs);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Returns the empty string when any reflective step throws.
        return ret;
    }
    /**
     * Example: "  ab " gives "ab"; null, "" and "   " all give null.
     */
    public static String getNonEmptyOrNullString(String value){
        if (value == null || TextUtils.isEmpty(value.trim())) return null;
        return value.trim();
    }

    /**
     * Yes opens this package's app-details settings screen in a new task that stays out of history
     * and recents; No only closes the dialog.
     */
    public static void showAlertDialog(final Activity mActivity, String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        final Intent intent= new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mActivity.startActivity(intent);
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        // The dialog is built in every case but shown only while the activity is not finishing.
        if (!mActivity.isFinishing()){
            alertDialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(int requestCode) {
        requestPermission(requestCode, permissions);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermission(int requestCode, String[] permissions) {
        try {
            ArrayList<String> permissionRequests = new ArrayList<>();
            for (int permissionIndex = 0; permissionIndex < permissions.length;
                    permissionIndex++) {
                String permission = permissions[permissionIndex];
                if (ContextCompat.checkSelfPermission(mActivity, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    permissionRequests.add(permission);
                }
            }

            String[] requestActors = permissionRequests.toArray(
                    new String[permissionRequests.size()]);

            // Nothing is requested when every permission is already granted.
            if (requestActors.length > 0 && mActivity instanceof Activity) {
                boolean bShow = false;
                for (int permissionIndex = 0; permissionIndex < permissions.length;
                        permissionIndex++) {
                    String permission = permissions[permissionIndex];
                    boolean bShowTmp = mActivity.shouldShowRequestPermissionRationale(permission);
                    if (bShowTmp) {
                        bShow = bShowTmp;
                        break;
                    }
                }
                // The explanatory dialog appears only when a rationale is due and permissionDailog
                // is set; every other case requests straight away.
                if (bShow) {
                    if (GeneralUtil.permissionDailog) {
                        showPermissionsDialog(mActivity, requestActors);
                    } else {
                        mActivity.requestPermissions(requestActors, PERMISSIONS_REQUEST_CODE);
                    }
                } else {
                    mActivity.requestPermissions(requestActors, PERMISSIONS_REQUEST_CODE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @SuppressLint("ValidFragment")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void askPermission(Activity mActivity,
                                     AskPermissionObserver observer) {
        askPermission(mActivity,observer,permissions);
    }

    /**
     * Overwrites the shared activity and observer on each call. When all permissions are granted,
     * the observer gets true synchronously; otherwise this method does not call the observer.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void askPermission(Activity mActivity,
                                     AskPermissionObserver observer, String[] permissions) {
        try {
            GeneralUtil.mActivity = mActivity;
            externalObserver = observer;
            if (hasAllPermissionGranted(mActivity, permissions)){
                externalObserver.onAskPermission(true);
            } else {
                requestPermission(PERMISSIONS_REQUEST_CODE, permissions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void showPermissionsDialog(final Activity context, final String[] permissions) {
        if (permissions != null && permissions.length > 0) {
            builder = new AlertDialog.Builder(context);
            builder.setTitle("Permissions Required");
            builder.setCancelable(false);
            String bulletPoint = "\u2022 ";
            StringBuilder msg = new StringBuilder();
            msg.append("Following permissions are required for normal functioning of app")
                    .append("\n")
                    .append("\n");

            if (!hasPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                msg.append(bulletPoint)
                        .append("Write to device storage")
                        .append("\n");
                msg.append(bulletPoint)
                        .append("Read from device storage")
                        .append("\n");
            }
            if (!hasPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                msg.append(bulletPoint)
                        .append("To Record Audio")
                        .append("\n");
            }
            if (!hasPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                msg.append(bulletPoint)
                        .append("To Access Location")
                        .append("\n");
            }
            if (!hasPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
                msg.append(bulletPoint)
                        .append("Read phone state")
                        .append("\n");
            }
            if (!hasPermissionGranted(context, Manifest.permission.GET_ACCOUNTS)){
                msg.append(bulletPoint)
                        .append("Get Accounts")
                        .append("\n");
            }
            builder.setMessage(msg.toString());
            builder.setPositiveButton("Next", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    try {
                        if (context instanceof Activity) {
                            context.requestPermissions(permissions, PERMISSIONS_REQUEST_CODE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Showing is posted to the UI thread so callers on other threads can use this; nothing
            // is shown once the activity is finishing.
            if (!context.isFinishing()) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        }
    }

    /**
     * Below API 23 this returns true without checking, because those versions grant at install
     * time.
     */
    public static boolean hasPermissionGranted(Context context, String checkPermission) {
        return !buildVersionCheck() ||
                ContextCompat.checkSelfPermission(context, checkPermission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Counts granted entries and compares the count to the array length. Example: five requested
     * and four granted gives 4 != 5, so false. An empty array gives 0 == 0, so true.
     */
    public static boolean hasAllPermissionGranted(Context mActivity, String[] permissions) {
        if (buildVersionCheck()){
            ArrayList<String> permissionRequests = new ArrayList<>();
            for (int permissionIndex = 0; permissionIndex < permissions.length;permissionIndex++) {
                String permission = permissions[permissionIndex];
                if (hasPermissionGranted(mActivity, permission)){
                    permissionRequests.add("true");
                }
            }
            return permissionRequests.size() == permissions.length;
        }
        return true;
    }

    public static void setPermissionDialog(boolean state){
        GeneralUtil.permissionDailog = state;
    }

    /**
     * True from API 23 (M) upward, where runtime permission checks apply.
     */
    public static boolean buildVersionCheck(){
        return Build.VERSION.SDK_INT > 22;
    }
}
