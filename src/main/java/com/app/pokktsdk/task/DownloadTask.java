/*
 * Downloads one remote file for an ad request, which may be a video, an image, an MRAID picture or
 * a notification image, and returns a TaskResult for the task callback. onPrepare may take a
 * partial wake lock, and runTask releases it on every exit path. runTask streams the body into a
 * part file in a temporary folder and copies it to the final folder only after the whole read
 * succeeds. On failure or cancel it removes the part file and, for videos, the cached offer or
 * video file.
 */
package com.app.pokktsdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.AdCampaign;
import com.app.pokktsdk.model.DownloadRequest;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends BackgroundTask<DownloadRequest> {
    /**
     * Stays null when the WAKE_LOCK permission is missing, so every release below checks for null
     * first.
     */
    private PowerManager.WakeLock wakeLock;

    public DownloadTask(Context context, TellalinConfig config, TaskCallback callback) {
        super(context, config, callback);
    }

    @Override
    protected TaskResult runTask(DownloadRequest... params) {
        DownloadRequest request = params[0];
        AdCampaign mAdCampaign = request.getCampaign();

        // Stays "HOUSEAD" when there is no campaign or when its network type is 1. A non-house
        // name therefore always means mAdCampaign is non-null, which the failure path below
        // depends on.
        String networkName = "HOUSEAD";
        if (mAdCampaign != null) {
            if (mAdCampaign.getNetwork().getNetworkType() != 1)
                networkName = mAdCampaign.getNetwork().getName();
        }

        // A video already in the cache is not downloaded again. The task reports success with a
        // duration of "0.0". The lock is released here because this return comes before the try
        // whose finally block releases it otherwise.
        if (request.getDownloadType() == DownloadType.VIDEO_DOWNLOAD
                && TellalinAdManager.isVideoCached(context, mAdCampaign)) {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                    new String[]{Double.toString(0)});
        }

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String result = null;
        String rootFolderPath = "";
        String downloadFilePath = "";
        String filePartPath = "";
        double downloadStartingTime = 0;
        try {
            String folderPath = "";

            // Each type picks a final folder (rootFolderPath) and a temporary folder for the part
            // file. Any other type leaves both empty.
            switch (request.getDownloadType()) {
                case VIDEO_DOWNLOAD:
                    rootFolderPath = FileUtils.getVideoFolderPath(config.getApplicationId());
                    folderPath = FileUtils.getVideoTempPath(config.getApplicationId());
                    break;
                case IMAGE_DOWNLOAD:
                    rootFolderPath = FileUtils.getImagePath(config.getApplicationId());
                    folderPath = FileUtils.getImageTempPath(config.getApplicationId());
                    break;
                case MRAID_IMAGE_DOWNLOAD:
                    rootFolderPath = FileUtils.getPicturesPath(request.getUrl());
                    folderPath = FileUtils.getImageTempPath(config.getApplicationId());
                    break;
                case NOTIFICATION_IMAGE_DOWNLOAD:
                    rootFolderPath = FileUtils.getNativeImagePath(config.getApplicationId());
                    folderPath = FileUtils.getNativeImageTempPath(config.getApplicationId());
                    break;
                default:
                    break;
            }

            final URL url = new URL(request.getUrl());

            connection = (HttpURLConnection) url.openConnection();

            // The same preference value is used for both the connect timeout and the read timeout.
            connection.setReadTimeout(SdkPreferences.getInstance(context).getHttpTimeout());
            connection.setConnectTimeout(SdkPreferences.getInstance(context).getHttpTimeout());

            downloadStartingTime = System.currentTimeMillis();
            Logger.e("downloading startTime :: " + downloadStartingTime);

            connection.connect();

            // This return sits inside the try, so the finally block still closes the connection
            // and releases the wake lock. No part file exists yet, so there is nothing to delete.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                result = "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
                Logger.e(result);

                return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{result});
            }
            // This is -1 when the server sends no length. The progress calculation below is
            // skipped in that case.
            int fileLength = connection.getContentLength();

            input = connection.getInputStream();

            // For MRAID pictures, getPicturesPath already returned a full file path, so it is used
            // as the destination as it stands.
            if (request.getDownloadType() == DownloadType.MRAID_IMAGE_DOWNLOAD) {
                downloadFilePath = rootFolderPath;
            } else {
                downloadFilePath = FileUtils.getDownloadFilePath(context,
                        request.getUrl(), rootFolderPath, true, networkName);
            }

            filePartPath = FileUtils.getDownloadFilePath(context,
                    request.getUrl(), folderPath, true, networkName);

            File tempFilePartFile = new File(filePartPath);
            // A part file left over from an earlier attempt is removed first, so that old bytes
            // never mix with the new download.
            if (tempFilePartFile.exists()) {
                boolean isDeleted = tempFilePartFile.delete();
                if (!isDeleted) {
                    Logger.e("With downloadType "
                            + request.getDownloadType().getDescription() + " could not delete existing part file.");
                }
            }

            output = new FileOutputStream(filePartPath);
            byte data[] = new byte[4096];
            long total = 0;
            int count;

            while ((count = input.read(data)) != -1) {
                // stop early if the task was cancelled
                if (isTaskCancelled()) {
                    input.close();
                    result = "Cancelled";
                    break;
                }

                total += count;
                if (fileLength > 0) {
                    // The multiply happens in long before the divide, so large files do not
                    // overflow. For example, 2048 of 8192 bytes gives 204800 / 8192 = 25%.
                    int percent = (int) ((total * 100L) / fileLength);
                    Logger.e("downloading progress :: " + percent + "%" + " in "
                            + System.currentTimeMillis() + " secs");
                }

                output.write(data, 0, count);
            }
        } catch (final MalformedURLException e) {
            // Each catch only records a message in result. The shared failure handling after the
            // finally block then acts on it.
            Logger.printStackTrace(e);
            result = "DownloadTask error invalid url !";
        } catch (final PokktException e) {
            Logger.printStackTrace(e);
            result = "DownloadTask error file not found !";
        } catch (final IOException e) {
            Logger.printStackTrace(e);
            result = "DownloadTask IOException !";
        } catch (final Exception e) {
            Logger.printStackTrace(e);
            result = "DownloadTask Exception !";
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }

        final double downloadEndingTime = System.currentTimeMillis();
        Logger.e("downloading endTime :: " + downloadEndingTime);

        // The millisecond difference is converted to seconds and rounded to three decimals. For
        // example, a start of 1000 and an end of 3456 gives 2456 / 1000 = 2.456 s. Only the
        // success path returns this value, and that path always set the start time.
        double downloadDuration = ((downloadEndingTime - downloadStartingTime) / 1000);
        downloadDuration = Math.round(downloadDuration * 1000) / 1000.0;

        Logger.e("downloading result :: " + result);

        // a set result means the download failed or was cancelled
        if (result != null) {
            result = "cache error: " + result;

            if (request.getDownloadType() == DownloadType.VIDEO_DOWNLOAD) {
                // A house-ad video has its stored offer removed through TellalinAdManager. For
                // other networks, the file at the campaign's video path under the video folder is
                // deleted instead.
                if (networkName.equalsIgnoreCase("HOUSEAD")) {
                    TellalinAdManager.deleteVideoOffer(context, request.getOfferId(),
                            request.getAdConfig());
                } else {
                    // delete the file
                    try {
                        String videoPath = mAdCampaign.getVideoUrl(context, rootFolderPath);
                        FileUtils.deleteRecursively(new File(videoPath));
                    } catch (Exception e) {
                        Logger.printStackTrace(e);
                    }
                }
            }

            File tempFilePartFile = new File(filePartPath);
            boolean isDeleted = tempFilePartFile.delete();
            if (!isDeleted) {
                Logger.e("With downloadType "
                        + request.getDownloadType().getDescription() + " could not delete downloaded part file for error.");
            }

            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{result});
        }

        // The part file is deleted whether or not the copy worked, so the temporary folder never
        // keeps finished downloads.
        boolean isFileCopied = FileUtils.copyFile(new File(filePartPath), new File(downloadFilePath));

        File tempFilePartFile = new File(filePartPath);
        boolean isDeleted = tempFilePartFile.delete();
        if (!isDeleted) {
            Logger.e("With downloadType "
                    + request.getDownloadType().getDescription() + " could not delete downloaded part file for error.");
        }

        if (isFileCopied) {
            if (request.getDownloadType() == DownloadType.VIDEO_DOWNLOAD) {

                // For house ads the offer is recorded with the current cache TTL, its form URL and
                // the local path. If saving fails, the download counts as failed even though the
                // file was copied.
                if (networkName.equalsIgnoreCase("HOUSEAD")) {
                    try {
                        CachedOfferIds.saveOffer(context, request.getOfferId(),
                                Integer.toString(SdkPreferences.getInstance(context).getVideoCacheTtl()),
                                mAdCampaign.getCampaignFormUrl(), downloadFilePath, request.getDownloadType());

                        return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                                new String[]{Double.toString(downloadDuration)});
                    } catch (final Exception e) {
                        Logger.printStackTrace(e);
                        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{e.getMessage()});
                    }
                } else {
                    // A video succeeds with its download time in seconds, while every other type
                    // below succeeds with the final file path.
                    return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
                            new String[]{Double.toString(downloadDuration)});
                }
            } else {
                if (request.getDownloadType() == DownloadType.MRAID_IMAGE_DOWNLOAD) {
                    try {
                        // The media scanner is asked to index the saved MRAID picture. A failure
                        // here is only logged and does not change the success result.
                        Intent mediaScanIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(new File(downloadFilePath));
                        mediaScanIntent.setData(contentUri);
                        context.sendBroadcast(mediaScanIntent);
                    } catch (Throwable throwable) {
                        Logger.printStackTrace("Could not add to gallery", throwable);
                    }
                }
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{downloadFilePath});
            }
        } else {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
                    new String[]{"File Downloaded but copy failed!!"});
        }
    }

    @Override
    @SuppressLint("Wakelock")
    protected void onPrepare() {
        super.onPrepare();

        // The wake lock is taken only when WAKE_LOCK is declared. Otherwise the download runs
        // without one and the release in runTask is skipped.
        if (AndroidDeviceInfo.isPermissionAvailable(context, android.Manifest.permission.WAKE_LOCK)) {
            final PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);

            // A partial wake lock keeps the CPU running while the screen may turn off. It is
            // tagged with the class name.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                    .getName());
            wakeLock.acquire();
        }
    }
}
