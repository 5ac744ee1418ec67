/*
 * Full-screen activity that fetches and plays a VAST video ad with the IMA SDK and reports each
 * step to IMAVastSDK's shared listener. onCreate reads the ad tag URL and debug flag from the
 * intent, creates the AdsLoader and requests ads. When the AdsManager loads it is initialised, the
 * LOADED event starts playback, and either ALL_ADS_COMPLETED or any ad error finishes the
 * activity. Pause and resume are passed on to the AdsManager only while an ad has taken over from
 * content.
 */
package in.co.cc.nsdk.ad.dfp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import in.co.cc.nsdk.utils.ViewUtil;

public class VastVideoActivity extends Activity implements AdEvent.AdEventListener,
		AdErrorEvent.AdErrorListener {

	private AdsManager mAdsManager;
	private AdsLoader mAdsLoader;
	private ViewGroup mAdUiContainer;
	private boolean mIsAdDisplayed;
	private static String LOGTAG = "VastVideoActivity";
	private ImaSdkFactory mSdkFactory;
	/**
	 * Static, so every instance shares it; each onCreate overwrites it from the intent.
	 */
	private static boolean debug = false;
	private String dfp_url = "";

	private void MyLog(String msg) {
		if (debug) {
			Log.i(LOGTAG, msg);
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does not call super, so Back does not close the activity here; it only reports the press.
	 */
	@Override
	public void onBackPressed() {
		if (IMAVastSDK.sharedInstance().sdkListener != null) {
			IMAVastSDK.sharedInstance().sdkListener.onBackPressed();
		}
	}

	private View mPlayButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final int FULL_SCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(FULL_SCREEN, FULL_SCREEN);
		setContentView(ViewUtil.getResId(this, "content_activityideo", "layout"));
		Intent it = getIntent();
		dfp_url = it.getStringExtra("dfp_url");
		debug = it.getBooleanExtra("debug", false);
		mSdkFactory = ImaSdkFactory.getInstance();
		mAdsLoader = mSdkFactory.createAdsLoader(this);
		mAdsLoader.addAdErrorListener(this);
		mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
			@Override
			public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
				MyLog("onAdsManagerLoaded...");
				if (IMAVastSDK.sharedInstance().sdkListener != null) {
					// Reported as cached as soon as the manager arrives, before init(); playback
					// itself waits for the LOADED event.
					IMAVastSDK.sharedInstance().sdkListener.onEventVideoCache();
				}
				mAdsManager = adsManagerLoadedEvent.getAdsManager();
				mAdsManager.addAdErrorListener(VastVideoActivity.this);
				mAdsManager.addAdEventListener(VastVideoActivity.this);
				// init() leads the IMA SDK to raise LOADED, which onAdEvent answers with start().
				mAdsManager.init();
			}
		});

		mAdUiContainer = (ViewGroup) findViewById(ViewUtil.getResId(this, "videoPlayerWithAdPlayback", "id"));
		requestAds("");
	}

	/**
	 * Uses the URL read from the intent. The request is reported to the listener right after being
	 * queued, not when it completes.
	 */
	private void requestAds(String adTagUrl) {
		String dfp_url = this.dfp_url;
		MyLog("requestAds..." + this.dfp_url);
		AdDisplayContainer adDisplayContainer = mSdkFactory
				.createAdDisplayContainer();
		adDisplayContainer.setAdContainer(mAdUiContainer);
		AdsRequest request = mSdkFactory.createAdsRequest();
		request.setAdTagUrl(dfp_url);
		request.setAdDisplayContainer(adDisplayContainer);
		mAdsLoader.requestAds(request);
		if (IMAVastSDK.sharedInstance().sdkListener != null) {
			IMAVastSDK.sharedInstance().sdkListener.onEventVideoRequest();
		}
	}

	@Override
	public void onAdEvent(AdEvent adEvent) {
		MyLog("onAdEvent Event: " + adEvent.getType());
		// Every event type is forwarded before this activity acts on it, so the listener sees
		// ALL_ADS_COMPLETED before finish().
		if (IMAVastSDK.sharedInstance().sdkListener != null) {
			IMAVastSDK.sharedInstance().sdkListener.onEventVideoPlay(adEvent
					.getType());
		}
		switch (adEvent.getType()) {
		case LOADED:
			mAdsManager.start();
			break;
		// mIsAdDisplayed tracks whether an ad holds the screen, which gates onPause and onResume
		// below.
		case CONTENT_PAUSE_REQUESTED:
			mIsAdDisplayed = true;
			break;
		case CONTENT_RESUME_REQUESTED:
			mIsAdDisplayed = false;
			break;
		// Destroys and clears the manager so onPause and onResume skip it, then closes the
		// activity.
		case ALL_ADS_COMPLETED:
			if (mAdsManager != null) {
				mAdsManager.destroy();
				mAdsManager = null;
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		MyLog("Ad Error: " + adErrorEvent.getError().getMessage());
		if (IMAVastSDK.sharedInstance().sdkListener != null) {
			IMAVastSDK.sharedInstance().sdkListener.onErrorReceived(adErrorEvent.getError()
					.getMessage());
		}
		finish();
	}

	@Override
	public void onResume() {
		if (mAdsManager != null && mIsAdDisplayed) {
			mAdsManager.resume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (mAdsManager != null && mIsAdDisplayed) {
			mAdsManager.pause();
		}
		super.onPause();
	}
}
