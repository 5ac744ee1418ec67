/*
 * Full-screen activity that shows an MRAID interstitial creative taken from the AdCampaign and
 * AdConfig passed as Intent extras. onCreate reads the extras and calls loadCreative, which builds
 * the MRAIDInterstitial, exposes a JsBridge to the page and registers for connectivity changes.
 * Once the creative loads it is shown, and shake, tilt, heading and location data are started and
 * forwarded into it. MRAID native-feature requests go to an MRAIDNativeFeatureProvider. Both
 * exits, the creative hiding itself and the back button, go through closeAd, which reports the
 * close, releases the play lock held by TellalinState, and stops the sensors, location updates and
 * receiver that loading started.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.app.pokktsdk.delegates.MRAIDExtensionCallback;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.ConnectionReceiver;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.util.ShakeTiltSensor;

import java.util.Arrays;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;
import org.nexage.sourcekit.mraid.MRAIDInterstitialListener;
import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;

public class TellalinInterstitialActivity extends Activity implements
		MRAIDExtensionCallback, MRAIDInterstitialListener,
		MRAIDNativeFeatureListener {
	/**
	 * Set in loadCreative and cleared in mraidInterstitialHide, which uses the cleared state to
	 * run the close path only once.
	 */
	private MRAIDInterstitial mraidInterstitial;
	private MRAIDNativeFeatureProvider nativeFeatureProvider;
	private AdCampaign adCampaign;
	private Activity activity;
    private AdConfig adConfig;
    private ConnectionReceiver connectionReceiver;
	private final String assetBaseUrl = "file:///android_asset/";

	/**
	 * Features announced to the creative. The same array also builds the
	 * MRAIDNativeFeatureManager, so the page and the provider get one list.
	 */
	String[] nativeFeatures = { "calendar", "sms", "storePicture", "tel" };

	/**
	 * The listener and event notifications are posted with runOnUiThread, while the lock release
	 * and teardown below run straight away on the calling thread. When called off the UI thread,
	 * the lock can therefore be free before onAdClosed has run. userInitiated is true only from
	 * onBackPressed.
	 */
	private void closeAd(final boolean userInitiated) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TellalinState.clearAdCampaign(adConfig);
				TellalinCustomNetworkAdDelegate.onAdClosed(activity,
                        userInitiated, adCampaign.getNetwork(), adConfig);
				TellalinAdManager.sendEvent(activity,
						TellalinEvents.VIDEO_EVENT_CLOSE, adCampaign);
			}
		});
		// Releasing the play lock is what lets another ad start, so every way out of this activity
		// has to reach this line.
		TellalinState.releaseTellalinPlayLock();
		if (ShakeTiltSensor.getInstance().isListening()) {
			ShakeTiltSensor.getInstance().stopListening();
		}
		if (AndroidDeviceInfo.isLocationSupported(activity)
				&& AndroidDeviceInfo.isLocationRunning()) {
			AndroidDeviceInfo.stopLocationListener(activity);
		}

        // Unregistering a receiver that was never registered throws, so the call is wrapped.
        // Setting the field to null in finally makes a repeated closeAd skip the call.
        try{
            if(connectionReceiver != null){
                activity.unregisterReceiver(connectionReceiver);
            }
        }catch (Throwable t){
            Logger.e("Connectivity receiver not registered");
        }finally {
            connectionReceiver = null;
        }
	}

    /**
     * Any failure while building the view releases the play lock so a new ad can be played, but
     * the activity itself stays open.
     */
    public void loadCreative() {
        try{
            final String creativeData = adCampaign.getInterstitialCreative();
            mraidInterstitial = new MRAIDInterstitial(activity, assetBaseUrl,
                    creativeData, nativeFeatures, this, this);
            setContentView(mraidInterstitial.getMraidView());

            nativeFeatureProvider = new MRAIDNativeFeatureProvider(activity,
                    new MRAIDNativeFeatureManager(activity, Arrays
                            .asList(nativeFeatures)));
            // The page reaches this bridge as the global Android object; for example,
            // Android.gratifyInterstitial() calls into JsBridge.
            mraidInterstitial.getMraidView().getWebView()
                    .addJavascriptInterface(new JsBridge(activity), "Android");

            //Listen for connectivity changes.
            connectionReceiver = new ConnectionReceiver(this);
            // A registration failure is logged but does not abort the creative, because the
            // receiver only feeds network-type updates.
            try {
                activity.registerReceiver(connectionReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Throwable e) {
                Logger.e("Connectivity receiver not registered");
            }
        }catch (Exception e){
            Logger.printStackTrace(e);
            TellalinState.releaseTellalinPlayLock();
        }
    }

    @Override
	public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
		Logger.d("mraidInterstitialHide");
		// The field is cleared before closing, so a second hide callback finds null and does
		// nothing.
		if (this.mraidInterstitial != null) {
			this.mraidInterstitial = null;
			closeAd(false);
			finish();
		}
	}

	@Override
	public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
		Logger.d("mraidInterstitialLoaded");
        // The creative is shown as soon as it loads. Sensor and location feeds start only from
        // here, so nothing is forwarded before the creative is ready.
        this.mraidInterstitial.show();
		if(ShakeTiltSensor.getInstance().hasAccelerometer(activity)) {
			ShakeTiltSensor.getInstance().startListening(activity, this);
			// Sends the first orientation component as the starting heading, so the creative has a
			// value before any change event.
			this.mraidInterstitial.fireHeadingChangeEvent(ShakeTiltSensor
					.getInstance().orientation[0]);
		}
		if (AndroidDeviceInfo.isLocationSupported(activity)) {
			AndroidDeviceInfo.startLocationListener(activity);
			Location loc = AndroidDeviceInfo.getDeviceLocation(activity);
			// The last known location is pushed at once if there is one; later fixes arrive
			// through onLocationChange.
			if (loc != null && this.mraidInterstitial != null) {
				this.mraidInterstitial.setCurrentLocation(loc.getLatitude(),
						loc.getLongitude(), loc.getAccuracy());
			}
		}
	}

	@Override
	public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
		Logger.d("mraidInterstitialShow");
		TellalinCustomNetworkAdDelegate.onAdDisplayed(activity, adCampaign.getNetwork(), adConfig);
	}

	@Override
	public void mraidNativeFeatureCallTel(String url) {
		Logger.d("mraidNativeFeatureCallTel " + url);
		nativeFeatureProvider.callTel(url);
	}

	@Override
	public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
		Logger.d("mraidNativeFeatureCreateCalendarEvent " + eventJSON);
		nativeFeatureProvider.createCalendarEvent(eventJSON);
	}

	@Override
	public void mraidNativeFeatureOpenBrowser(String url) {
		Logger.d("mraidNativeFeatureOpenBrowser " + url);
		nativeFeatureProvider.openBrowser(url);
	}

	@Override
	public void mraidNativeFeatureOpenCamera() {
		Logger.d("mraidNativeFeatureOpenCamera");
		nativeFeatureProvider.openCamera();
	}

	@Override
	public void mraidNativeFeatureOpenIntent(String intentStr) {
		Logger.d("mraidNativeFeatureOpenIntent " + intentStr);
		nativeFeatureProvider.openIntent(intentStr, null);
	}

	@Override
	public void mraidNativeFeaturePlayAudio(String url) {
		Logger.d("mraidNativeFeaturePlayAudio");
		nativeFeatureProvider.playAudio(url);
	}

	@Override
	public void mraidNativeFeaturePlayVideo(String url) {
		Logger.d("mraidNativeFeaturePlayVideo " + url);
		nativeFeatureProvider.playVideo(url);
	}

	@Override
	public void mraidNativeFeatureSendMail(String url) {
		Logger.d("mraidNativeFeatureSendMail " + url);
		nativeFeatureProvider.sendMail(url);
	}

	@Override
	public void mraidNativeFeatureSendSms(String url) {
		Logger.d("mraidNativeFeatureSendSms " + url);
		nativeFeatureProvider.sendSms(url);
	}

	@Override
	public void mraidNativeFeatureStorePicture(String url) {
		Logger.d("mraidNativeFeatureStorePicture " + url);
		nativeFeatureProvider.storePicture(url);
	}

	@Override
	public void mraidNativeFeatureSetLocationProperties(double accuracy,
			double updateInterval) {
		// Values arrive as doubles and the cast truncates them, so 2.9 becomes 2. They take effect
		// only while location updates are running and are otherwise ignored.
		try {
			if (AndroidDeviceInfo.isLocationRunning()) {
				AndroidDeviceInfo.locationDistance = (int) updateInterval;
				AndroidDeviceInfo.locationInterval = (int) (accuracy);
			}
		} catch (Exception e) {
			Logger.printStackTrace("setLocationProperties Failed", e);
		}
	}

	@Override
	public void mraidNativeFeatureSetTiltProperties(double sensitivity,
			double updateInterval) {
		try {
			// Takes effect only while the sensor is listening. The cast truncates, so 150.8
			// becomes 150.
			if (ShakeTiltSensor.getInstance().isListening()) {
				ShakeTiltSensor.getInstance().setTiltIntervalMs(
						(int) sensitivity);
			}
		} catch (Exception e) {
			Logger.printStackTrace("setTiltProperties Failed", e);
		}
	}

	@Override
	public void mraidNativeFeatureSetHeadingProperties(double sensitivity,
			double updateInterval) {
		try {
			if (ShakeTiltSensor.getInstance().isListening()) {
				ShakeTiltSensor.getInstance().setHeadingIntervalMs(
						(int) sensitivity);
			}
		} catch (Exception e) {
			Logger.printStackTrace("setHeadingProperties Failed", e);
		}
	}

	@Override
	public void mraidNativeFeatureSetShakeProperties(double interval,
			double intensity) {
		try {
			if (ShakeTiltSensor.getInstance().isListening()) {
				// Intensity is passed first and interval second, the reverse of this method's
				// parameter order.
				ShakeTiltSensor.getInstance().setShakeThresholds(
						(int) intensity, (int) interval);
			}
		} catch (Exception e) {
			Logger.printStackTrace("setShakeProperties Failed", e);
		}
	}

    @Override
    public void onConnectionChange() {
        // Reads the network type again on every connectivity broadcast and forwards it to the
        // creative.
        final String type = AndroidDeviceInfo.getNetwork(activity);
        mraidInterstitial.setCurrentNetwork(type);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		// Whoever starts this activity must put an AdCampaign and an AdConfig under these keys,
		// because closeAd, the callbacks and the bridge read both without null checks.
		adCampaign = (AdCampaign) getIntent().getSerializableExtra(
                "KEY_AdCampaign");
        adConfig = (AdConfig) getIntent().getSerializableExtra("KEY_AdConfig");
        loadCreative();
	}

	@Override
	public void onHeadingChange(float heading) {
		if (ShakeTiltSensor.getInstance().hasMagnetometer(activity)
				&& ShakeTiltSensor.getInstance().isListening()) {
			mraidInterstitial.fireHeadingChangeEvent(heading);
		}
	}

	@Override
	public void onLocationChange(Location location) {
		if (location != null && AndroidDeviceInfo.isLocationRunning()) {
			mraidInterstitial.setCurrentLocation(location.getLatitude(),
					location.getLongitude(), location.getAccuracy());
		}
	}

	@Override
	public void onBackPressed() {
		// Reports a user-initiated close before the default back handling finishes the activity.
		closeAd(true);
		super.onBackPressed();
	}

	@Override
	public void onShake(float intensity) {
		if (ShakeTiltSensor.getInstance().isListening()) {
			Logger.d("shake detected" + intensity);
			mraidInterstitial.fireShakeEvent();
		}
	}

	@Override
	public void tilt(String orientation, float x, float y, float z) {
		if (ShakeTiltSensor.getInstance().isListening()) {
			Logger.d("tilt detected x: " + x + " y: " + y + "z: " + z);
			mraidInterstitial.fireTiltEvent(x, y, z);
		}
	}

	class JsBridge {

		Context context;

		JsBridge(Context c) {
			this.context = c;
		}

		@JavascriptInterface
		public void closeInterstitial() {
			Logger.i(" VPAIDActivity Closed");
			if (mraidInterstitial != null)
				mraidInterstitial.getMraidView().closeInterstitial();
		}

		@JavascriptInterface
		public void gratifyInterstitial() {
			Logger.i(" TellalinInterstitialActivity gratify");
			// A reward is reported, and its event sent, only when the config is rewarded and the
			// campaign has gratification trackers. Either way the interstitial is closed
			// afterwards, the same as closeInterstitial.
			if (adConfig.isRewarded()) {
				Logger.i("Interstitial is incentivised!");
				if (TellalinAdManager.hasTrackers(
                        TellalinEvents.VIDEO_EVENT_GRATIFICATION, adCampaign)) {
					Logger.i("finally, Interstitial vc is "
							+ adCampaign.getVc() + "! notify user...");
					TellalinCustomNetworkAdDelegate.onRewardedAdGratified(activity,
							adCampaign.getVc(), adCampaign.getNetwork(),
                            adConfig);
					TellalinAdManager.sendEvent(activity,
							TellalinEvents.VIDEO_EVENT_GRATIFICATION, adCampaign);
				} else {
					Logger.i("Not gratifying to user as there is no tracker. vc is "
							+ adCampaign.getVc());
				}
			} else {
				Logger.i("Interstitial is not incentivised!");
			}
			if (mraidInterstitial != null)
				mraidInterstitial.getMraidView().closeInterstitial();
		}
	}
}
