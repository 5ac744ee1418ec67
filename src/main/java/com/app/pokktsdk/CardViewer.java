/*
 * Downloads an HTML card over HTTPS on a background task, wraps the page in an MRAID interstitial
 * and shows it either as soon as the interstitial reports it has loaded or later through show with
 * autoShow. Once the card is visible it reports view and click events, can run a countdown from
 * the card's duration, and starts shake, tilt, heading and location listeners whose readings are
 * forwarded to the page. Timer expiry, hiding, a failed download, a close call from page script
 * and an exception in show all end in releaseResources. That method stops the timer and sensors,
 * unregisters the connectivity receiver and hands the card back to the listener, so show must have
 * set a listener before any of these can happen.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.app.pokktsdk.callback.ResponseListener;
import com.app.pokktsdk.delegates.MRAIDExtensionCallback;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.ConnectionReceiver;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.ShakeTiltSensor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;
import org.nexage.sourcekit.mraid.MRAIDInterstitialListener;
import org.nexage.sourcekit.mraid.MRAIDNativeFeatureListener;
import org.nexage.sourcekit.mraid.internal.MRAIDNativeFeatureManager;
import org.nexage.sourcekit.mraid.nativefeature.MRAIDNativeFeatureProvider;

public class CardViewer implements MRAIDExtensionCallback, MRAIDInterstitialListener, MRAIDNativeFeatureListener {
	/**
	 * Non-null only while a countdown runs. onFinish and stopTimer clear it so that startTimer can
	 * create a new timer.
	 */
	private CountDownTimer cardTimer;
	/**
	 * Remaining milliseconds: set from the card duration in seconds times 1000, then updated on
	 * every tick.
	 */
	public long timeLeft = 0;
	/**
	 * Counts down from 10 on each 100 ms tick so that only every tenth tick is logged, about once
	 * a second.
	 */
	private int tickCounter = 10;
	/**
	 * When true, mraidInterstitialLoaded leaves the card hidden and starts no timer or sensors.
	 * show with autoShow false resets it to false.
	 */
	private boolean suppressShow = false;
	private Activity activity;
	private AdCampaign campaign;
	private ResponseListener listener;
	private final AdConfig adConfig;
	private Card endCard;
	/**
	 * Created only when the download returns content, and cleared on hide. Every callback that
	 * uses it depends on a successful load.
	 */
	private MRAIDInterstitial interstitial;
	private MRAIDNativeFeatureProvider featureProvider;

	private ConnectionReceiver connectionReceiver;

	/**
	 * The same array goes to both the interstitial and the native feature manager, so the page and
	 * the native side agree on the feature set.
	 */
	String[] supportedFeatures = new String[] { "calendar", "inlineVideo", "sms", "storePicture", "tel" };

	/**
	 * Added to the card's web view under the name "Android", so page script can call
	 * Android.closeVideoActivity() to close the card.
	 */
	class JsBridge {
		Context context;
		private final ResponseListener listener;

		JsBridge(Context context, ResponseListener listener) {
			this.context = context;
			this.listener = listener;
		}

		@JavascriptInterface
		public void closeVideoActivity() {
			Logger.i("ImageCardViewer Closed");
			// Closing from script runs the same cleanup as timer expiry. No hide call is made on
			// the interstitial here.
			releaseResources();
		}
	}

	/**
	 * Only stores its arguments. Nothing is fetched until show or loadHtml is called.
	 */
	public CardViewer(Activity activity, AdCampaign campaign, Card endCard, AdConfig config) {
		this.activity = activity;
		this.campaign = campaign;
		this.endCard = endCard;
		this.adConfig = config;
	}

	private void releaseResources() {
		// The timer is stopped first so that its onFinish cannot run this cleanup again. The
		// listener must be non-null here.
		stopTimer();
		listener.onResponse(endCard);
		if (ShakeTiltSensor.getInstance().isListening())
			ShakeTiltSensor.getInstance().stopListening();
		if (AndroidDeviceInfo.isLocationSupported(activity) && AndroidDeviceInfo.isLocationRunning())
			AndroidDeviceInfo.stopLocationListener(activity);

		// unregisterReceiver throws if registration failed or never happened. The finally block
		// clears the field so later calls skip unregistering.
		try {
			if (connectionReceiver != null)
				activity.unregisterReceiver(connectionReceiver);
		} catch (Throwable e) {
			Logger.e("Connectivity receiver not registered");
		} finally {
			connectionReceiver = null;
		}
	}

	public void loadHtml() {
		// A fresh task is needed on every call because an AsyncTask instance can run only once.
		new HtmlLoader().execute();
	}

	private class HtmlLoader extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(final String... params) {
			HttpsURLConnection conn = null;
			InputStream inputStream = null;
			BufferedReader br = null;
			try {
				URL url = new URL(endCard.getUrl());
				// The card URL must be https. Any other connection type fails this cast, is caught
				// below and gives an empty result.
				conn = (HttpsURLConnection) url.openConnection();
				// The same SDK timeout value, in milliseconds, is used for both reading and
				// connecting.
				conn.setReadTimeout(SdkPreferences.getInstance(activity).getHttpTimeout());// milliseconds
				conn.setConnectTimeout(SdkPreferences.getInstance(activity).getHttpTimeout());// milliseconds

				conn.connect();
				if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					Logger.e("Server returned HTTP " + conn.getResponseCode() + " " + conn.getResponseMessage());
					return "";
				}

				inputStream = conn.getInputStream(); // Get input stream.
				// Read input stream.
				br = new BufferedReader(new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				String crunchifyLine;
				while ((crunchifyLine = br.readLine()) != null) {
					// Lines that fail the isValidString check after trimming are dropped. Kept
					// lines are joined again with the platform line separator.
					if (TellalinAdManager.isValidString(crunchifyLine.trim())) {
						sb.append(crunchifyLine).append(System.getProperty("line.separator"));
					}
				}
				br.close();
				return sb.toString();
			} catch (Exception ex) {
				Logger.printStackTrace(ex);
			} finally {
				// Close connection and release resources.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException iox) {
						// ignore
					}
				}
				if (br != null) {
					try {
						br.close();
					} catch (IOException iox) {
						// ignore
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			if (TellalinAdManager.isValidString(result)) {

				interstitial = new MRAIDInterstitial(activity, "file:///android_asset/", result, supportedFeatures, CardViewer.this,
						CardViewer.this);
				MRAIDNativeFeatureManager mraidNFM = new MRAIDNativeFeatureManager(activity, Arrays.asList(supportedFeatures));
				featureProvider = new MRAIDNativeFeatureProvider(activity, mraidNFM);

				// The receiver is registered only after a successful download, so
				// onConnectionChange only runs while an interstitial exists.
				connectionReceiver = new ConnectionReceiver(CardViewer.this);
				try {
					activity.registerReceiver(connectionReceiver,
							new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
				} catch (Throwable e) {
					Logger.e("Connectivity receiver not registered");
				}

			} else {
				// An empty or failed download closes the card at once and returns it to the
				// listener, which show has already set before calling loadHtml.
				releaseResources();
			}
		}
	}

	/**
	 * With autoShow false it starts the download, and the card appears on load unless suppressed.
	 * With autoShow true the interstitial must already be loaded, for example through an earlier
	 * suppressed load. If it is null, the exception is caught and the card is released.
	 */
	public void show(ResponseListener listener, boolean autoShow) {
		Logger.i("Html card URL is :" + endCard.getUrl());
		this.listener = listener;

		try {
			if (!autoShow) {
				suppressShow = false;
				loadHtml();
			} else {
				interstitial.show();
				// Card type 1 is reported with the start-card event and every other type with the
				// end-card event. The same split is used in the loaded and touch handlers.
				if (1 == endCard.getCardType())
					TellalinAdManager.sendEventWithValue(activity, TellalinEvents.VIDEO_EVENT_START_CARD_VIEW, campaign,
							endCard.getCardType());
				else
					TellalinAdManager.sendEventWithValue(activity, TellalinEvents.VIDEO_EVENT_END_CARD_VIEW, campaign,
							endCard.getCardType());
				if (endCard.getDuration() > 0) {
					// For example, a duration of 5 gives 5000 ms, which is about 50 ticks of 100
					// ms and five log lines.
					timeLeft = endCard.getDuration() * 1000;
					startTimer();
				}
			}
			// Non-type-1 cards release any orientation lock. In the download mode this happens
			// before the HTML has even loaded.
			if (1 != endCard.getCardType())
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		} catch (Exception ex) {
			Logger.printStackTrace(ex.getMessage(), ex);
			releaseResources();
		}
	}

	/**
	 * Has an effect only if it is set before mraidInterstitialLoaded runs.
	 */
	public void setSuppressShow(boolean suppressShow) {
		this.suppressShow = suppressShow;
	}

	/**
	 * Does nothing while a timer is already running. Because stopTimer leaves timeLeft unchanged,
	 * a later call resumes from the last tick value rather than from the full duration.
	 */
	public void startTimer() {
		Logger.i("Card start timer at " + timeLeft);
		if (cardTimer == null) {
			cardTimer = new CountDownTimer(timeLeft, 100) {

				public void onFinish() {
					Logger.i("Card Timer Finished");
					cardTimer = null;
					releaseResources();
				}

				public void onTick(long millisUntilFinished) {
					timeLeft = millisUntilFinished;
					// Trace: tick 1 logs at 10, ticks 2 to 10 count down to 0, where the counter
					// resets to 10, so ticks 1, 11, 21 and so on are logged.
					if (tickCounter == 10)
						Logger.i("Card timer ticked " + millisUntilFinished);
					tickCounter--;
					if (tickCounter == 0)
						tickCounter = 10;
				}
			};
			cardTimer.start();
		}
	}

	public void stopTimer() {
		Logger.i("Card stop timer");
		if (cardTimer != null) {
			cardTimer.cancel();
			cardTimer = null;
			// Resetting the counter makes the next timer log its first tick.
			tickCounter = 10;
		}
	}

	@Override
	public void mraidNativeFeatureCallTel(String s) {
		Logger.d("mraidNativeFeatureCallTel " + s);
		// Every native-feature callback delegates to featureProvider, which exists only after a
		// successful download.
		featureProvider.callTel(s);
	}

	@Override
	public void mraidNativeFeatureCreateCalendarEvent(String s) {
		Logger.d("mraidNativeFeatureCreateCalendarEvent " + s);
		featureProvider.createCalendarEvent(s);

	}

	@Override
	public void mraidNativeFeatureOpenBrowser(String s) {
		Logger.d("mraidNativeFeatureOpenBrowser " + s);
		featureProvider.openBrowser(s);
	}

	@Override
	public void mraidNativeFeatureOpenCamera() {
		Logger.d("mraidNativeFeatureOpenCamera");
		featureProvider.openCamera();

	}

	@Override
	public void mraidNativeFeatureOpenIntent(String s) {
		Logger.d("mraidNativeFeatureOpenIntent");
		// The card is passed along with the intent string.
		featureProvider.openIntent(s, endCard);}

	@Override
	public void mraidNativeFeaturePlayAudio(String s) {
		Logger.d("mraidNativeFeaturePlayAudio");
		featureProvider.playAudio(s);
	}

	@Override
	public void mraidNativeFeaturePlayVideo(String s) {
		Logger.d("mraidNativeFeaturePlayVideo " + s);
		featureProvider.playVideo(s);
	}

	@Override
	public void mraidNativeFeatureSendMail(String s) {
		Logger.d("mraidNativeFeatureSendMail");
		featureProvider.sendMail(s);
	}

	@Override
	public void mraidNativeFeatureSendSms(String s) {
		Logger.d("mraidNativeFeatureSendSms " + s);
		featureProvider.sendSms(s);
	}

	@Override
	public void mraidNativeFeatureSetHeadingProperties(double writeInterval, double auto_lock) {
		// Only writeInterval is used, truncated to whole milliseconds. Calls made before the
		// sensor starts listening are dropped.
		try {
			if (ShakeTiltSensor.getInstance().isListening())
				ShakeTiltSensor.getInstance().setHeadingIntervalMs((int) writeInterval);
		} catch (Exception ex) {
			Logger.printStackTrace("setHeadingProperties Failed", ex);
		}
	}

	@Override
	public void mraidNativeFeatureSetLocationProperties(double accuracy, double auto_lock) {
		try {
			// auto_lock becomes the shared static distance and accuracy becomes the interval, both
			// truncated, and only while location updates are running.
			if (AndroidDeviceInfo.isLocationRunning()) {
				AndroidDeviceInfo.locationDistance = (int) auto_lock;
				AndroidDeviceInfo.locationInterval = (int) accuracy;
			}
		} catch (Exception ex) {
			Logger.printStackTrace("setHeadingProperties Failed", ex);
		}

	}

	@Override
	public void mraidNativeFeatureSetShakeProperties(double intensity, double interval) {
		try {
			// The interval is passed first and the intensity second, both truncated to int.
			if (ShakeTiltSensor.getInstance().isListening())
				ShakeTiltSensor.getInstance().setShakeThresholds((int) interval, (int) intensity);
		} catch (Exception ex) {
			Logger.printStackTrace("setShakeProperties Failed", ex);
		}

	}

	@Override
	public void mraidNativeFeatureSetTiltProperties(double tiltInterval, double autoLock) {
		try {
			if (ShakeTiltSensor.getInstance().isListening())
				ShakeTiltSensor.getInstance().setTiltIntervalMs((int) tiltInterval);
		} catch (Exception ex) {
			Logger.printStackTrace("setTiltProperties Failed", ex);
		}
	}

	@Override
	public void mraidNativeFeatureStorePicture(String s) {
		Logger.d("mraidNativeFeatureStorePicture " + s);
		featureProvider.storePicture(s);
	}

	@Override
	public void onConnectionChange() {
		// On each connectivity broadcast the current network string is pushed into the page.
		String network = AndroidDeviceInfo.getNetwork(activity);
		interstitial.setCurrentNetwork(network);
	}

	@Override
	public void tilt(String tiltInfo, float valX, float valY, float valZ) {
		if (ShakeTiltSensor.getInstance().isListening()) {
			Logger.d("tilt detected x: " + valX + " y: " + valY + "z: " + valZ);
			interstitial.fireTiltEvent(valX, valY, valZ);
		}
	}

	@Override
	public void onShake(float intensity) {
		if (ShakeTiltSensor.getInstance().isListening()) {
			Logger.d("shake detected" + intensity);
			interstitial.fireShakeEvent();
		}

	}

	@Override
	public void onHeadingChange(float headingInfo) {
		// Heading changes reach the page only if the device has a magnetometer and the sensor is
		// listening.
		if(ShakeTiltSensor.getInstance().hasMagnetometer(activity))
			if (ShakeTiltSensor.getInstance().isListening()) {
				Logger.d("heading detected" + headingInfo);
				interstitial.fireHeadingChangeEvent(headingInfo);
			}
	}

	@Override
	public void onLocationChange(Location location) {
		// Null fixes and fixes that arrive after location updates stop are ignored.
		if (location != null && AndroidDeviceInfo.isLocationRunning()) {
			interstitial.setCurrentLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
		}
	}

	@Override
	public void mraidInterstitialHide(MRAIDInterstitial mraidInterstitial) {
		Logger.d("mraidInterstitialHide");
		// The field is cleared before the cleanup runs, so a repeated hide callback releases only
		// once.
		if (interstitial != null) {
			interstitial = null;
			releaseResources();
		}
	}

	@Override
	public void mraidInterstitialLoaded(MRAIDInterstitial mraidInterstitial) {
		Logger.d("mraidInterstitialLoaded");
		// injecting javascript interface
		mraidInterstitial.getMraidView().getWebView().addJavascriptInterface(new JsBridge(activity, listener), "Android");
		if (!suppressShow) {
			interstitial.show();
			if (1 == endCard.getCardType())
				TellalinAdManager.sendEventWithValue(activity, TellalinEvents.VIDEO_EVENT_START_CARD_VIEW, campaign,
						endCard.getCardType());
			else
				TellalinAdManager.sendEventWithValue(activity, TellalinEvents.VIDEO_EVENT_END_CARD_VIEW, campaign,
						endCard.getCardType());
			if (endCard.getDuration() > 0) {
				timeLeft = endCard.getDuration() * 1000;
				startTimer();
			}
			// Sensors start only when the device has an accelerometer. The current heading is sent
			// at once so the page has a value before the first change.
			if(ShakeTiltSensor.getInstance().hasAccelerometer(activity))
			{
				ShakeTiltSensor.getInstance().startListening(activity, CardViewer.this);
				interstitial.fireHeadingChangeEvent(ShakeTiltSensor.getInstance().orientation[0]);
			}
			// An initial location is pushed if one is available, and later fixes arrive through
			// onLocationChange.
			if(AndroidDeviceInfo.isLocationSupported(activity))
			{
				AndroidDeviceInfo.startLocationListener(activity);
				Location location = AndroidDeviceInfo.getDeviceLocation(activity);
				if(location != null && interstitial != null)
					interstitial.setCurrentLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
			}
			
		}
	}

	@Override
	public void mraidInterstitialShow(MRAIDInterstitial mraidInterstitial) {
		Logger.d("mraidInterstitialShow");
		// Display is reported with the campaign's network and the ad config, then the
		// click-tracking touch listener is installed.
		TellalinCustomNetworkAdDelegate.onAdDisplayed(activity, campaign.getNetwork(), adConfig);

		mraidInterstitial.getMraidView().getWebView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				switch (event.getAction()) {
				// Every finger lift counts as one click, including the end of a scroll.
				case MotionEvent.ACTION_UP:
					if (1 == endCard.getCardType())
						TellalinAdManager.sendEventWithValue(activity, TellalinEvents.VIDEO_EVENT_START_CARD_CLICK, campaign,
								endCard.getCardType());
					else
						TellalinAdManager.sendEventWithValue(activity, TellalinEvents.VIDEO_EVENT_END_CARD_CLICK, campaign,
								endCard.getCardType());
					break;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the web view still handles it.
				return false;
			}
		});
	}
}
