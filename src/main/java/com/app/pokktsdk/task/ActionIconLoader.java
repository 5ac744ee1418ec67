/*
 * Downloads one image over HTTP on a background thread and shows it in the given ImageView.
 * doInBackground checks connectivity and opens a GET connection to the first URL, using the
 * timeout from SdkPreferences. It decodes the response body into a Bitmap, and every failure path
 * yields null instead. onPostExecute then sets the bitmap on the view and calls onSuccess, or
 * calls onFailure with "Image Load Failed" when the bitmap is null. The listener is optional and
 * is skipped when null.
 */
package com.app.pokktsdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.callback.TaskCallback;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.model.SdkPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActionIconLoader extends AsyncTask<String, Void, Bitmap> {
    private final Context context;
    private TaskCallback listener;
    private final ImageView imageView;

    public ActionIconLoader(Context context, ImageView imageView, TaskCallback taskCallback) {
        this.imageView = imageView;
        this.listener = taskCallback;
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        // Any Throwable is caught below and turned into a null result, including no connectivity
        // and an empty argument array, where urls[0] throws.
        try {
            if (!AndroidDeviceInfo.isNetworkAvailable(this.context)) {
                throw new PokktException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
            }
            Logger.i("start ImageShowTask");
            httpURLConnection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The same SdkPreferences timeout value bounds both connecting and reading.
            httpURLConnection.setReadTimeout(SdkPreferences.getInstance(this.context).getHttpTimeout());
            httpURLConnection.setConnectTimeout(SdkPreferences.getInstance(this.context).getHttpTimeout());
            httpURLConnection.setRequestMethod(RequestMethodType.GET.getValue());
            httpURLConnection.setInstanceFollowRedirects(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.connect();
            // A non-success status leaves bitmap null without reading the body. decodeStream also
            // returns null for data it cannot decode, so null covers both cases.
            if (HttpUtils.isSuccessCode(httpURLConnection.getResponseCode())) {
                inputStream = httpURLConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            return bitmap;
        } catch (Throwable th) {
            Logger.printStackTrace("ImageShowTask Image load failed", th);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * AsyncTask runs this on the UI thread, which is why the ImageView is touched here and not in
     * doInBackground.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
            if (this.listener != null) {
                this.listener.onSuccess(this.context, TellalinState.getTellalinConfig(), new String[]{""});
            }
        } else if (this.listener != null) {
            this.listener.onFailure(this.context, TellalinState.getTellalinConfig(), new String[]{"Image Load Failed"});
        }
    }
}
