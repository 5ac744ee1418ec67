/*
 * Keeps the SDK's local database tables for cached offers, push notifications and transactions in
 * step with what the SDK has downloaded or received, and removes an offer's old media files when
 * its URL changes. Every method opens its own DatabaseManager, works through it and closes it in a
 * finally block, so no connection is shared between calls. Offer rows are looked up by offer_id
 * when saved and by url when marked used, and use_date is rewritten with the current time on each
 * save or use. The save methods turn database failures into PokktException, while the update and
 * lookup methods only log them.
 */
package com.app.pokktsdk.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.PushNotification;
import com.app.pokktsdk.model.SdkPreferences;

import java.io.File;

public class CachedOfferIds {

	/**
	 * Inserts or updates the tbl_offer row for offerId: an existing row gets use_date, url,
	 * expiry_days and either video_file_name or image_file_name (chosen by downloadType)
	 * rewritten, and a missing row is created through insertOffer. The result is whatever
	 * dbManager.update or insertOffer returns.
	 */
	public static long saveOffer(Context mContext, String offerId,
			String expDate, String campaignUrl, String fileName,
			DownloadType downloadType) throws PokktException {
		long returnUpdateValue;
		DatabaseManager dbManager = new DatabaseManager(mContext);
		Cursor c = null;
		try {
			dbManager.open();
			c = dbManager.query("tbl_offer", 1, "offer_id=?",
					new String[] { offerId }, null, null, null);
			if (c != null && c.getCount() > 0) {
				Logger.e("Offers count: " + c.getCount());
				c.moveToFirst();
				// The stored url is compared without regard to case; only when it differs are both
				// the recorded video and image files deleted, so saving again with the same URL
				// keeps the files on disk. A null campaignUrl throws here and ends up as
				// ERROR_OFFER_TABLE_UPDATE.
				if (!campaignUrl.equalsIgnoreCase(c.getString(c
						.getColumnIndex("url")))) {
					String currentVideoFilePath = c.getString(c
							.getColumnIndex("video_file_name"));
					String imageVideoFilePath = c.getString(c
							.getColumnIndex("image_file_name"));
					if (TellalinAdManager.isValidString(currentVideoFilePath)) {
						FileUtils.deleteRecursively(new File(
								currentVideoFilePath));
						Logger.e("Deleted file: " + currentVideoFilePath
								+ "for offer id: " + offerId);
					}
					if (TellalinAdManager.isValidString(imageVideoFilePath)) {
						FileUtils
								.deleteRecursively(new File(imageVideoFilePath));
						Logger.e("Deleted file: " + imageVideoFilePath);
					}
				}

				// Only the file column that matches downloadType is overwritten; the other file
				// column keeps its stored value.
				if (downloadType == DownloadType.VIDEO_DOWNLOAD) {
					returnUpdateValue = dbManager
							.update("tbl_offer",
									new String[] { "use_date",
											"video_file_name", "url",
											"expiry_days" },
									new String[] {
											Long.toString(System
													.currentTimeMillis()),
											fileName, campaignUrl, expDate },
									"offer_id=?", new String[] { offerId });
				} else {
					returnUpdateValue = dbManager
							.update("tbl_offer",
									new String[] { "use_date",
											"image_file_name", "url",
											"expiry_days" },
									new String[] {
											Long.toString(System
													.currentTimeMillis()),
											fileName, campaignUrl, expDate },
									"offer_id=?", new String[] { offerId });
				}
			} else {
				// A new row takes fileName in exactly one of the two file slots and null in the
				// other, chosen by downloadType.
				if (downloadType == DownloadType.VIDEO_DOWNLOAD) {
					returnUpdateValue = insertOffer(mContext, offerId, expDate,
							campaignUrl, fileName, null);
				} else {
					returnUpdateValue = insertOffer(mContext, offerId, expDate,
							campaignUrl, null, fileName);
				}
			}
		} catch (SQLException sqle) {
			Logger.printStackTrace(sqle);
			// SQLException is reported as a database-open error; any other failure, including a
			// null offer or URL, is reported as an offer table update error.
			throw new PokktException(
					ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(
					ErrorCode.ERROR_OFFER_TABLE_UPDATE.getErrorDescription());
		} finally {
			// Cursor and manager are closed on every path, including after an exception is thrown.
			if (c != null) {
				c.close();
			}
			dbManager.close();
		}
		return returnUpdateValue;
	}

	/**
	 * Writes a new tbl_offer row from positional values: offerId, current time in milliseconds as
	 * use_date, expDate, campaignUrl, video file name, image file name. The order must match the
	 * column order that DatabaseManager.insert uses for table selector 1.
	 */
	private static long insertOffer(Context mContext, String offerId,
			String expDate, String campaignUrl, String videoFileName,
			String imageFileName) throws PokktException {
		DatabaseManager dbManager = new DatabaseManager(mContext);
		long retVal;
		try {
			dbManager.open();
			String[] values = new String[] { offerId,
					Long.toString(System.currentTimeMillis()), expDate,
					campaignUrl, videoFileName, imageFileName };
			for (int i = 0; i < values.length; i++) {
				Logger.e("add To Offer Table : values[" + i + "] : "
						+ values[i]);
			}
			retVal = dbManager.insert("tbl_offer", 1, values);
		} catch (SQLException sqle) {
			Logger.printStackTrace(sqle);
			throw new PokktException(
					ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(
					ErrorCode.ERROR_OFFER_TABLE_INSERT.getErrorDescription());
		} finally {
			dbManager.close();
		}
		return retVal;
	}

	/**
	 * Returns every offer_id in tbl_offer joined by commas. On no rows or any error it returns an
	 * empty builder, since failures are only logged.
	 */
	public static StringBuilder getOfferIds(Context mContext) {
		StringBuilder ids = new StringBuilder();
		Cursor c = null;
		DatabaseManager dbManager = new DatabaseManager(mContext);
		try {
			dbManager.open();
			c = dbManager.querySingle("tbl_offer", 1, null, "use_date");
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {
					ids.append(c.getString(c.getColumnIndex("offer_id")));
					ids.append(",");
				} while (c.moveToNext());
				// Drops the trailing comma left by the loop, so rows "a" and "b" give "a,b".
				ids.deleteCharAt(ids.length() - 1);
			}
		} catch (SQLException sqle) {
			Logger.printStackTrace(sqle);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (c != null) {
				c.close();
			}

			dbManager.close();
		}
		return ids;
	}

	/**
	 * Sets expiry_days on every tbl_offer row (no where clause) to the video cache TTL from
	 * SdkPreferences, but only when the campaign's network type equals 1. All failures, including
	 * a missing campaign, are logged and swallowed.
	 */
	public static void updateExpiryDays(Context mContext, AdConfig adConfig) {
		try {
			AdCampaign adCampaign = TellalinState.getAdCampaign(adConfig);
			if (adCampaign.getNetwork().getNetworkType() == 1) {

				DatabaseManager dbManager = new DatabaseManager(mContext);
				try {
					dbManager.open();
					String[] columns = new String[] { "expiry_days" };
					String expiryDays = Integer.toString(SdkPreferences
							.getInstance(mContext).getVideoCacheTtl());
					String[] values = new String[] { expiryDays };
					dbManager.update("tbl_offer", columns, values, null, null);
				} catch (Exception e) {
					Logger.printStackTrace("failed to update offer table", e);
				} finally {
					dbManager.close();
				}
			}
		} catch (Exception e) {
			Logger.printStackTrace("failed to update offer table", e);
		}
	}

	/**
	 * Refreshes use_date to now for the offer rows whose url equals the campaign form URL after
	 * trimming. Errors, including a null campaign or URL, are only logged.
	 */
	public static void markOfferUsed(Context mContext, AdCampaign adCampaign) {
		DatabaseManager dbManager = new DatabaseManager(mContext);
		try {
			dbManager.open();
			String[] columns = new String[] { "use_date" };

			String[] values = new String[] { Long.toString(System
					.currentTimeMillis()) };
			dbManager.update("tbl_offer", columns, values, "url=?",
					new String[] { adCampaign.getCampaignFormUrl().trim() });
		} catch (Exception e) {
			Logger.printStackTrace("failed to update offer table", e);
		} finally {
			dbManager.close();
		}
	}

	/**
	 * Inserts or updates the tbl_notification row keyed by notification_id, writing all fourteen
	 * fields. The same values array serves both paths, so for an insert its order must match the
	 * table's columns.
	 */
	public static void saveNotification(Context mContext,
			PushNotification notification) throws PokktException {
		DatabaseManager dbManager = new DatabaseManager(mContext);
		String[] values;
		Cursor c = null;
		try {
			dbManager.open();
			values = new String[] { notification.getNotificationId(),
					notification.getAppId(), notification.getHeader(),
					notification.getBody(), notification.getImageUrl(),
					notification.getImageLocalPath(), notification.getUuid(),
					notification.getTimestamp(), notification.getUpdateTime(),
					notification.getRepeatBy(), notification.getFrequency(),
					notification.getDates(), notification.getHour(),
					notification.getDays() };
			for (int i = 0; i < values.length; i++) {
				Logger.i("add To Notification Table : values[" + i + "] : "
						+ values[i]);
			}
			c = dbManager.query("tbl_notification", 2, "notification_id=?",
					new String[] { notification.getNotificationId() }, null,
					null, null);
			if (c != null && c.getCount() > 0) {
				Logger.i("Updating Transaction Table All values for "
						+ notification.getNotificationId());
				// Column names line up one-to-one with the values array built above; reordering
				// either one shifts data into the wrong columns.
				String[] params = new String[] { "notification_id", "app_id",
						"header", "body", "image_url", "image_local_path",
						"uuid", "timestamp", "update_time", "repeat_by",
						"frequency", "dates", "hour", "days" };
				dbManager.update("tbl_notification", params, values,
						"notification_id=?",
						new String[] { notification.getNotificationId() });
			} else {
				dbManager.insert("tbl_notification", 2, values);
			}
		} catch (SQLException sqle) {
			Logger.printStackTrace(sqle);
			throw new PokktException(
					ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(
					ErrorCode.ERROR_NOTIFICATION_TABLE_INSERT
							.getErrorDescription());
		} finally {
			if (c != null)
				c.close();
			dbManager.close();
		}
	}

	/**
	 * The in-memory notification gets the new path before the database write, so it keeps that
	 * path even when the update fails, which is only logged.
	 */
	public static void updateNotificationImagePath(Context mContext,
			PushNotification notification, String imagePath) {
		DatabaseManager dbManager = new DatabaseManager(mContext);
		try {
			notification.setImageLocalPath(imagePath);
			dbManager.open();
			String columns[] = new String[] { "image_local_path" };
			String values[] = new String[] { imagePath };
			dbManager.update("tbl_notification", columns, values,
					"notification_id=?",
					new String[] { notification.getNotificationId() });
		} catch (SQLException sqle) {
			Logger.printStackTrace(sqle);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			dbManager.close();
		}
	}

	/**
	 * Records a transaction keyed by t_id unless a row with that t_id already exists, in which
	 * case nothing is written. The inserted values are t_id, points, the install category code,
	 * install type, package and callSchedule, in that order.
	 */
	public static void saveTransaction(Context mContext,
			SdkPreferences notification, String callSchedule)
			throws PokktException {
		DatabaseManager dbManager = new DatabaseManager(mContext);
		Cursor c = null;
		try {
			dbManager.open();
			c = dbManager.query("tbl_transaction", 0, "t_id=?",
					new String[] { notification.getTId() }, null, null, null);
			// A duplicate t_id is only logged, never inserted a second time.
			if (c != null && c.getCount() > 0) {
				Logger.e("alert fetch returned no count!!");
			} else {
				String appInstallNum = "2"; // Default Option
				if (notification.isAppInstall()) { // If it's App Install 0
					appInstallNum = "0";
				} else if (notification.isWebDirect()) { // If it's Web Direct 1
					appInstallNum = "1";
				} // else it's Others 2

				String[] values = new String[] { notification.getTId(),
						notification.getPoints(), appInstallNum,
						notification.getAppInstallType(),
						notification.getPackageInstall(), callSchedule };

				for (int i = 0; i < values.length; i++) {
					Logger.e("addToQue : values[" + i + "] : " + values[i]);
				}
				dbManager.insert("tbl_transaction", 0, values);
				Logger.e("addToQue : createAlert called");
			}
		} catch (SQLException sqle) {
			Logger.printStackTrace(sqle);
			throw new PokktException(
					ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
			throw new PokktException(
					ErrorCode.ERROR_TRANSACTION_TABLE_INSERT.getErrorDescription());
		} finally {
			if (c != null) {
				c.close();
			}
			dbManager.close();
		}
	}

}
