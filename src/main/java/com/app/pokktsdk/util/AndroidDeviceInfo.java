/*
 * Collects device, network, screen, storage and location facts as static helpers, and many of them
 * return an empty string or a placeholder instead of failing when a permission is missing or a
 * lookup throws. Methods that need a permission call isPermissionAvailable first, and
 * isLocationSupported accepts either the coarse or the fine location permission. Location work
 * shares static state. startLocationListener sets locationRunning and calls updateLocationInfo,
 * which registers one network-provider listener that stores each fix in the static location field,
 * and stopLocationListener clears the flag and unregisters it. getDeviceLocation writes the last
 * known network fix into that same field, and getDeviceAddress turns a Location into a JSON
 * address string.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

@Keep
public class AndroidDeviceInfo
{
	
	/**
	 * Shared by getDeviceLocation and the listener's onLocationChanged, so it holds whichever
	 * value either wrote last, including a null from getLastKnownLocation.
	 */
	private static Location location = null;
	/**
	 * Non-null while a listener is registered. updateLocationInfo creates one only when this is
	 * null, and stopLocationListener or the listener itself sets it back to null.
	 */
	private static LocationListener locationListener = null;
	/**
	 * Reassigned by several methods, and used later by stopLocationListener and by the listener
	 * itself to call removeUpdates.
	 */
	private static LocationManager locationManager = null;
    /**
     * Set true by startLocationListener and false by stopLocationListener. When false, the
     * listener unregisters itself on its next fix.
     */
    private static boolean locationRunning = false;
    
	/**
	 * Minimum time between updates in milliseconds, passed to requestLocationUpdates: 2 * 60 *
	 * 1000 = 120000.
	 */
	public static int locationInterval = 2 * 60 * 1000; //2 Min
	/**
	 * Minimum distance in meters between updates, passed together with locationInterval.
	 */
	public static int locationDistance = 1000; //1000 meters
	
	public static String appVersion(Context context)
	{
		// Stays empty when the package lookup throws, because the exception is only logged.
		String appVersion = "";
		try
		{
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception ex)
		{
            Logger.printStackTrace(ex);
		}
		return appVersion;
	}
	
    /**
     * Only the first character is changed. For example "samsung" becomes "Samsung", while "HTC" is
     * returned unchanged, and null or "" gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        return Character.isUpperCase(first) ? s : Character.toUpperCase(first) + s.substring(1);
    }
    
    /**
     * The ID is read only when READ_PHONE_STATE is granted. Without it, or when the lookup returns
     * null, the result is "".
     */
    public static String getAndroidId(Context context)
    {
    	String androidId = "";
    	if(isPermissionAvailable(context, Manifest.permission.READ_PHONE_STATE))
    	{
    		androidId = Secure.getString(context.getContentResolver(),Secure.ANDROID_ID); 
    	}
    	if(androidId == null)
    		androidId = "";
    	return androidId;
    }
    
    public static int getApiVersion()
    {
    	return Build.VERSION.SDK_INT;
    }
    
    /**
     * Uses the app's external cache directory if it exists, and otherwise a fixed folder under the
     * external storage root. Both paths end in "/" so callers can append a file name directly.
     */
    public static String getBasePath(Activity activity)
	{
		String basePath = "";
		File externalCacheDir = activity.getApplication().getExternalCacheDir();
		if (externalCacheDir != null && externalCacheDir.exists())
		{
			basePath = externalCacheDir.getAbsolutePath() + "/";
		}
		else
		{
			basePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tellalin/";
		}
		return basePath;
	}
    public static String getCarrierName(Context context) {
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        String carrierName = manager.getNetworkOperatorName();
        // A null operator name is mapped to "" so callers can concatenate the result.
        if(carrierName == null)
        	carrierName = "";
        return carrierName;
    }
    
    /**
     * Returns the network country ISO code, or "Unknown" when it is not valid.
     */
    public static String getCountryName(Context context)
    {
    	String countryName = "";
    	TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
    	countryName = manager.getNetworkCountryIso();
    	if(!TellalinAdManager.isValidString(countryName))
    		countryName = "Unknown";
    	return countryName;
    }
    
    /**
     * Returns "{}" when location is null, when the geocoder finds nothing, or when it throws.
     * Otherwise the keys come only from the first match, and org.json's put with a null value
     * removes the key, so address parts that are absent are left out rather than stored as null.
     */
    public static String  getDeviceAddress(Context context,Location location){
		JSONObject addressBody = new JSONObject();	
    	try
    	{	
    		if (location != null) {
    			Geocoder geocoder = new Geocoder(context, Locale.getDefault());
    			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),  location.getLongitude(), 1); 
    			if(addresses != null)
    			{
    				if(addresses.size()>0)
    				{
    					Address address = addresses.get(0);
    					if(address != null)
    					{
    						addressBody.put("pin", address.getPostalCode());
    						addressBody.put("country", address.getCountryName());
    						addressBody.put("state", address.getAdminArea());
    						addressBody.put("city", address.getLocality());   	
    						addressBody.put("locality", address.getSubLocality());   	
    						addressBody.put("area", address.getSubAdminArea());   	
    						Logger.i( address.toString());
    						Logger.i( addressBody.toString());
    					}
    				}
    			}
    		}
		} 
    	catch (Exception ex) 
    	{
			Logger.printStackTrace(ex);
		}
    	return addressBody.toString();
	}
    
    /**
     * Reads the cached network-provider fix without asking for updates, and overwrites the shared
     * location field with it, even when it is null. Without a location permission, the method
     * returns whatever the field already held.
     */
    public static Location getDeviceLocation(Context context)
	{	
    		try
    		{	
    			if(isLocationSupported(context))
        		{
    				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    				try
    				{
    		 			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    				}
    				catch(Exception e)
    				{
    					Logger.printStackTrace(e);
    				}
    				if(location != null)
    					Logger.i("Last Location " +location.toString()+": Longitude: "+ location.getLongitude()+" Latitude: "+ location.getLatitude()); 		
        		}	
    		}
    		catch(Throwable th)
    		{
    			Logger.printStackTrace("Error in getting location", th);
    		}
    		return location;
	}
    
   /**
    * When the model already begins with the manufacturer, only the model is used. For example
    * manufacturer "samsung" with model "SM-G900F" gives "Samsung SM-G900F", and this check is
    * case-sensitive.
    */
   public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    
	public static String getDeviceType(Context context){
	   	 String type = "";
	   	 // Masking keeps only the size bits. The size constants grow in order, so both LARGE and
	   	 // XLARGE screens count as "Tablet".
	   	 int screenLayout = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	   	 if(screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE)
	   		 type = "Tablet";
	   	 else
	   		  type = "Phone";
	   	 return type;
	}
	
    
	
    /**
     * Returns "" when READ_PHONE_STATE is not granted, and otherwise passes the getDeviceId result
     * back unchanged.
     */
    public static String getIMEINo(Context context)
    {	
    	String imeiNumber = "";
       if(isPermissionAvailable(context, Manifest.permission.READ_PHONE_STATE))
       {
    	   TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
    	   imeiNumber = telephonyManager.getDeviceId();
       }
       return imeiNumber;
    }
	
    /**
     * Returns getSubscriberId as it is, so the result can be null.
     */
    public static String getIMSINumber(Context context)
    {
        String info = null;
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
        info = manager.getSubscriberId();
        return info;
    }
    
    /**
     * GET_ACTIVITIES asks the package manager to fill in the activity list of each returned
     * PackageInfo.
     */
    public static List<android.content.pm.PackageInfo> getInstalledPackages(Context context){
    	List<android.content.pm.PackageInfo> packages = null;
    		final PackageManager packageManager = context.getPackageManager();
    		packages = packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES); 
    		return packages;
    }
	

    /**
     * Returns "" when ACCESS_WIFI_STATE is not granted or when the connection info has no address.
     */
    public static String getMacAddress(Context context)
    {
    	WifiManager wifi = null;
    	String macAddress = "";
    	if(isPermissionAvailable(context, Manifest.permission.ACCESS_WIFI_STATE))
    	{
    		wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    		macAddress = wifi.getConnectionInfo().getMacAddress();
    		if(macAddress == null) macAddress = "";
    	}
    	return macAddress;
    }
	
    public static String getNetwork(Context context)
    {
    	// "unknown" is kept when the device is connected through some other network type, and also
    	// when the lookup throws.
    	String network = "unknown";
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) 
            {
                // Wi-Fi maps to "wifi" and mobile to "cell". "wimax" is checked only on API level
                // 8 or later, and a missing or disconnected active network gives "offline".
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) 
                    network = "wifi";
                
                else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) 
                    network = "cell";
                
                else if (getApiVersion() >= 8 && networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)  // API version 8
                	network = "wimax";
            }
            else
            {
            	network = "offline";
            }
        } 
        catch (Exception ex)
        {
            Logger.printStackTrace(ex);
        }
        
        return network;
    }
    
    /**
     * An active Wi-Fi network wins over the radio type. Otherwise the telephony network type is
     * bucketed, so NETWORK_TYPE_LTE gives "4G", unlisted types give "Unknown", and any exception
     * gives "".
     */
    public static String getNetworkClass(Context context)
    {
    	String result = "";
        try {
        	
            TelephonyManager mTelephonyManager = (TelephonyManager)
            		context.getSystemService(Context.TELEPHONY_SERVICE);
            
            int networkClassType = mTelephonyManager.getNetworkType();
            // -1 matches no connectivity type, so with no active network the telephony switch
            // decides the result.
            int netType = -1;
            
            ConnectivityManager connManager = (ConnectivityManager) 
            		context.getSystemService(Context.CONNECTIVITY_SERVICE);
            
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null)
            	netType = networkInfo.getType();
            if(netType == ConnectivityManager.TYPE_WIFI)
            	result = "Wifi";
            else 
            {
            	switch (networkClassType) 
            	{
	                case TelephonyManager.NETWORK_TYPE_UMTS:
	                case TelephonyManager.NETWORK_TYPE_HSDPA:
	                case TelephonyManager.NETWORK_TYPE_HSUPA:
	                case TelephonyManager.NETWORK_TYPE_HSPA:
	                case TelephonyManager.NETWORK_TYPE_EVDO_0:
	                case TelephonyManager.NETWORK_TYPE_EVDO_A:
	                case TelephonyManager.NETWORK_TYPE_EVDO_B:
	                case TelephonyManager.NETWORK_TYPE_HSPAP: 
	                case TelephonyManager.NETWORK_TYPE_EHRPD: 
	                	result = "3G";
	                    break;
	                case TelephonyManager.NETWORK_TYPE_GPRS:
	                case TelephonyManager.NETWORK_TYPE_EDGE:
	                case TelephonyManager.NETWORK_TYPE_1xRTT:
	                case TelephonyManager.NETWORK_TYPE_IDEN:
	                case TelephonyManager.NETWORK_TYPE_CDMA:
	                	result = "2G";
	                    break;
	                case TelephonyManager.NETWORK_TYPE_LTE:
	                	result = "4G";
	                    break;
	                default:
	                	result = "Unknown";
            	}
            }
        }
        catch (Exception e) 
        {
            Logger.printStackTrace(e);
            result = "";
        }
        return result;
    }
    
    public static String getOsVersion()
    {
    	return  Build.VERSION.RELEASE;
    }
    
    public static String getPackageName(Context context)
    {
    	String pkg = context.getPackageName();
    	// Never returns null, so callers can build file names or prefixes from it.
    	return pkg != null ? pkg : "";
    }

	/**
	 * Each of the screen metric methods fills a new DisplayMetrics from the default display and
	 * turns one value into a string by concatenation. xdpi is a float, so the result looks like
	 * "401.0".
	 */
	public static String getScreenDensityX(Context context)
		{
		    DisplayMetrics metrics = new DisplayMetrics();
		    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		    return (metrics.xdpi+"");
		}
	
    public static String getScreenDensityY(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return (metrics.ydpi+"");
    }
	
	/**
	 * heightPixels and widthPixels are ints, so these two methods give whole numbers such as
	 * "1920".
	 */
	public static String getScreenHeight(Context context)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	    return (metrics.heightPixels+"");
	}

	public static String getScreenWidth(Context context)
	{
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
	    return (metrics.widthPixels+"");
	}
	
	public static long getTimestamp()
	{
		long localTime =System.currentTimeMillis();
		return localTime;
	}
	
	public static String getUserAgent() {
		// Reads the system property, which can be null if it is not set.
		return System.getProperty("http.agent");
	}
	
	public static void hideKeyboard(Activity activity)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			 // A window token is needed to hide the keyboard, so nothing is done when no view has
			 // focus.
			 if(activity.getCurrentFocus() != null)
                 imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch(Exception ex)
		{
			Logger.printStackTrace("KeyBoardUtil", ex);
		}
	}
	
    /**
     * A read-only mount still counts as readable.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
        }
        return false;
    }
    /**
     * Needs both the WRITE_EXTERNAL_STORAGE permission and a fully mounted state. A read-only
     * mount returns false.
     */
    public static boolean isExternalStorageWritable(Context context) {
    	
    	String state = "";
    	if(isPermissionAvailable(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    	{
    		state = Environment.getExternalStorageState();
    		if (Environment.MEDIA_MOUNTED.equals(state)) {
    			return true;
    		}
    	}
        return false;
    }
    
    public static boolean isLocationRunning()
    {
    	return locationRunning;
    }
  
	public static boolean isLocationSupported(Context context)
	{
		return isPermissionAvailable(context, Manifest.permission.ACCESS_COARSE_LOCATION) 
				|| isPermissionAvailable(context, Manifest.permission.ACCESS_FINE_LOCATION);
	}
	
	/**
	 * Uses the same type checks as getNetwork: true only for a connected Wi-Fi, mobile or (on API
	 * level 8 and later) WiMAX network, and false on any exception.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		boolean isAvail = false;
		try 
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo(); 
			if (networkInfo != null && networkInfo.isConnected()) 
			{
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
					isAvail = true;
				else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
					isAvail = true;
				else if (getApiVersion() >= 8 && networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) // API version 8
					isAvail = true;
			}
		}
		catch (Exception ex) 
		{
			Logger.printStackTrace(ex);
		}
		return isAvail;
	}
  
    /**
     * Checks whether the package exists by looking it up. Only NameNotFoundException maps to
     * false, and any other exception reaches the caller.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        boolean flag = true;
        PackageManager packageManager = context.getPackageManager();
        try 
        {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
           flag = false;
        }
        return flag;
    }
    
    public static boolean isPermissionAvailable(Context context, String permission)
    {
    	// checkCallingOrSelfPermission grants the permission if either the calling process or this
    	// app holds it.
    	return (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }
    
	public static String language()
	{
		return Locale.getDefault().getLanguage();
	}
	
	public static String page()
	{
		return "1";
	}
	
	/*
	 * Android resolution categories ldpi< mdpi< hdpi< xhdpi
	 */
	
	public static String screenDensityCategory(Context context)
	{
	    String category = "";
	    // Only the four listed density buckets are mapped. Any other density, such as xxhdpi,
	    // gives "".
	    switch (context.getResources().getDisplayMetrics().densityDpi) 
	    {
	        case DisplayMetrics.DENSITY_HIGH:
	        	category = "HDPI";
	        	break;
	        case DisplayMetrics.DENSITY_LOW:
	        	category = "LDPI";
	        	break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	category = "MDPI";
	        	break;
	        case DisplayMetrics.DENSITY_XHIGH:
	        	category = "XHDPI";
	        	break;
	        default:
	        	category = "";
	        	break;
	    }
	    return category;
	}
	
	/**
	 * The flag is set before updateLocationInfo registers the listener, so the first fix is not
	 * treated as a request to stop.
	 */
	public static void startLocationListener(Context context)
	{
		if(isLocationSupported(context))
		{
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			locationRunning = true;
			updateLocationInfo(context);
		}
	}
	
    /**
     * Clears the flag and removes the updates, so a later start registers a new listener.
     */
    public static void stopLocationListener(Context context)
    {
    	// Does nothing when the location permission is now missing or no listener exists. In that
    	// case locationRunning keeps its current value.
    	if(isLocationSupported(context))
    	{
	    	if(locationListener != null)
	    	{
	    		locationRunning = false;
	    		try
	    		{
	    			locationManager.removeUpdates(locationListener);
	    		}
	    		catch(Exception ex)
	    		{
	    			Logger.e("Could not remove the location listener");
	    		}
	    		locationListener = null;
	    	}
    	}
    }
 
    /**
     * Can be called without startLocationListener. If locationRunning is false at that point, the
     * new listener stores its first fix and then removes itself, so it works as a one-time update.
     */
    public static void updateLocationInfo(Context context)
    {
        try{
        	if(isLocationSupported(context))
        	{
        		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            	// The listener is created and registered at most once per start. Later calls
            	// only refresh locationManager, and changes to locationInterval or
            	// locationDistance made after that point take no effect.
            	if(locationListener == null)
            	{
            		locationListener = new LocationListener()
            		{
			            public void onLocationChanged(final Location loc)
			            {
			            	Logger.i("onLocationChanged "+loc.toString()+":"+loc.getLongitude()+loc.getLatitude());
			            	// The fix is stored before the running check, so the update that
			            	// causes the listener to remove itself is still kept.
			            	location = loc;
			            	if(!locationRunning)
			            	{
			            		try
			            		{
			            			locationManager.removeUpdates(this);
			            			// Clears the shared field only if it still points to this
			            			// listener, so a newer listener registered after a restart
			            			// stays in place.
			            			if(locationListener == this)
			            				locationListener = null;
			            		}
			            		catch(Exception ex)
			            		{
			            			Logger.e("Could not remove the location listener");
			            		}
			            	}
			            }
			            public void onProviderDisabled(String provider)
			            {
			              Logger.i("onProviderDisabled"+provider);
			            }
			            public void onProviderEnabled(String provider)
			            {
			            	Logger.i("onProviderEnabled"+provider);
			            }
			            public void onStatusChanged(String provider, int status, Bundle extras)
			            {
			            	Logger.i("onStatusChanged"+provider);
			            }
            		};
            		try
            		{
            			// A failed registration is only logged. locationListener stays set, so
            			// later calls skip registration until stopLocationListener clears it.
            			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationInterval, locationDistance, locationListener);
            		}
            		catch(Exception ex)
            		{
            			Logger.printStackTrace(ex);
            		}
            	} 
        	}
        }catch(Throwable th){
    			// Catching Throwable keeps location errors from reaching the caller, and they are
    			// only logged.
    			Logger.printStackTrace("Error in getting location", th);
    		}
    }   
}
