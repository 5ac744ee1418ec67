/*
 * Abstract AsyncTask: a subclass supplies onRecived, while the task fetches and decodes the image
 * in doInBackground and then delivers the result through onPostExecute.
 */
package in.co.cc.nsdk.ad.mobvista_util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at url off the main thread and hands it to onRecived on the main thread:
 * null when the download fails, the answer is not 200 or the data is no image.
 */
public abstract class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {
    private final String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    public abstract void onRecived(Drawable drawable);

    @Override
    protected Drawable doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10-second connect and read limits keep an unresponsive host from holding the
            // background thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 yields null rather than an attempt to decode an error
            // page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, which then becomes a null
            // drawable.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            // Resources.getSystem() is used because no app Context is available here, so density
            // comes from the system resources.
            return bitmap == null ? null : new BitmapDrawable(Resources.getSystem(), bitmap);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                // disconnect runs on every path, including the early return and any exception.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        onRecived(drawable);
    }
}
