/*
 * Receives the install-referrer broadcast, hands it first to the analytics
 * CampaignTrackingReceiver, then looks up this package's enabled, exported receivers that match
 * the same intent. For its own class it decodes the referrer, stores it in SharedPreferences and
 * notifies the listener held on the singleton. Other matching receivers are instantiated by
 * reflection and called directly. retrieveCSIReferrer later parses the stored query string into
 * the static hashmap, and checkAppSubscription searches that map.
 */
package in.co.cc.nsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import in.co.cc.nsdk.acquisition.InstallTrackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageInstallReceiver extends BroadcastReceiver {

	/**
	 * The system creates its own receiver instance for each broadcast, so onReceive reads the
	 * listener through this singleton rather than through this.
	 */
	private static ManageInstallReceiver sInstance;
	/**
	 * Filled by retrieveCSIReferrer and never cleared, so later parses add to or overwrite earlier
	 * keys.
	 */
	public static HashMap hashmap = null;
	private InstallTrackListener mInstallTrackListener;

	public static ManageInstallReceiver getInstance() {
		if(sInstance == null)
			sInstance = new ManageInstallReceiver();
		return sInstance;
	}

	/**
	 * Writes to sInstance, so getInstance must have run first or this throws NullPointerException.
	 */
	public boolean init(InstallTrackListener itListener){
		sInstance.mInstallTrackListener = itListener;
		return true;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Log.e("NSDK","===== ManageInstallReceiver install track done.");
		try {
			new CampaignTrackingReceiver().onReceive(context, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Clearing the explicit component lets the query match every receiver registered for
			// the action, not only this class.
			intent.setComponent(null);
			List<ResolveInfo> matches = context.getPackageManager()
					.queryBroadcastReceivers(intent, 0);
			for (ResolveInfo resolveInfo : matches) {
				final ActivityInfo activityInfo = resolveInfo.activityInfo;

				// Make sure it's enabled and exported, and is within our own package.
				if (activityInfo.enabled
						&& activityInfo.exported
						&& activityInfo.packageName.equals(context
						.getPackageName())) {

					final String receiverName = activityInfo.name;
					System.out.println("===== activityinfo "+activityInfo.name+" class name "+this.getClass().getName());
					if(activityInfo.name.equals(this.getClass().getName())) {

						if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
							String referrer = intent.getStringExtra("referrer");
							// A missing or empty referrer is stored as the all-organic default and
							// returns without notifying the listener.
							if (null == referrer || TextUtils.isEmpty(referrer)) {
								referrer = "utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic&utm_campaign=organic";
								saveCSIReferrer(context, referrer);
								return;
							} else {
								try{
									// Example: "utm_source%3Dabc%26utm_medium%3Dx" decodes to
									// "utm_source=abc&utm_medium=x".
									referrer = URLDecoder.decode(referrer,"UTF-8");
								}catch(UnsupportedEncodingException e){
									referrer = "utm_source=organic&utm_medium=organic&utm_term=organic&utm_content=organic&utm_campaign=organic";
									saveCSIReferrer(context,referrer);
									return;
								}
								saveCSIReferrer(context, referrer);
								if(sInstance.mInstallTrackListener != null){
									sInstance.mInstallTrackListener.onInstallReceive();
								}
							}
						}
					} else {
						// Forward the broadcast to the other receivers of this package.
						System.out.println("===== activityinfo ELSE s = "+receiverName);
						try {
							Object cls = Class.forName(receiverName).newInstance();
							BroadcastReceiver receiver = (BroadcastReceiver) cls;
							// Retargets the shared intent at that receiver before forwarding; any
							// failure to create or call it is silently ignored.
							intent.setClassName(context, receiverName);
							receiver.onReceive(context, intent);
						} catch (Throwable t) {}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses every stored preference value as a query string into the static hashmap. Returns null
	 * when nothing has ever parsed, or when reading throws, for example on a value that is not a
	 * String.
	 */
	public static Map retrieveCSIReferrer(final Context context) {
		try {
			if (null != context) {
				String packageName = context.getPackageName();
				SharedPreferences sharedPreferences = context.getSharedPreferences("nsdk_insall_" + packageName, 0);
				for (String key : sharedPreferences.getAll().keySet()) {
					String referrerValue = sharedPreferences.getString(key, null);
					if (null != referrerValue) {
						String s[] = referrerValue.split("&");
						for (String referrerString : s) {
							// A limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a"
							// and value "b=c". Pieces with no '=' are skipped.
							String k[] = referrerString.split("=", 2);
							if (k.length >= 2) {

								Log.e("NSDK","===== key = "+k[0]+" Value "+k[1]);

								if(hashmap == null)
									hashmap = new HashMap();

								hashmap.put(k[0],k[1]);
							}
						}
					}
				}
			}
			return hashmap;
	} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Overwrites the single "referrer" key. commit writes synchronously so the value is on disk
	 * before onReceive returns.
	 */
	public static void saveCSIReferrer(Context context, String value) {
		try {
			if (null == context)
				return;
			String packageName = context.getPackageName();
			SharedPreferences sharedPreferences = context.getSharedPreferences("nsdk_insall_" + packageName, 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("referrer", value);

			Log.e("NSDK","===== referrer "+value);

			editor.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean checkAppSubscription(Context context){
		// Reloads from preferences only when the map is null or empty, so a map that is already
		// filled is never refreshed.
		if((hashmap == null) || (hashmap != null && hashmap.size() == 0)){
			ManageInstallReceiver.retrieveCSIReferrer(context);
		}
		// containsValue matches the fixed literal against the parsed values, not the keys.
		if(hashmap != null && hashmap.size() > 0 && hashmap.containsValue("kidsworldgoogle")){
			return true;
		}else {
			return false;
		}
	}
}
