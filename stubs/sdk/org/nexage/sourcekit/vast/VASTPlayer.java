// Stand-in for the Nexage VAST player (a video-ad player, not rebuilt): loadVideoWithData parses the
// VAST with VASTProcessor and DefaultMediaPicker and reports vastReady, or vastError with the
// processor's code (7 when the cached file is missing). play() of a ready ad shows no video: it
// reports vastComplete, then vastDismiss, as a video watched to its end. Every report goes to the
// main looper.
package org.nexage.sourcekit.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.nexage.sourcekit.util.DefaultMediaPicker;
import org.nexage.sourcekit.util.VASTLog;
import org.nexage.sourcekit.vast.processor.VASTProcessor;

import java.io.File;

public class VASTPlayer {
    private static final String TAG = "VASTPlayer";

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int error);

        void vastClick();

        void vastComplete();

        void vastDismiss();
    }

    private final Context context;
    private final VASTPlayerListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public VASTPlayer(Context context, VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Nothing is drawn, so there is no click-through page to open. */
    public void setUseInAppBrowser(boolean useInAppBrowser) {
    }

    /** Nothing is drawn, so there is no close button. */
    public void enableVideoAdCloseButton(boolean enable) {
    }

    /** cachedFileUrl, when given, is the local copy of the picked media file. */
    public void loadVideoWithData(String xml, String cachedFileUrl) {
        // This stub parses the VAST on the calling thread, where the library's player parses it on
        // a thread of its own.
        VASTProcessor processor = new VASTProcessor(new DefaultMediaPicker(context));
        int result = processor.process(xml);
        if (result == 0 && cachedFileUrl != null && !new File(cachedFileUrl).isFile()) {
            result = 7;
        }
        if (result != 0) {
            VASTLog.e(TAG, "VAST error " + result);
            final int error = result;
            main.post(new Runnable() {
                public void run() {
                    listener.vastError(error);
                }
            });
            return;
        }
        ready = true;
        main.post(new Runnable() {
            public void run() {
                listener.vastReady();
            }
        });
    }

    public void play() {
        if (!ready) {
            VASTLog.e(TAG, "play() before vastReady");
            return;
        }
        ready = false;
        main.post(new Runnable() {
            public void run() {
                listener.vastComplete();
            }
        });
        main.post(new Runnable() {
            public void run() {
                listener.vastDismiss();
            }
        });
    }
}
