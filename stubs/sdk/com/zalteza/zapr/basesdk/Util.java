// Stand-in for Zapr's base SDK (an ad SDK, not rebuilt): the device, app and advertising-id facts
// that go into an ad request, read from Android and Play services' advertising id.
package com.zalteza.zapr.basesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Util {
    private static final String PREFS = "zapr_base";

    public enum DEVICE_INFO_TYPE {
        CONNECTION_TYPE, CARRIER, OS_VERSION, PPI_SCREEN_DENSITY, SCREEN_WIDTH, SCREEN_HEIGHT,
        HARDWARE_VERSION, MAKE, MODEL, LANGUAGE, OS, APP_NAME, APP_VERSION, APP_BUNDLE
    }

    public static String fetchUserAgent(Context context) {
        return System.getProperty("http.agent");
    }

    /** Fetches the advertising id on a new thread and keeps it for getAdvtIdFromCache. */
    public static void requestAdvertisingIdInfo(final Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(app);
                    prefs(app).edit()
                            .putString("advt_id", info.getId())
                            .putBoolean("lmt", info.isLimitAdTrackingEnabled()).apply();
                } catch (Exception e) {
                    Log.w("Util", "no advertising id: " + e.getMessage());
                }
            }
        }).start();
    }

    /** Asks for those of the permissions not yet granted; only an Activity can ask. */
    public static void requestPermissions(Context context, ArrayList<String> permissions) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty() && context instanceof Activity && Build.VERSION.SDK_INT >= 23) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    public static String getAdvtIdFromCache(Context context) {
        return prefs(context).getString("advt_id", null);
    }

    /** Whether the user limited ad tracking. */
    public static boolean getDoNotTrackStatus(Context context) {
        return prefs(context).getBoolean("lmt", false);
    }

    public static String getSha1HashedAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? null : convertStringToSha1Hash(androidId);
    }

    /** The mobile network's country, else the locale's. */
    public static String getDeviceCounty(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        return country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country.toUpperCase(Locale.US);
    }

    /** SCREEN_WIDTH, SCREEN_HEIGHT, PPI_SCREEN_DENSITY and CONNECTION_TYPE are Integers, the rest Strings. */
    public static Object getDeviceInfo(Context context, DEVICE_INFO_TYPE type) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        switch (type) {
            case CONNECTION_TYPE:
                // OpenRTB: 0 unknown, 1 ethernet, 2 wifi, 3 cellular
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info == null || !info.isConnected()) return 0;
                if (info.getType() == ConnectivityManager.TYPE_WIFI) return 2;
                if (info.getType() == ConnectivityManager.TYPE_ETHERNET) return 1;
                return info.getType() == ConnectivityManager.TYPE_MOBILE ? 3 : 0;
            case CARRIER:
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                return tm == null ? "" : tm.getNetworkOperatorName();
            case OS_VERSION:
                return Build.VERSION.RELEASE;
            case PPI_SCREEN_DENSITY:
                return metrics.densityDpi;
            case SCREEN_WIDTH:
                return metrics.widthPixels;
            case SCREEN_HEIGHT:
                return metrics.heightPixels;
            case HARDWARE_VERSION:
                return Build.HARDWARE;
            case MAKE:
                return Build.MANUFACTURER;
            case MODEL:
                return Build.MODEL;
            case LANGUAGE:
                return Locale.getDefault().getLanguage();
            case OS:
                return "Android";
            case APP_NAME:
                return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            case APP_VERSION:
                try {
                    return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return "";
                }
            case APP_BUNDLE:
            default:
                return context.getPackageName();
        }
    }

    /** Lower-case hex SHA-1 of the UTF-8 text. */
    public static String convertStringToSha1Hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
