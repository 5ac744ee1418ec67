/*
 * Shows a card image full-screen on top of the activity's content and keeps a countdown for the
 * card's duration. show builds the ImageView, takes the image from the cache file if it exists or
 * else loads it asynchronously, adds the view, and sends the start or end card view event. A tap
 * sends the click event and opens the click-through URL. close stops the timer, removes the view
 * and hands the card to the listener.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.pokktsdk.callback.ResponseListener;
import com.app.pokktsdk.enums.TellalinEvents;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.Card;
import com.app.pokktsdk.task.ActionIconLoader;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;

import java.io.File;

/**
 * Shows an image card over the player, as CardViewer shows an html one: the image cached by
 * TellalinAdManager.cacheCard, or else the image loaded from its URL. A tap opens the card's
 * click-through URL. When the card's duration has run out, the card goes and the listener gets it.
 */
public class ImageEndCardView {
	private CountDownTimer cardTimer;
	/**
	 * Milliseconds left on the card, updated on every 100 ms tick. Because of this, stopTimer
	 * followed by startTimer resumes from the remaining time. For example, a 5 s card stopped at
	 * 3200 counts down 3200 ms on restart.
	 */
	public long timeLeft = 0;
	private final Activity activity;
	private final AdCampaign campaign;
	private final Card card;
	private ResponseListener listener;
	private ImageView imageView;

	public ImageEndCardView(Activity activity, AdCampaign campaign, Card card, AdConfig config) {
		this.activity = activity;
		this.campaign = campaign;
		this.card = card;
	}

	public void show(ResponseListener listener) {
		Logger.i("Image card URL is :" + card.getUrl());
		this.listener = listener;
		// Card type 1 is the start card; any other value sends the end card events.
		boolean startCard = 1 == card.getCardType();
		try {
			imageView = new ImageView(activity);
			imageView.setBackgroundColor(Color.BLACK);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The cache path is built from the card URL, the image folder of the current
			// application id, and the campaign's network name.
			String cachedPath = FileUtils.getDownloadFilePath(activity, card.getUrl(),
					FileUtils.getImagePath(TellalinState.getTellalinConfig().getApplicationId()), false, campaign.getNetwork().getName());
			if (new File(cachedPath).exists()) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(cachedPath));
			} else {
				// Without a cached file, the image is fetched from the card URL in the background
				// into the same view.
				new ActionIconLoader(activity, imageView, null).execute(card.getUrl());
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openClickThrough();
				}
			});
			activity.addContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			TellalinAdManager.sendEventWithValue(activity, startCard ? TellalinEvents.VIDEO_EVENT_START_CARD_VIEW
					: TellalinEvents.VIDEO_EVENT_END_CARD_VIEW, campaign, card.getCardType());
			// With a duration of 0 or less, no timer starts and nothing here removes the card over
			// time.
			if (card.getDuration() > 0) {
				// Converts seconds to milliseconds; a duration of 5 gives 5000.
				timeLeft = card.getDuration() * 1000;
				startTimer();
			}
		} catch (Exception ex) {
			// Any failure while building or adding the view still goes through close, so the
			// listener always gets the card back.
			Logger.printStackTrace(ex.getMessage(), ex);
			close();
		}
	}

	private void openClickThrough() {
		// The click event is sent even when the card has no click-through URL.
		TellalinAdManager.sendEventWithValue(activity, 1 == card.getCardType() ? TellalinEvents.VIDEO_EVENT_START_CARD_CLICK
				: TellalinEvents.VIDEO_EVENT_END_CARD_CLICK, campaign, card.getCardType());
		if (TellalinAdManager.isValidString(card.getClickThroughUrl())) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(card.getClickThroughUrl()));
				// NEW_TASK lets the browser or other handler start in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			} catch (Exception ex) {
				// If no activity can open the URL, the failure is only logged and the card stays
				// on screen.
				Logger.printStackTrace("Could not open card url", ex);
			}
		}
	}

	/**
	 * Removes the card and hands it to the listener, once.
	 */
	private void close() {
		stopTimer();
		// The parent check covers a failure that happens before addContentView, when the view has
		// no parent yet.
		if (imageView != null && imageView.getParent() instanceof ViewGroup) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		imageView = null;
		if (listener != null) {
			ResponseListener done = listener;
			// The listener is cleared before it is called, so a close reached again from the
			// callback or the timer does nothing more.
			listener = null;
			done.onResponse(card);
		}
	}

	public void startTimer() {
		Logger.i("Card start timer at " + timeLeft);
		// A running timer is kept, so calling this twice does not start two countdowns.
		if (cardTimer == null) {
			cardTimer = new CountDownTimer(timeLeft, 100) {
				public void onFinish() {
					Logger.i("Card Timer Finished");
					// Cleared so that a later startTimer can build a new countdown.
					cardTimer = null;
					timeLeft = 0;
					close();
				}

				public void onTick(long millisUntilFinished) {
					timeLeft = millisUntilFinished;
				}
			};
			cardTimer.start();
		}
	}

	public void stopTimer() {
		if (cardTimer != null) {
			cardTimer.cancel();
			cardTimer = null;
		}
	}
}
