/*
 * Obtains a GCM registration token for a sender id and reports it through GCMIdObserver. A token
 * stored in SPManager is reused while the app version it was saved under still matches.
 * getDeviceRegistrationId checks its arguments and Play services. It then either calls the
 * observer at once with the stored token or starts GCMRegistrationTask. That task fetches a token
 * via InstanceID off the main thread and, in onPostExecute, stores it with the current app version
 * before calling the observer.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.managers.SPManager;

public class GCMUtil {

	/**
	 * Bad arguments throw when NordedexConstants.DEBUG is set. Otherwise they are logged, and the
	 * observer is never called.
	 */
	public static void getDeviceRegistrationId(Context c, String id, GCMIdObserver observer) {
		if (c == null || observer == null || TextUtils.isEmpty(id)) {
			if (NordedexConstants.DEBUG)
				throw new IllegalArgumentException("getDeviceRegistrationId null arguments");
			NLog.e("getDeviceRegistrationId null arguments");
			return;
		}

		int isGoogleService = GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
		// Only result code 1 stops here with a failure callback. Every other result goes on to the
		// stored-token check.
		if (isGoogleService == 1) {
			observer.onGCMIdObtained(false, "Play service not installed");
			return;
		}

		String registrationId = getRegistrationId(c);

		// An empty string means there is no usable stored token, so one is requested in the
		// background. The observer is then called from onPostExecute instead of here.
		if (registrationId.isEmpty()) {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(c);
			registerInBackground(gcm, c, id, observer);
		} else
			observer.onGCMIdObtained(true, registrationId);
	}

	private static void registerInBackground(
			GoogleCloudMessaging gcm, Context c, String id, GCMIdObserver observer) {
		new GCMRegistrationTask(gcm, c, id, observer).execute();
	}

	private static String getRegistrationId(Context c) {
		String registrationId = SPManager.getInstance(c).getGCMId();
		if (TextUtils.isEmpty(registrationId)) {
			// Not registered, do registration.
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = SPManager.getInstance(c).getAppVersion();
		int currentVersion = GeneralUtil.getAppVersion(c);
		// For example, a token stored under version 5 while the app is at version 6 returns "",
		// which forces a new registration that rewrites both stored values.
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	public interface GCMIdObserver {
		public void onGCMIdObtained(boolean isSuccess, String errorOrId);
	}

	private static class GCMRegistrationTask extends AsyncTask<Object, Void, String> {

		private Context mContext;
		private GCMIdObserver mObserver;
		private GoogleCloudMessaging mGcm;
		private String mId;

		public GCMRegistrationTask(
				GoogleCloudMessaging gcm, Context c, String id,
				GCMIdObserver observer) {
			mGcm = gcm;
			mContext = c;
			mObserver = observer;
			mId = id;
		}

		@Override
		protected String doInBackground(Object... params) {
			String regId = null;
			try {
				InstanceID instanceID = InstanceID.getInstance(mContext);
				// Any Throwable leaves regId null, and onPostExecute reports that as a failure.
				regId = instanceID.getToken(mId, "GCM", null);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return regId;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!TextUtils.isEmpty(result)) {
				// Persist the regID - no need to register again.
				SPManager.getInstance(mContext).setGCMId(result);
				// Storing the version with the token lets getRegistrationId reject the token after
				// an app update.
				SPManager.getInstance(mContext).setAppVersion(GeneralUtil.getAppVersion(mContext));
				mObserver.onGCMIdObtained(true, result);
			} else
				mObserver.onGCMIdObtained(false, "Unable to register gcm");
		}
	}
}
