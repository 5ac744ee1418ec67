/*
 * Forwards a video ad request to VastVideoActivity: show() stores the activity and listener in
 * shared fields, then starts the activity on the UI thread with the URL and debug flag as extras.
 * The activity reads sdkListener back through sharedInstance(), so each show() replaces it.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.content.Intent;

import com.google.ads.interactivemedia.v3.api.AdEvent;

public class IMAVastSDK {

	private static volatile IMAVastSDK instance = null;
	static Activity act = null;

	private IMAVastSDK() {
	}

	public static IMAVastSDK sharedInstance() {
		if (instance == null) {
			// The second null check under the lock, together with the volatile field, keeps
			// concurrent first calls to one instance.
			synchronized (IMAVastSDK.class) {
				if (instance == null)
					instance = new IMAVastSDK();
			}
		}
		return instance;
	}

	public IMAVastSDKCallbackListener sdkListener;

	public interface IMAVastSDKCallbackListener {
		void onEventVideoRequest();
		void onEventVideoCache();
		void onErrorReceived(String msg);
		void onBackPressed();

		void onEventVideoPlay(AdEvent.AdEventType eventType);
	}

	public void show(Activity activity, final String url , final IMAVastSDKCallbackListener listener,
			final boolean debug) {
		act = activity;
		sdkListener = listener;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(act,VastVideoActivity.class);
				intent.putExtra("dfp_url", url);
				intent.putExtra("debug", debug);
				act.startActivity(intent);
			}
		});
	}
}
