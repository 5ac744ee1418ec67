/*
 * Plays one video ad campaign full screen, either from a cached file or streamed from the campaign
 * URL, with an optional start card before it and an end card after it. onCreate reads the AdConfig
 * and AdCampaign from the intent and settles the skip, back-button and skip-confirmation rules. It
 * then either plays at once or shows a start card whose close callback runs setupViews and then
 * startPlayback. While the video plays, a 100 ms CountDownTimer posts to TimerHandler, which calls
 * updateProgress to refresh the countdown, skip and progress UI, send quartile events and prefetch
 * an HTML end card. Completion, error, skip and back press all end in onVideoClosed, which
 * reports, restores the music volume, clears the campaign state and finishes. playerState is the
 * shared state that gates pause, resume, mute and gratification.
 */
package com.app.pokktsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.pokktsdk.callback.OrientationCallback;
import com.app.pokktsdk.callback.ResponseListener;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.delegates.TellalinCustomNetworkAdDelegate;
import com.app.pokktsdk.enums.PlaybackStage;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.model.NielsenInfo;
import com.app.pokktsdk.model.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.task.ActionIconLoader;
import com.app.pokktsdk.task.SendNielsenTagTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.ComScoreTracker;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.NativeVideoTracker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PlayVideoCampaignActivity extends Activity implements OrientationCallback {
	/**
	 * Static, so it outlives each activity instance: holds single-character viewability entries,
	 * each followed by a comma ("1" when playback resumed, "0" when it stopped), added by
	 * appendPlaybackStatus and read in onVideoClosed.
	 */
	private static StringBuilder statusLog = new StringBuilder();
	/**
	 * Milliseconds of video played, taken from the countdown timer (totalDuration minus
	 * remainingTime) rather than from the player; it drives the progress bar, skip gating,
	 * quartile events, seeking on resume and partial gratification.
	 */
	private int currentPosition = 0;
	/**
	 * cardShowing is true while the start card is on screen and endCardShowing while the end card
	 * is; back press and focus changes branch on them.
	 */
	private boolean cardShowing = false;
	private boolean endCardShowing = false;
	private boolean allowSkip = true;
	private boolean incentivised = false;
	/**
	 * Number of quartile events already sent: 0 none, 1 after the first quartile, 2 after the
	 * midpoint, 3 after the third quartile.
	 */
	private byte quartileStep = 0;
	/**
	 * True when the video plays from a local file; false streams the campaign URL and enables the
	 * buffering spinner logic.
	 */
	private boolean isCaching = false;
	/**
	 * Milliseconds left on the countdown; zero means the duration has not been read yet, and
	 * onPrepared uses that to set totalDuration.
	 */
	private int remainingTime = 0;
	private int totalDuration = 0;
	/**
	 * Cycles from 10 down to 1 so the tick log is written on every tenth 100 ms tick, about once a
	 * second.
	 */
	private int tickCounter = 10;
	/**
	 * Set once updateProgress has built and loaded the HTML end card ahead of time; completion
	 * then reuses htmlEndCard instead of building a new one.
	 */
	private boolean htmlPrefetched;
	private String incentiveMessage;
	private String skipTimerMessage;
	private String actionDirectory;
	private VolumeObserver volumeObserver;
	private AdConfig adConfig;
	private String videoFilePath;
	private ProgressBar bufferProgress;
	private ImageButton muteButton;
	private AdCampaign campaign = new AdCampaign();
	private ImageButton skipButton;
	private TextView durationText;
	private TextView skipText;
	private TimerHandler timerHandler;
	private TextView idleText;
	private TextView incentiveText;
	private ProgressBar progressBar;
	private TextView brandingText;
	private VideoView videoView;
	private LinearLayout actionLayout;
	/**
	 * The only progress countdown; null whenever it is stopped or finished, which is the condition
	 * startTimer checks before creating one.
	 */
	private CountDownTimer skipTimer;
	/**
	 * Shared playback state: INCOMPLETE until the first prepare, then PLAYING, PAUSED, OBSCURED,
	 * SKIPPED or COMPLETE as events arrive; most handlers check it before acting.
	 */
	private VideoPlayerState playerState;
	/**
	 * Captured in onPrepared and null until then; the mute handlers change only this player's
	 * volume, not the system stream.
	 */
	private MediaPlayer mediaPlayer;
	private boolean muted = false;
	private NativeVideoTracker moatTracker;
	/**
	 * Music-stream volume read when playback starts and written back in onVideoClosed;
	 * VolumeObserver overwrites it on every settings change.
	 */
	private int volume;
	private AudioManager audioManager;
	private Card endCard;
	private CardViewer htmlEndCard;
	private ImageEndCardView imageEndCard;
	private RelativeLayout playerContainer;
	private boolean backButtonDisabled;
	private boolean skipConfirmEnabled;
	private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
	private boolean isShowCaseApp;
	/**
	 * This activity as an OrientationCallback, handed to DevicePositionTracker when playback
	 * starts so it can call onResumed and onStopped.
	 */
	private OrientationCallback selfActivity;
	private OrientationListener orientationListener;

	/**
	 * Runs a countdown of timeTillFinished ms that ticks every 100 ms. Each tick that happens
	 * while the video is playing posts an empty message, so updateProgress runs on the handler's
	 * thread, and updates the position fields. For example, with totalDuration 30000 and
	 * remainingTime 20000 the position becomes 10000. Callers pass remainingTime, so a countdown
	 * stopped by stopTimer continues from where it stopped.
	 */
	private void startTimer(int timeTillFinished) {
		Logger.i("start timer at " + timeTillFinished);
		if (skipTimer == null) { // prevent multiple timers from getting started by some action
			skipTimer = new CountDownTimer(timeTillFinished, 100) {
				public void onTick(long timeFinished) {
					if (videoView.isPlaying()) {
						timerHandler.sendEmptyMessage(0);
						currentPosition = totalDuration - remainingTime;
						remainingTime = (int) timeFinished;
					}
					if (tickCounter == 10)
						Logger.i("timer ticked " + timeFinished + " current time: " + currentPosition + " Player Playing :" + videoView.isPlaying());
					tickCounter--;
					if (tickCounter == 0) {
						tickCounter = 10;
					}
				}

				// Clearing the field lets a later startTimer create a fresh countdown; without it
				// the null check would block every restart.
				public void onFinish() {
					Logger.i("Timer Finished");
					skipTimer = null;
				}
			};
			skipTimer.start();
		}
	}

	/**
	 * The single exit path for the video. For network types other than 1 it deletes the cached
	 * video file unless TellalinState reports the campaign URL as shared. For network type 1 it
	 * may grant a partial reward. It then stores the viewability log, sends the close callback and
	 * event, restores the music volume, clears the campaign and finishes. skipCallbackSend is
	 * passed on to the delegate's onAdClosed, and only the back-press paths pass true.
	 */
	private void onVideoClosed(Context context, boolean skipCallbackSend) {
		Logger.i("Video Closed");

		if ((campaign.getNetwork()).getNetworkType() != 1) {

			/*
			* --------------------------
			* Delete the cached video
			*/
			try {
				if (!TellalinState.isCampaignShared(campaign.getCampaignFormUrl())) {
					String videoUrl = campaign.getVideoUrl(this, videoFilePath);
					File videoFile = new File(videoUrl);
					FileUtils.deleteRecursively(videoFile);
				}
			} catch (Exception e) {
				Logger.printStackTrace(e.getMessage(), e);
			}
		} else {
			// Partial reward: with a gratification time of 15 and a position of 17400 ms, 17400 /
			// 1000 = 17 s, which is at least 15, so the user is rewarded; 14999 ms truncates to 14
			// s and is not.
			if (!campaign.isGratified() && TellalinAdManager.isValidString(campaign.getGratificationMessage())) { // check for gratification


				long videoWatched = currentPosition / 1000;
				if (videoWatched >= campaign.getGratificationTime()) {
					Logger.i("Gratify user for watching only " + campaign.getGratificationTime());
					// gratifyUser only acts in the COMPLETE state, so the state has to be set
					// before the call.
					playerState = VideoPlayerState.COMPLETE; // Set player state to COMPLETE
					gratifyUser();

				} else {
					Logger.i("Not Gratifying. User watched " + currentPosition + " seconds out of " + campaign.getGratificationTime());
				}
			}
		}

		if (statusLog.length() > 0) {
			// Drops the trailing comma, e.g. "1,0," becomes "1,0". statusLog is static, so it
			// outlives this activity instance and is cleared once read here.
			String status = (String) statusLog.toString().substring(0, statusLog.length() - 1);
			campaign.setVideoPlaybackStatus(status);
			statusLog.setLength(0);
		}
		TellalinCustomNetworkAdDelegate.onAdClosed(context, skipCallbackSend, campaign.getNetwork(), adConfig);
		TellalinAdManager.sendEvent(context, TellalinEvents.VIDEO_EVENT_CLOSE, campaign);

		// audioManager stays null when the activity closes before startPlayback ran, for example
		// from a start card, and then there is no saved volume to restore.
		if (audioManager != null) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		// Clears the campaign held in TellalinState for this adConfig before finishing, so the
		// same campaign is not left behind for the next show.
		TellalinState.clearAdCampaign(adConfig);
		PlayVideoCampaignActivity.this.finish();
	}

	/**
	 * Maps a playback stage to a beacon template and an event name and hands both to
	 * sendComScoreBeacon. Nothing is sent unless ComScoreTracker has a client id. The bracketed
	 * placeholders in each template are filled in later, and a stage without a template is only
	 * logged.
	 */
	private void trackEvent(PlaybackStage type) {
		if (TellalinAdManager.isValidString(ComScoreTracker.getClientId())) {
			switch (type) {
				case START:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1", "start");
					break;
				case FIRST_QUARTILE:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=firstQuartile", "firstQuartile");
					break;
				case MID_POINT:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=midpoint", "midpoint");
					break;
				case THIRD_QUARTILE:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=thirdQuartile", "thirdQuartile");
					break;
				case COMPLETE:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=complete", "complete");
					break;
				case MUTE:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=mute", "mute");
					break;
				case UNMUTE:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=unmute", "unmute");
					break;
				case PAUSE:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=pause", "pause");
					break;
				case SKIP:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=skip", "skip");
					break;
				case RESUME:
					sendComScoreBeacon("https://ads.scorecardresearch.com/p?c1=3&c2=[ClientId]&c3=[CampaignId]&c4=[CreativeId]&c5=[PlacementId]&c6=&c10=1&c11=&c13=&c16=pokkt&cj=1&ax_fwd=1&vce4v=1&ax_vevent=resume", "resume");
					break;
				default:
					Logger.d("No matching found for comScore analytics type");
			}
		}

	}

	/**
	 * Dispatches on the URI scheme: tel opens the dialer, mailto opens a message compose screen,
	 * and intent: URIs are parsed and constrained before launch. Anything else, including http,
	 * goes to ACTION_VIEW. Any failure is logged and rethrown as PokktException, so click handlers
	 * can catch and log a single type.
	 */
	private void openUrl(String url) throws Exception {
		try {
			Uri uri;
			Intent intent;
			uri = Uri.parse(url);
			if ("tel".equalsIgnoreCase(uri.getScheme())) {
				intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(uri);
				startActivity(intent);
			} else if ("mailto".equalsIgnoreCase(uri.getScheme())) {
				intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(uri);
				startActivity(intent);
			} else if ("intent".equalsIgnoreCase(uri.getScheme())) {
				// The intent: scheme lets the ad URL describe a full Intent; the steps below
				// narrow what it can launch before it is started.
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				if (intent != null) {
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Adding CATEGORY_BROWSABLE and removing the explicit component, and the
					// selector where the API has one, means the intent resolves only to activities
					// that declare themselves browsable.
					intent.setComponent(null);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
						intent.setSelector(null);
					}
					// Clears any URI read/write grant flags carried in the parsed URI, so the
					// launched activity receives no URI permission through this intent.
					intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
				}
				// An intent: URI that nothing can handle is only logged, instead of letting
				// startActivity throw.
				if (intent != null && intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					Logger.i("Invalid Video extra  Action!");
				}
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				startActivity(intent);
			}
		} catch (Throwable e) {
			Logger.printStackTrace(e.getMessage(), e);
			throw new PokktException(e.getMessage());
		}
	}

	/**
	 * Fills the template's placeholders through ComScoreTracker.buildTrackingUrl, using the client
	 * id and three values from campaign.getComScoreInfo(), then sends it with the total duration
	 * and the video view through trackNativeView2.
	 */
	private void sendComScoreBeacon(String url, String event) {
		if (TellalinAdManager.isValidString(ComScoreTracker.getClientId())) {
			url = ComScoreTracker.buildTrackingUrl(url, ComScoreTracker.getClientId(), campaign.getComScoreInfo().b(), campaign.getComScoreInfo().a(), campaign.getComScoreInfo().c());
			ComScoreTracker.trackNativeView2(this, event, url, totalDuration, videoView);
		}
	}

	/**
	 * Adds status plus a comma unless it matches the last entry. For example, with "1,0,"
	 * appending "0" is dropped because the character before the final comma is "0", while
	 * appending "1" gives "1,0,1,". An empty log goes straight to the else branch. The check
	 * compares one character, so every status must be a single character.
	 */
	private void appendPlaybackStatus(String status) {
		if (statusLog.length() > 0 && statusLog.charAt(statusLog.length() - 1) == ',') {
			if (!status.equals(statusLog.substring(statusLog.length() - 2, statusLog.length() - 1))) {
				statusLog.append(status + ",");
			}
		} else {
			statusLog.append(status + ",");
		}

	}

	/**
	 * Must run after setupViews, because it uses the bound views. It wires the video view and
	 * starts loading the source, sets up the optional Moat tracker, sends the START beacon,
	 * records the music volume and sets the mute icon, creates the TimerHandler and adds the extra
	 * action buttons.
	 */
	private void startPlayback() {
		initVideoView();
		try {
			// Moat is probed by class name and any Throwable is caught, so playback continues when
			// the Moat library is missing at runtime.
			if (isMoatAvailable() && TellalinAdManager.isValidString(campaign.getMoatPartnerId())) {
				Logger.i("Moat Initializing with partner Id " + campaign.getMoatPartnerId());
				moatTracker = MoatFactory.create(this).createNativeVideoTracker(campaign.getMoatPartnerId());
				if (Logger.getShouldLog()) {
					Logger.d("Moat Logging Set");
					moatTracker.setDebug(true);
				}
			}
		} catch (Throwable e) {
			Logger.printStackTrace("Moat Tracker Init Failed", e);
		}
		trackEvent(PlaybackStage.START);
		// The null check means the original volume is read only once per activity, even if
		// startPlayback runs again after the start card is dismissed with back.
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volume == 0) {
				muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
			} else {
				muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
			}
		}
		// Set before control returns to the main loop; the prepared callback that starts the timer
		// arrives later, so the ticks always find a handler.
		timerHandler = new TimerHandler(this);
		setupActions();
	}

	/**
	 * Locks the orientation declared for this activity in the manifest (landscape if it can't be
	 * read), goes full screen and inflates the layout. Layout and view ids are looked up by name
	 * at runtime in the application's package. Texts are resolved in a fixed order of precedence,
	 * SdkPreferences then adConfig then a built-in default. Any failure releases the play lock and
	 * finishes.
	 */
	private void setupViews() {
		//set proper orientation
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(getPackageName(), "com.app.pokktsdk.PlayVideoCampaignActivity"),
					1);
			setRequestedOrientation(info.screenOrientation);
		} catch (Exception e) {
			Logger.i("Could not find orientation from manifest. setting to default landscape");
			// default orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		//set full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// set content view
		setContentView(getResources().getIdentifier("tellalin_video_layout", "layout", getApplicationContext().getPackageName()));
		durationText = (TextView) findViewById(getResources().getIdentifier("id_tellalin_duration_text", "id", getApplicationContext().getPackageName()));
		idleText = (TextView) findViewById(getResources().getIdentifier("id_tellalin_idle_text", "id", getApplicationContext().getPackageName()));
		skipButton = (ImageButton) findViewById(getResources().getIdentifier("id_tellalin_skip_button", "id", getApplicationContext().getPackageName()));
		skipText = (TextView) findViewById(getResources().getIdentifier("id_tellalin_skip_text", "id", getApplicationContext().getPackageName()));
		progressBar = (ProgressBar) findViewById(getResources().getIdentifier("id_tellalin_progress_bar", "id", getApplicationContext().getPackageName()));
		videoView = (VideoView) findViewById(getResources().getIdentifier("id_tellalin_videoview", "id", getApplicationContext().getPackageName()));
		incentiveText = (TextView) findViewById(getResources().getIdentifier("id_tellalin_incent_text", "id", getApplicationContext().getPackageName()));
		muteButton = (ImageButton) findViewById(getResources().getIdentifier("id_tellalin_mute_button", "id", getApplicationContext().getPackageName()));
		brandingText = (TextView) findViewById(getResources().getIdentifier("id_tellalin_branding_text", "id", getApplicationContext().getPackageName()));
		bufferProgress = (ProgressBar) findViewById(getResources().getIdentifier("id_tellalin_video_progress", "id", getApplicationContext().getPackageName()));
		actionLayout = (LinearLayout) findViewById(getResources().getIdentifier("id_tellalin_video_action", "id", getApplicationContext().getPackageName()));
		playerContainer = (RelativeLayout) findViewById(getResources().getIdentifier("id_tellalin_playerContainer", "id", getApplicationContext().getPackageName()));

		try {
			// -1: hidden, 0: as configured by the ad config, 1: shown
			switch (SdkPreferences.getInstance(this).getShowMute()) {
				case -1:
					muteButton.setVisibility(View.GONE);
					break;
				case 0:
					muteButton.setVisibility(adConfig.isAllowMute() ? View.VISIBLE : View.GONE);
					break;
				case 1:
					muteButton.setVisibility(View.VISIBLE);
					break;
			}
			skipTimerMessage = SdkPreferences.getInstance(this).getSkipConfirmTimerMessage();
			// Skip countdown text: SdkPreferences first, then adConfig, then the built-in default.
			if (TellalinAdManager.isValidString(skipTimerMessage)) {
			} else {
				skipTimerMessage = adConfig.getSkipTimerMessage();
				if (TellalinAdManager.isValidString(skipTimerMessage)) {
				} else {
					skipTimerMessage = "You can skip video in ## seconds";
				}
			}
			// updateProgress replaces "##" with the seconds left, so a message without it is
			// replaced by the default to keep the countdown visible.
			if (!skipTimerMessage.contains("##"))
				skipTimerMessage = "You can skip video in ## seconds";

			// Reward message precedence: the campaign, then SdkPreferences, then adConfig, then
			// the default suffix shown after the countdown.
			incentiveMessage = campaign.getGratificationMessage();
			if (TellalinAdManager.isValidString(incentiveMessage)) {

			} else {
				incentiveMessage = SdkPreferences.getInstance(this).getIncentMessage();
				if (TellalinAdManager.isValidString(incentiveMessage)) {

				} else {
					incentiveMessage = adConfig.getIncentiveMessage();
					if (TellalinAdManager.isValidString(incentiveMessage)) {
					} else {
						incentiveMessage = " more seconds only for your reward !";
					}
				}
			}
			// branding
			if (campaign.getNetwork().getNetworkType() == 1 && TellalinAdManager.isValidString(SdkPreferences.getInstance(this).getBranding())) {
				// Branding text is shown only for network type 1 and only when SdkPreferences
				// supplies a non-empty value.
				brandingText.setVisibility(View.VISIBLE);
				brandingText.setText(SdkPreferences.getInstance(this).getBranding());
			} else {
				brandingText.setVisibility(View.GONE);
			}
			// When streaming, the buffering spinner shows and the progress bar stays hidden until
			// onPrepared or the end of buffering reveals it.
			if (!isCaching) {
				bufferProgress.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
			}
		} catch (Throwable e) {
			Logger.printStackTrace(e);
			TellalinState.releaseTellalinPlayLock();
			PlayVideoCampaignActivity.this.finish();
		}
	}

	/**
	 * Adds one icon per extra action to actionLayout, 48 dp square on phones and 72 dp on other
	 * devices. The icon comes from the local file given by lookupToken if it exists; otherwise it
	 * is downloaded with ActionIconLoader when the token is an http URL. A click sends the
	 * action's tracker and then opens its label through openUrl.
	 */
	private void setupActions() {
		if (campaign.getVideoExtraActions().size() > 0) {
			for (final SessionData extraAction : campaign.getVideoExtraActions()) {
				// A null entry ends the whole loop, so actions listed after it are not added.
				if (extraAction == null) {
					return;
				}
				//add action buttons
				final ImageView action = new ImageView(PlayVideoCampaignActivity.this);
				try {
					String actionimage = extraAction.lookupToken(this, actionDirectory, campaign.getNetwork().getName());
					File action_image = new File(actionimage);
					if (action_image.exists()) {
						action.setImageURI(Uri.parse(actionimage));
						if (AndroidDeviceInfo.getDeviceType(this).equalsIgnoreCase("PHONE")) {
							action.setLayoutParams(new LinearLayout.LayoutParams(TellalinAdManager.dpToPixels((this), 48), TellalinAdManager.dpToPixels((this),
									48)));
						} else {
							action.setLayoutParams(new LinearLayout.LayoutParams(TellalinAdManager.dpToPixels((this), 72), TellalinAdManager.dpToPixels((this),
									72)));
						}
						actionLayout.addView(action);
						action.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									TellalinAdManager.sendExtraTracker(PlayVideoCampaignActivity.this, extraAction);
									openUrl(extraAction.getLabel());
								} catch (Exception e) {
									Logger.printStackTrace("Could not open video action", e);
								}
							}
						});
					} else {
						// A downloaded icon is sized, added and made clickable only in onSuccess;
						// on failure the first element of params is logged and nothing is added.
						if (TellalinAdManager.isValidString(extraAction.getToken()) && HttpUtils.isHttpUrl(extraAction.getToken())) {
							new ActionIconLoader(this, ((ImageView) action), new TaskCallback() {
								@Override
								public void onSuccess(Context context, TellalinConfig serializable, String[] params) {
									if (AndroidDeviceInfo.getDeviceType(PlayVideoCampaignActivity.this).equalsIgnoreCase("PHONE")) {
										action.setLayoutParams(new LinearLayout.LayoutParams(
												TellalinAdManager.dpToPixels((PlayVideoCampaignActivity.this), 48),
												TellalinAdManager.dpToPixels((PlayVideoCampaignActivity.this), 48)));
									} else {
										action.setLayoutParams(new LinearLayout.LayoutParams(
												TellalinAdManager.dpToPixels((PlayVideoCampaignActivity.this), 72),
												TellalinAdManager.dpToPixels((PlayVideoCampaignActivity.this), 72)));
									}
									actionLayout.addView(action);
									action.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											try {
												TellalinAdManager.sendExtraTracker(PlayVideoCampaignActivity.this, extraAction);
												openUrl(extraAction.getLabel());
											} catch (Exception e) {
												Logger.printStackTrace("Could not open video action", e);
											}
										}
									});
								}

								@Override
								public void onFailure(Context context, TellalinConfig serializable, String[] params) {
									Logger.e(params[0]);
								}
							}).execute(new String[]{extraAction.getToken()});
						} else {
							Logger.i("Could not find action icon");
						}

					}
				} catch (Exception e) {
					Logger.printStackTrace("Could not find action icon", e);
				}
			}
		} else {
			Logger.i("Could not find actions");
		}
	}

	/**
	 * Installs all player listeners, then sets the video source. Streaming uses the campaign URL
	 * and pauses the countdown while buffering. Cached playback uses the file path and closes the
	 * ad with a file-error event when the file is missing. Any exception sends the close callback,
	 * releases the play lock and finishes.
	 */
	private void initVideoView() {
		Logger.e("initializing video view...");
		try {
			if (videoView == null) {
				throw new Exception("Unknown !");
			}

			setupListeners();

			if (!isCaching) { // stream using video URL
				Uri videoUrl = Uri.parse(campaign.getCampaignFormUrl());
				if (videoView != null) {
					videoView.setVideoURI(videoUrl);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
							@Override
							public boolean onInfo(MediaPlayer mp, int what, int extra) {
								// On API 17 and up, info events show the spinner and stop the
								// countdown when buffering starts, then hide it and restart from
								// remainingTime when buffering ends.
								if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
									Logger.i("Buffering Started");
									if (!bufferProgress.isShown()) {
										bufferProgress.setVisibility(View.VISIBLE);
										stopTimer();
									}

								} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
									Logger.i("Buffering End");
									if (bufferProgress.isShown()) {
										bufferProgress.setVisibility(View.GONE);
									}
									progressBar.setVisibility(View.VISIBLE);
									// Restarting from remainingTime continues the countdown where
									// it stopped; for example, with 12000 ms left it runs a
									// further 12 seconds.
									startTimer(remainingTime);
								}
								return true;
							}
						});
					} else {
						// Below API 17, any update under 100 percent counts as buffering. The
						// listener is only stored here; onPrepared attaches it to the MediaPlayer
						// and onCompletion detaches it.
						bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
							@Override
							public void onBufferingUpdate(MediaPlayer mp, int percent) {
								if (percent < 100) {
									Logger.i("Buffering Started");
									if (!bufferProgress.isShown()) {
										bufferProgress.setVisibility(View.VISIBLE);
										stopTimer();
									}

								} else if (percent == 100) {
									Logger.i("Buffering End");
									if (bufferProgress.isShown()) {
										bufferProgress.setVisibility(View.GONE);
									}
									progressBar.setVisibility(View.VISIBLE);
									startTimer(remainingTime);
								}
							}
						};
					}
				}
			} else { // play from file
				String videoUrl = campaign.getVideoUrl(this, videoFilePath);
				File video = new File(videoUrl);
				if (video.exists()) {
					Uri videoFile = Uri.parse(videoUrl);
					if (videoView != null) {
						videoView.setVideoURI(videoFile);
					}
				} else {
					// A missing cached file ends the ad through onVideoClosed instead of opening
					// the player on a path that doesn't exist.
					Logger.e("Video File does not exist");
					TellalinAdManager.sendEvent(this, TellalinEvents.VIDEO_EVENT_FILE_ERROR, campaign);
					onVideoClosed(PlayVideoCampaignActivity.this, false);
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace("Video Player Initialization Failed !", e);
			TellalinCustomNetworkAdDelegate.onAdClosed(this, false, campaign.getNetwork(), adConfig);
			TellalinState.releaseTellalinPlayLock();
			PlayVideoCampaignActivity.this.finish();
		}
	}

	/**
	 * Registers the prepared, completion, error, touch, skip and mute handlers. The first prepare
	 * starts playback, completion moves on to the end card, and the error and skip paths close
	 * through onVideoClosed.
	 */
	private void setupListeners() {
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(final MediaPlayer mp) {
				Logger.e("video player is prepared, video duration is: " + videoView.getDuration());
				// Only the first prepare, while the state is still INCOMPLETE, starts the video
				// and sends the impression, start and creative-view events. Any later prepare only
				// restarts the countdown and reapplies the volume.
				if (playerState == VideoPlayerState.INCOMPLETE) { // check to avoid multiple play

					Logger.i("Start Player prepare. State " + String.valueOf(playerState));
					videoView.start();
					if (DevicePositionTracker.sharedTracker != null)
						DevicePositionTracker.sharedTracker.onData(selfActivity);
					playerState = VideoPlayerState.PLAYING;
					TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_IMPRESSION, campaign);
					TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_START, campaign);
					TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_CREATIVE_VIEW, campaign);
					try {
						if (isMoatAvailable() && TellalinAdManager.isValidString(campaign.getMoatPartnerId())) {
							Logger.i("Moat Video Player Prepared Event");
							Logger.d("Moat Tracking : " + moatTracker.trackVideoAd(campaign.getMoatAdIds(), mp, videoView));
						}
					} catch (Throwable e) {
						Logger.printStackTrace("Moat Tracker Failed", e);
					}
					if (campaign.getNielsenInfo() != null) {
						SendNielsenTagTask nielsenTagTask = new SendNielsenTagTask(PlayVideoCampaignActivity.this, TellalinState.getTellalinConfig(), null);
						nielsenTagTask.execute(new NielsenInfo[]{campaign.getNielsenInfo()});
					}
				}
				// Stops any running countdown first, so the countdown started below is the only
				// one.
				stopTimer();
				// remainingTime is zero only before the first prepare; for example, a 30000 ms
				// video sets totalDuration and remainingTime to 30000, and later prepares keep the
				// countdown already reached.
				if (remainingTime == 0) {
					totalDuration = videoView.getDuration();
					remainingTime = totalDuration;
				}
				startTimer(remainingTime);
				if (!isCaching && bufferProgress.isShown()) {
					Logger.i("Prepared. Hide Buffering Dialog.");
					bufferProgress.setVisibility(View.GONE);
				}
				if (!isCaching) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// Matches initVideoView, which builds the buffering listener only below API 17
				// (JELLY_BEAN_MR1).
				if (Build.VERSION.SDK_INT < 17) {
					mp.setOnBufferingUpdateListener(bufferingUpdateListener);
				}
				mediaPlayer = mp;
				// Applies the muted flag to this MediaPlayer, so a mute chosen earlier holds for
				// the player that was just prepared.
				if (muted) {
					mediaPlayer.setVolume(0, 0);
				} else {
					mediaPlayer.setVolume(1, 1);
				}
			}
		});

		// Marks the video COMPLETE, counts it for network type 1 unless this is the showcase app,
		// rewards the user and sends the completion events. It then shows the end card, either the
		// one prefetched by updateProgress or the campaign's card 2. Each card's close callback
		// sends the end-card close event with the card's value and then closes the ad.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playerState = VideoPlayerState.COMPLETE;
				Logger.e("video playback completed!");
				Logger.e("------------------------------");
				Logger.e("current position is: " + mp.getCurrentPosition());
				Logger.e("video duration is: " + mp.getDuration());
				Logger.e("video playback: " + videoView.isPlaying());
				Logger.e("------------------------------");

				// The buffering listener is only non-null below API 17; detaching it stops
				// buffering updates from restarting the countdown after completion.
				if (bufferingUpdateListener != null) {
					Logger.i("Stopping buffering bufferingUpdateListener");
					mp.setOnBufferingUpdateListener(null);
				}

				// stop video
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}

				// increment tellalin video played count
				if (!isShowCaseApp && campaign.getNetwork().getNetworkType() == 1) {
					// Counts a played video through SessionManager.
					SessionManager.incrementVideoCount(PlayVideoCampaignActivity.this);
				}

				// mark video watched to facilitate user gratification
				gratifyUser();

				TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_COMPLETE, campaign);
				TellalinCustomNetworkAdDelegate.onRewardedAdCompleted(PlayVideoCampaignActivity.this, campaign.getNetwork(), adConfig);

				stopTimer();
				try {
					if (isMoatAvailable() && TellalinAdManager.isValidString(campaign.getMoatPartnerId())) {
						Logger.i("Moat Video Player Completed Event");
						Map<String, String> customData = new HashMap<>();
						customData.put("type", "AdVideoComplete");
						moatTracker.dispatchEvent(customData);
					}
				} catch (Throwable e) {
					Logger.printStackTrace("Moat Completion Tracker Failed", e);
				}
				trackEvent(PlaybackStage.COMPLETE);
				if (endCard == null) // not prefetched case
					endCard = campaign.getCard(2); // card shown after the video
				// card type: 0 none, 1 image, 2 html
				switch (endCard.getType()) {
					case 0:
						Logger.e("no end card is available!");
						onVideoClosed(PlayVideoCampaignActivity.this, false);
						break;
					case 1:
						Logger.e("checking for image card to show...");
						try {
							// If the card is not available or showing it throws, the ad closes
							// straight away rather than leaving an empty screen.
							if (endCard.isAvailable()) {
								Logger.e("image card available, displaying!");
								endCardShowing = true;
								imageEndCard = new ImageEndCardView(PlayVideoCampaignActivity.this, campaign, endCard, adConfig);
								imageEndCard.show(new ResponseListener() {
									@Override
									public void onResponse(Card card) {
										endCardShowing = false;
										// Clearing the field makes the close event and
										// onVideoClosed run only once, even if the card calls back
										// again.
										if (imageEndCard != null) {
											imageEndCard.stopTimer();
											imageEndCard = null;
											TellalinAdManager.sendEventWithValue(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE,
													campaign, card.getValue());
											onVideoClosed(PlayVideoCampaignActivity.this, false);
										}
									}
								});
								// Hides the player controls so that only the card is visible.
								hideViews();
							} else {
								Logger.e("no image card is available!");
								onVideoClosed(PlayVideoCampaignActivity.this, false);
							}
						} catch (Exception e) {
							Logger.printStackTrace(e);
							onVideoClosed(PlayVideoCampaignActivity.this, false);
						}
						break;
					case 2:
						try {
							if (endCard.isAvailable()) {
								Logger.e("html card available, displaying!");
								endCardShowing = true;
								// If updateProgress already built and loaded htmlEndCard with
								// display suppressed, that instance is reused, and show receives
								// htmlPrefetched true.
								if (!htmlPrefetched) {
									htmlEndCard = new CardViewer(PlayVideoCampaignActivity.this, campaign, endCard, adConfig);
								}
								htmlEndCard.show(new ResponseListener() {
									@Override
									public void onResponse(Card card) {
										endCardShowing = false;
										if (htmlEndCard != null) {
											htmlEndCard.stopTimer();
											htmlEndCard = null;
											TellalinAdManager.sendEventWithValue(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_END_CARD_CLOSE,
													campaign, card.getValue());
											onVideoClosed(PlayVideoCampaignActivity.this, false);
										}
									}
								}, htmlPrefetched);
								hideViews();
							} else {
								Logger.e("no html card is available!");
								onVideoClosed(PlayVideoCampaignActivity.this, false);
							}
						} catch (Exception e) {
							Logger.printStackTrace(e);
							onVideoClosed(PlayVideoCampaignActivity.this, false);
						}
						break;
				}
			}
		});

		// On finger lift, waits 100 ms and, if the campaign has a click URL, opens it, pauses the
		// video as PAUSED, stops the countdown and sends the click event. Returning true consumes
		// every touch on the container.
		playerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Logger.e("tap detected during video play, checking for url to open...");
				if (event.getAction() == MotionEvent.ACTION_UP) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (TellalinAdManager.isValidString(campaign.getVideoClickUrl())) { // open click url, if any
								try {
									Logger.e("url found, opening it...");
									openUrl(campaign.getVideoClickUrl());
									videoView.pause();
									playerState = VideoPlayerState.PAUSED;
									stopTimer();
									TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_VIEW_CLICK, campaign);
								} catch (Throwable e) {
									Logger.printStackTrace(e.getMessage(), e);
								}
							}
						}
					}, 100);
				}
				// Because the state is PAUSED, onPause does not pause again; when the activity
				// returns, resumePlayer restarts from currentPosition.
				return true;
			}
		});

		// Stops playback, hides the spinner, deletes the offer in the background for network type
		// 1, sends the play-error event and closes the ad.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, final int resultCode, int extra) {
				Logger.e("Media Player Error. what : " + resultCode + " extra : " + extra);
				Logger.e("error playing video media, try again later!");

				// stop video
				if (videoView.isPlaying()) {
					videoView.stopPlayback();
				}

				if (!isCaching && bufferProgress.isShown()) {
					Logger.i("Error. Hide Buffering Dialog.");
					bufferProgress.setVisibility(View.GONE);
				}

				// delete the current video offer in the background
				if ((campaign.getNetwork()).getNetworkType() == 1) {
					TellalinAdManager.runInBackground(new Runnable() {
						@Override
						public void run() {
							TellalinAdManager.deleteVideoOffer(PlayVideoCampaignActivity.this, campaign.getOfferId(), adConfig);
						}
					});
				}
				stopTimer();
				TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_PLAY_ERROR, campaign);
				onVideoClosed(PlayVideoCampaignActivity.this, false);
				// Returning true marks the error as handled; MediaPlayer calls the completion
				// listener only when the error listener returns false, so the end-card path does
				// not run after an error.
				return true;
			}
		});

		// The listener exists only when skipping is allowed; updateProgress decides when the skip
		// button becomes visible.
		if (allowSkip) {
			skipButton.setOnClickListener(new View.OnClickListener() {
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
				@Override
				public void onClick(View v) {
					Logger.e("video skip requested! confirming...");

					// With confirmation enabled, the video is paused and a dialog asks first; its
					// texts use SdkPreferences, then adConfig, then built-in defaults. Without
					// confirmation the video stops and the ad closes at once.
					if (skipConfirmEnabled) {
						// pause the video
						stopTimer();
						videoView.pause();
						playerState = VideoPlayerState.PAUSED;
						// show the skip confirmation
						AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoCampaignActivity.this);
						String confirmMessage = SdkPreferences.getInstance(PlayVideoCampaignActivity.this).getSkipConfirmMessage();
						if (TellalinAdManager.isValidString(confirmMessage)) {

						} else {
							confirmMessage = adConfig.getSkipConfirmMessage();
							if (TellalinAdManager.isValidString(confirmMessage)) {

							} else {
								confirmMessage = "Skipping this video will earn you NO rewards. Are you sure?";
							}
						}

						builder.setMessage(confirmMessage);
						// set confirmation button
						String yes = SdkPreferences.getInstance(PlayVideoCampaignActivity.this).getSkipConfirmYesLabel();
						if (TellalinAdManager.isValidString(yes)) {

						} else {
							yes = adConfig.getSkipConfirmYesLabel();
							if (TellalinAdManager.isValidString(yes)) {

							} else {
								yes = "Yes";
							}
						}

						// set rejection button
						String no = SdkPreferences.getInstance(PlayVideoCampaignActivity.this).getSkipConfirmNoLabel();
						if (TellalinAdManager.isValidString(no)) {

						} else {
							no = adConfig.getSkipConfirmNoLabel();
							if (TellalinAdManager.isValidString(no)) {

							} else {
								no = "No";
							}
						}

						// Confirming marks the state SKIPPED before anything else. The dismiss
						// listener below also fires after this button, but resumePlayer ignores
						// SKIPPED, so the video does not restart.
						builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Logger.e("video skip confirmed!");

								// allow skip - sets player state to VideoPlayerState.SKIPPED
								playerState = VideoPlayerState.SKIPPED;
								TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_SKIP, campaign);

								gratifyUser();
								trackEvent(PlaybackStage.SKIP);
								TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(PlayVideoCampaignActivity.this, campaign.getNetwork(), adConfig);
								onVideoClosed(PlayVideoCampaignActivity.this, false);
							}
						});
						// Rejecting, cancelling or dismissing all go through resumePlayer, which
						// restarts from PAUSED at currentPosition.
						builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Logger.e("video skip rejected! resuming video...");
								resumePlayer();
							}
						});
						// in case the user dismissed the dialog by other means
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								Logger.e("video skip rejected! resuming video...");
								resumePlayer();
							}
						});
						// Dialog dismiss listeners can only be set on the builder from API 17.
						if (AndroidDeviceInfo.getApiVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialogInterface) {
									Logger.e("video skip rejected! resuming video...");
									resumePlayer();
								}
							});
						}
						// show the dialog
						Dialog dialog = builder.create();
						// A tap outside the dialog does not close it, so the user has to choose an
						// answer or press back, which cancels it.
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} else {
						playerState = VideoPlayerState.SKIPPED;
						videoView.stopPlayback();
						trackEvent(PlaybackStage.SKIP);
						TellalinCustomNetworkAdDelegate.onRewardedAdSkipped(PlayVideoCampaignActivity.this, campaign.getNetwork(), adConfig);
						onVideoClosed(PlayVideoCampaignActivity.this, false);
					}
				}
			});
		}

		// Toggles only this player's volume. The mute or unmute event is always sent, but the
		// volume, icon and flag change only once the MediaPlayer is prepared and the state is
		// PLAYING or PAUSED.
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (muted) {
						Logger.d("UnMute The Player");
						TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_UNMUTE, campaign);
						if (mediaPlayer != null && (playerState == VideoPlayerState.PLAYING || playerState == VideoPlayerState.PAUSED)) {
							mediaPlayer.setVolume(1, 1);
							muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
							muted = false;
							trackEvent(PlaybackStage.UNMUTE);
						}
					} else {
						Logger.i("Mute The Player");
						TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_MUTE, campaign);
						if (mediaPlayer != null && (playerState == VideoPlayerState.PLAYING || playerState == VideoPlayerState.PAUSED)) {
							mediaPlayer.setVolume(0, 0);
							muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
							muted = true;
							trackEvent(PlaybackStage.MUTE);
						}
					}
				} catch (Throwable e) {
					Logger.e("Mute Failed");
				}
			}
		});
	}

	/**
	 * Hides the player and every overlay control so that an end card is shown alone.
	 */
	private void hideViews() {
		playerContainer.setVisibility(View.GONE);
		muteButton.setVisibility(View.GONE);
		skipButton.setVisibility(View.GONE);
		incentiveText.setVisibility(View.GONE);
		durationText.setVisibility(View.GONE);
		idleText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		skipText.setVisibility(View.GONE);
		brandingText.setVisibility(View.GONE);
	}

	/**
	 * Restarts playback at currentPosition and restarts the countdown, but only from states other
	 * than COMPLETE, SKIPPED, INCOMPLETE and OBSCURED. INCOMPLETE is left to onPrepared, and
	 * OBSCURED is left until onWindowFocusChanged sets PLAYING. The spinner is hidden only when
	 * streaming and actually playing.
	 */
	private void resumePlayer() {
		Logger.i("Player Resume. State " + playerState);
		if (videoView != null) {

			if (playerState != VideoPlayerState.COMPLETE && playerState != VideoPlayerState.SKIPPED && playerState != VideoPlayerState.INCOMPLETE && playerState != VideoPlayerState.OBSCURED) {
				videoView.start();
				videoView.seekTo(currentPosition);
				playerState = VideoPlayerState.PLAYING;
				startTimer(remainingTime);
				trackEvent(PlaybackStage.RESUME);
			}
			if (!isCaching && videoView.isPlaying() && bufferProgress.isShown()) {
				Logger.i("Player Resume. Hide buffering progress");
				bufferProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Used by the viewability path: resumes without seeking, restarts the countdown and sends the
	 * RESUME beacon, with the same state exclusions as resumePlayer; in the COMPLETE state it
	 * closes the ad.
	 */
	private void resumeFromBackground() {
		Logger.i("Player Resume. State " + playerState);
		if (playerState != VideoPlayerState.COMPLETE && playerState != VideoPlayerState.SKIPPED && playerState != VideoPlayerState.INCOMPLETE && playerState != VideoPlayerState.OBSCURED) {
			videoView.start();
			playerState = VideoPlayerState.PLAYING;
			startTimer(remainingTime);
			trackEvent(PlaybackStage.RESUME);
		}
		if (!isCaching && videoView.isPlaying() && bufferProgress.isShown()) {
			Logger.i("Player Resume. Hide buffering progress");
			bufferProgress.setVisibility(View.GONE);
		}
		if (playerState == VideoPlayerState.COMPLETE)
			onVideoClosed(PlayVideoCampaignActivity.this, false);
	}

	/**
	 * Acts at most once per campaign and only in the COMPLETE state. For rewarded ads it sends the
	 * gratification event and the reward callback with campaign.getVc(), but only when
	 * gratification trackers exist. The campaign is marked gratified either way, so later calls
	 * from back press or close do nothing.
	 */
	private void gratifyUser() {
		Logger.i("gratifying the user...");
		try {
			if (playerState == VideoPlayerState.COMPLETE && campaign != null && !campaign.isGratified()) {
				Logger.i("video playback completed but not yet gratified! checking if incentivised...");
				if (incentivised) {
					Logger.i("video is incentivised!");
					if (TellalinAdManager.hasTrackers(TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign)) {
						TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_GRATIFICATION, campaign);
						Logger.i("finally, video vc is " + campaign.getVc() + "! notify user...");
						TellalinCustomNetworkAdDelegate.onRewardedAdGratified(this, campaign.getVc(), campaign.getNetwork(), adConfig);
					} else {
						Logger.i("Not gratifying to user as there no trackervc is :" + campaign.getVc());
					}
				} else { // not incentivised, do nothing
					Logger.i("video is not incentivised!");
				}
				campaign.setGratified(true);
			} else { // either the user has not completed the video or has already been gratified
				Logger.e("------------------------------");
				Logger.e("video playback status is: " + playerState);
				if (campaign != null) {
					Logger.e("video is gratified: " + campaign.isGratified());
				}
				Logger.e("video is incentivised and vc is: " + campaign.getVc());
				Logger.e("------------------------------");
			}
		} catch (Exception e) {
			Logger.printStackTrace(e.getMessage(), e);
		}
	}

	/**
	 * Cancels and clears the countdown but leaves remainingTime as it is, so the next
	 * startTimer(remainingTime) continues from the same point.
	 */
	private void stopTimer() {
		Logger.i("stop timer");
		if (skipTimer != null) {
			skipTimer.cancel();
			skipTimer = null;
			tickCounter = 10;
		}
	}

	/**
	 * Runs once per playing tick. For example, at 7500 ms of a 30000 ms video, progress is 25 and
	 * the countdown text shows 22. It also handles skip gating, HTML end-card prefetch and
	 * quartile events. Any exception releases the play lock and is logged.
	 */
	public void updateProgress() {
		try {
			int progress = (int) (((float) currentPosition / totalDuration) * 100.0);
			progressBar.setMax(100);
			progressBar.setProgress(progress);
			int remainingSecond = (totalDuration - currentPosition) / 1000;
			// Clamped so that a position past the duration shows 0 rather than a negative count.
			remainingSecond = (remainingSecond >= 0) ? remainingSecond : 0;
			durationText.setText(String.valueOf(remainingSecond));
			// Skip gating: with a skip time of 5 and a position of 3200 ms, the text shows (5000 -
			// 3200) / 1000 = 1 second; from 5000 ms the skip button and any reward message appear
			// instead.
			if (allowSkip && campaign.getSkip() >= 0 && currentPosition > 0 && totalDuration > 0) {
				if (currentPosition >= (campaign.getSkip() * 1000)) {
					skipText.setVisibility(View.GONE);
					skipButton.setVisibility(View.VISIBLE);
					if (incentivised) { // send gratification message
						incentiveText.setVisibility(View.VISIBLE);
						incentiveText.setText(incentiveMessage);
					}
				} else {
					skipText.setVisibility(View.VISIBLE);
					String skip = skipTimerMessage.replace("##", Integer.toString((campaign.getSkip() * 1000 - currentPosition) / 1000));
					skipText.setText(skip);
					skipButton.setVisibility(View.GONE);
				}
			}
			// Reloads card 2 on each tick until prefetch starts; this also gives onCompletion a
			// non-null endCard. Prefetch starts once for an available HTML card whose prefetch
			// percent is below 100, when progress reaches it; for example, 80 starts it at
			// progress 80.
			if (!htmlPrefetched) {
				endCard = campaign.getCard(2);
				if (2 == endCard.getType() && endCard.getPrefetchPercent() < 100 && endCard.isAvailable() && progress >= endCard.getPrefetchPercent()) {
					Logger.i("Start HTML card Pre Fetching");
					htmlPrefetched = true;
					htmlEndCard = new CardViewer(PlayVideoCampaignActivity.this, campaign, endCard, adConfig);
					htmlEndCard.setSuppressShow(true);
					htmlEndCard.loadHtml();
					TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_END_CARD_FETCH, campaign);
				}
			}
			// The else-if chain sends at most one quartile per tick, in order. For a 30000 ms
			// video: first quartile at 7500, midpoint at 15000, third quartile at 22500.
			if (quartileStep == 0 && totalDuration > 0 && currentPosition >= totalDuration * 0.25) {
				int requireTime = (int) (totalDuration * 0.25);
				Logger.d("Sending first quartile current time " + currentPosition + " needed time " + requireTime);
				quartileStep++;
				TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_FIRSTQUARTILE, campaign);
				trackEvent(PlaybackStage.FIRST_QUARTILE);
			} else if (quartileStep == 1 && totalDuration > 0 && currentPosition >= totalDuration * 0.5) {
				int requireTime = (int) (totalDuration * 0.5);
				Logger.d("Sending mid point current time " + currentPosition + " needed time " + requireTime);
				quartileStep++;
				TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_MIDPOINT, campaign);
				trackEvent(PlaybackStage.MID_POINT);
			} else if (quartileStep == 2 && totalDuration > 0 && currentPosition >= totalDuration * 0.75) {
				int requireTime = (int) (totalDuration * 0.75);
				Logger.d("Sending third quartile current time " + currentPosition + " needed time " + requireTime);
				quartileStep++;
				TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_THIRDQUARTILE, campaign);
				trackEvent(PlaybackStage.THIRD_QUARTILE);
			}
		} catch (Exception e) {
			TellalinState.releaseTellalinPlayLock();
			Logger.printStackTrace(e);
		}

	}

	/**
	 * Called through OrientationCallback by DevicePositionTracker. When the video is neither
	 * playing nor complete, viewability action "0" does nothing, "1" records "1", and "2" records
	 * "1" and also resumes playback.
	 */
	@Override
	public void onResumed() {
		Logger.d("Resumed Play Video Activity. State " + playerState);
		idleText.setVisibility(View.GONE);
		if (videoView != null && !videoView.isPlaying() && playerState != VideoPlayerState.COMPLETE) {
			if ("0".equals(campaign.getViewabilityAction())) {
				Logger.d("Started PlayBack No Recording No Action");
			} else if ("1".equals(campaign.getViewabilityAction())) {
				Logger.d("Started PlayBack Only Recording");
				appendPlaybackStatus("1");
			} else if ("2".equals(campaign.getViewabilityAction())) {
				Logger.d("Started PlayBack Recording and Tacking Action");
				appendPlaybackStatus("1");
				idleText.setVisibility(View.GONE);
				resumeFromBackground();
			}
		}
	}

	/**
	 * Counterpart of onResumed, for states other than COMPLETE, SKIPPED, PAUSED and OBSCURED:
	 * action "1" records "0", and "2" records "0", shows the idle text, pauses and marks the state
	 * PAUSED so onResumed can resume it.
	 */
	@Override
	public void onStopped() {
		idleText.setText(SdkPreferences.getInstance(this).getViewabilityText());
		if (playerState != VideoPlayerState.COMPLETE && playerState != VideoPlayerState.SKIPPED && playerState != VideoPlayerState.PAUSED && playerState != VideoPlayerState.OBSCURED) {
			if ("0".equals(campaign.getViewabilityAction())) {
				Logger.d("Stopped PlayBack No Recording No Action");
			} else if ("1".equals(campaign.getViewabilityAction())) {
				Logger.d("Stopped PlayBack Only Recording");
				appendPlaybackStatus("0");
			} else if ("2".equals(campaign.getViewabilityAction())) {
				Logger.d("Stopped PlayBack Recording and Taking Action");
				appendPlaybackStatus("0");
				idleText.setVisibility(View.VISIBLE);
				videoView.pause();
				stopTimer();
				playerState = VideoPlayerState.PAUSED;
			}
		}
	}

	/**
	 * During the video, unless back is disabled, it stops the countdown, rewards only if the state
	 * is COMPLETE and closes with skipCallbackSend true. On the end card it closes the same way.
	 * On the start card it stops the card timers and starts the video instead.
	 */
	@Override
	public void onBackPressed() {
		if (!cardShowing && !endCardShowing) {
			if (!backButtonDisabled) {
				stopTimer();
				gratifyUser();
				onVideoClosed(PlayVideoCampaignActivity.this, true);
			} else {
				Logger.d("Back button is disabled ... no action taken !!");
			}
		} else {
			if (endCardShowing) {
				super.onBackPressed();
				onVideoClosed(PlayVideoCampaignActivity.this, true);
			} else { // user pressed back on the start card, go on to the video
				if (htmlEndCard != null)
					htmlEndCard.stopTimer();
				if (imageEndCard != null)
					imageEndCard.stopTimer();
				cardShowing = false;
				if (TellalinAdManager.isValidString(campaign.getCampaignFormUrl())) { // show the video offer
					setupViews();
					startPlayback();
				} else {
					Logger.e("video ad is not available!");
					TellalinState.releaseTellalinPlayLock();
					PlayVideoCampaignActivity.this.finish();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the intent extras and the skip, back and confirmation rules, then shows the start card
	 * or starts playback. The orientation listener is enabled first, and requestWindowFeature runs
	 * before any content view is set, which Android requires. Any exception releases the play lock
	 * and finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selfActivity = this;
		orientationListener = new OrientationListener(this);
		orientationListener.enable();
		Logger.e("creating PlayVideoCampaignActivity...");

		// remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// get the ad campaign
		try {
			adConfig = (AdConfig) getIntent().getSerializableExtra("adConfig");
			incentivised = adConfig.isRewarded();
			isCaching = getIntent().getBooleanExtra("isCaching", false);
			isShowCaseApp = getIntent().getBooleanExtra("isShowCaseApp", false);
			campaign = (AdCampaign) getIntent().getSerializableExtra("videoCampaign");

			videoFilePath = FileUtils.getVideoFolderPath(TellalinState.getTellalinConfig().getApplicationId());
			actionDirectory = FileUtils.getImagePath(TellalinState.getTellalinConfig().getApplicationId());

			// initialize the player states
			playerState = VideoPlayerState.INCOMPLETE;

			// initialize video skip capability
			allowSkip = adConfig.isShouldAllowSkip();

			Logger.e("videoUrl: " + campaign.getVideoUrl(this, videoFilePath));
			Logger.d("video skip time is: " + campaign.getSkip());
			// Skip time example: a campaign skip of 0 with a default of 5 becomes 5 seconds; a
			// campaign skip of -1 becomes 0 with skipping disabled, whatever adConfig says.
			if (campaign.getSkip() == 0 && adConfig.getDefaultSkipTime() > 0) {
				campaign.setSkip(adConfig.getDefaultSkipTime());
				Logger.d("video skip time is set to default skip time: " + campaign.getSkip());
			} else if (campaign.getSkip() == -1) {
				// override global setting if it is actually set to no video skip
				campaign.setSkip(0);
				allowSkip = false;
			}
			// check for back button behaviour
			switch (SdkPreferences.getInstance(this).getBackDisableFlag()) {
				// Same convention as the mute preference: -1 forces the setting on (back
				// disabled), 0 defers to adConfig, and 1 forces it off.
				case -1:
					backButtonDisabled = true;
					break;
				case 0:
					backButtonDisabled = adConfig.isBackButtonDisabled();
					break;
				case 1:
					backButtonDisabled = false;
			}
			// check for skip confirmation
			switch (SdkPreferences.getInstance(this).getSkipConfirmShowDialog()) {
				case -1:
					skipConfirmEnabled = false;
					break;
				case 0:
					skipConfirmEnabled = adConfig.getShouldSkipConfirm();
					break;
				case 1:
					skipConfirmEnabled = true;
			}
			// set Audio observer to detect Volume change
			volumeObserver = new VolumeObserver(new Handler());
			// show the start card if available
			Card startCard = campaign.getCard(1);

			// Start card type 0 means no card, so the video plays at once; types 1 and 2 show an
			// image or HTML card whose close callback starts the video, or finishes when there is
			// no video URL.
			switch (startCard.getType()) {
				case 0:
					cardShowing = false;
					if (TellalinAdManager.isValidString(campaign.getCampaignFormUrl())) { // play the video
						TellalinCustomNetworkAdDelegate.onAdDisplayed(this, campaign.getNetwork(), adConfig);
						setupViews();
						startPlayback();
					} else { // no valid video url - close the ad offer
						Logger.e("video ad is not available!");
						TellalinState.releaseTellalinPlayLock();
						PlayVideoCampaignActivity.this.finish();
					}
					break;
				case 1:
					Logger.e("start card image available, displaying!");
					imageEndCard = new ImageEndCardView(PlayVideoCampaignActivity.this, campaign, startCard, adConfig);
					imageEndCard.show(new ResponseListener() {
						@Override
						public void onResponse(Card card) {
							cardShowing = false;
							if (imageEndCard != null) {
								imageEndCard.stopTimer();
								imageEndCard = null;
								TellalinAdManager.sendEventWithValue(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE,
										campaign, card.getValue());
								if (TellalinAdManager.isValidString(campaign.getCampaignFormUrl())) { // play the video
									setupViews();
									startPlayback();
								} else { // no valid video url - close the ad offer
									Logger.e("video ad is not available!");
									TellalinState.releaseTellalinPlayLock();
									TellalinCustomNetworkAdDelegate.onAdClosed(PlayVideoCampaignActivity.this, false, campaign.getNetwork(), adConfig);
									PlayVideoCampaignActivity.this.finish();
								}
							}
						}
					});
					// Set after show so that a back press while the card is up follows the
					// start-card branch of onBackPressed.
					cardShowing = true;
					TellalinCustomNetworkAdDelegate.onAdDisplayed(this, campaign.getNetwork(), adConfig);
					break;
				case 2:
					htmlEndCard = new CardViewer(PlayVideoCampaignActivity.this, campaign, startCard, adConfig);
					htmlEndCard.show(new ResponseListener() {
						@Override
						public void onResponse(Card card) {
							cardShowing = false;
							if (htmlEndCard != null) {
								htmlEndCard.stopTimer();
								htmlEndCard = null;
								TellalinAdManager.sendEventWithValue(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_START_CARD_CLOSE, campaign,
										card.getValue());
								if (TellalinAdManager.isValidString(campaign.getCampaignFormUrl())) { // play the video
									setupViews();
									startPlayback();
								} else { // no valid video url - close the ad offer
									Logger.e("video ad is not available!");
									TellalinCustomNetworkAdDelegate.onAdClosed(PlayVideoCampaignActivity.this, false, campaign.getNetwork(), adConfig);
									TellalinState.releaseTellalinPlayLock();
									PlayVideoCampaignActivity.this.finish();
								}
							}
						}
					}, htmlPrefetched);
					cardShowing = true;
					TellalinCustomNetworkAdDelegate.onAdDisplayed(this, campaign.getNetwork(), adConfig);
					break;
			}
		} catch (Exception e) {
			Logger.printStackTrace(e);
			TellalinState.releaseTellalinPlayLock();
			PlayVideoCampaignActivity.this.finish();
		}
	}

	/**
	 * Tells DevicePositionTracker that tracking is done, stops orientation events and releases the
	 * play lock on every destroy.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (DevicePositionTracker.sharedTracker != null)
			DevicePositionTracker.sharedTracker.onDone();
		orientationListener.disable();
		TellalinState.releaseTellalinPlayLock();
	}

	/**
	 * Stops listening for volume changes and pauses only a video that is actually running, which
	 * here means PLAYING, then sends the PAUSE beacon.
	 */
	@Override
	protected void onPause() {
		Logger.i("Paused Play Video Activity. State " + playerState);
		super.onPause();
		getContentResolver().unregisterContentObserver(volumeObserver);
		if (playerState != VideoPlayerState.COMPLETE && playerState != VideoPlayerState.SKIPPED && playerState != VideoPlayerState.PAUSED && playerState != VideoPlayerState.OBSCURED && playerState != VideoPlayerState.INCOMPLETE) {
			videoView.pause();
			playerState = VideoPlayerState.PAUSED;
			stopTimer();
			trackEvent(PlaybackStage.PAUSE);
		}
	}

	/**
	 * Watches all of Settings.System, descendants included, so volume changes reach VolumeObserver
	 * while the activity is in the foreground; it then tries to resume the video.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
				volumeObserver);

		Logger.i("Resumed Play Video Activity. State " + playerState);
		resumePlayer();
	}

	@Override
	protected void onStop() {
		Logger.i("Stopped Play Video Activity.State " + playerState);

		super.onStop();
	}

	/**
	 * During the video, losing focus marks the state OBSCURED, pauses, stops the countdown and
	 * sends the pause event. Regaining focus sets PLAYING before resumePlayer, because
	 * resumePlayer ignores OBSCURED. While a card is shown, the card's own timer is paused and
	 * resumed instead, and only restarted if time is left.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Logger.d("View Foreground " + hasFocus);
		if (!cardShowing && !endCardShowing) { // case for video play
			if (playerState != VideoPlayerState.INCOMPLETE && playerState != VideoPlayerState.COMPLETE) {
				if (!hasFocus) { // view is in background
					playerState = VideoPlayerState.OBSCURED;
					videoView.pause();
					stopTimer();
					TellalinAdManager.sendEvent(PlayVideoCampaignActivity.this, TellalinEvents.VIDEO_EVENT_PAUSE, campaign);
				} else { // view is in foreground
					playerState = VideoPlayerState.PLAYING;
					resumePlayer();
				}
			}
		} else {
			if (!hasFocus) { // view is in background
				if (htmlEndCard != null) {
					htmlEndCard.stopTimer();
				}
				if (imageEndCard != null) {
					imageEndCard.stopTimer();
				}
			} else { // view is in foreground
				if (htmlEndCard != null && htmlEndCard.timeLeft > 0) {
					htmlEndCard.startTimer();
				}
				if (imageEndCard != null && imageEndCard.timeLeft > 0) {
					imageEndCard.startTimer();
				}
			}
		}
	}

	/**
	 * Reports whether both Moat classes can be loaded, so the Moat calls run only when the library
	 * is on the classpath.
	 */
	private boolean isMoatAvailable() {
		boolean available = false;
		try {
			Class.forName("com.moat.analytics.mobile.MoatFactory");
			Class.forName("com.moat.analytics.mobile.NativeVideoTracker");
			available = true;
		} catch (Throwable e) {
			Logger.e("MOAT SDK Not Available !");
		}
		return available;
	}

	/**
	 * Created on the main thread in startPlayback, so updateProgress runs where views may be
	 * touched. The weak reference stops queued tick messages from keeping a finished activity
	 * alive; messages that arrive after it has been collected are dropped.
	 */
	private static class TimerHandler extends Handler {
		private final WeakReference<PlayVideoCampaignActivity> activityRef;

		public TimerHandler(PlayVideoCampaignActivity activity) {
			activityRef = new WeakReference<PlayVideoCampaignActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayVideoCampaignActivity activity = activityRef.get();
			if (activity != null)
				activity.updateProgress();
		}
	}

	private class VolumeObserver extends ContentObserver {

		public VolumeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		/**
		 * Rereads the music-stream volume on every settings change: above 0 unmutes the player and
		 * its icon, 0 mutes them. Exceptions are only logged.
		 */
		@Override
		public void onChange(boolean selfChange) {
			try {
				super.onChange(selfChange);
				Logger.i("Audio Change called " + selfChange);
				volume = audioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				Logger.i("Audio Current value " + volume);
				if (volume > 0) {
					Logger.d("UnMute The Player");
					muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
					muted = false;
					mediaPlayer.setVolume(1, 1);
				} else if (volume == 0) {
					Logger.i("Mute The Player");
					muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
					muted = true;
					mediaPlayer.setVolume(0, 0);

				}
			} catch (Exception e) {
				Logger.printStackTrace("Setting observer failed", e);
			}
		}
	}

	/**
	 * Forwards the display rotation to DevicePositionTracker, but only when the rotation differs
	 * from the last one forwarded and the video view is on screen.
	 */
	private class OrientationListener extends OrientationEventListener {
		/**
		 * Starts at -1, which no display rotation value matches, so the first rotation seen while
		 * the video is shown is always forwarded.
		 */
		int lastRotation = -1;

		public OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int i) {
			if (i != OrientationEventListener.ORIENTATION_UNKNOWN) {
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int rotation = wm.getDefaultDisplay().getRotation();
				Logger.e("DevicePosition " + rotation);
				if (rotation != lastRotation) {
					if (videoView != null && videoView.isShown()) {
						lastRotation = rotation;
						// check for device position
						if (DevicePositionTracker.sharedTracker != null)
							DevicePositionTracker.sharedTracker.onProgress(rotation);
					}
				}
			}
		}
	}

}
