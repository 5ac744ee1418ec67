/*
 * Turns on debug logging, starts the SDK and caches an ad, then checks the main and tracker log
 * files on external storage. It then exports the log through the folder-picker dialog and checks
 * the copy, and last checks the share intent that exportLogToCloud starts. The storage permission
 * and the mounted state are set up before anything is logged, so the files can be written.
 */
package com.app.pokktsdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Adapter;

import com.app.pokktsdk.AdConfig;
import com.app.pokktsdk.TellalinManager;
import com.app.pokktsdk.TellalinRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static com.app.pokktsdk.TellalinRun.awaitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With debug on the SDK logs to files on the storage; exportLog copies the log to a folder the user picks, exportLogToCloud shares it. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private static String read(File file) throws Exception {
        // Reads the whole file at once as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void debugLogIsWrittenAndExported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TellalinRun.installPermissions(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        // Debug is turned on before init, so what init logs is already written to the file.
        TellalinManager.setDebug(app, true);
        TellalinRun.init(app);
        TellalinManager.cacheAd(app, new AdConfig("level_end", true));
        awaitEvent("cached level_end");
        // The main log's name carries the app id, and tracker lines go to a separate file.
        File log = new File(storage, "pokktlogs_" + TellalinRun.APP_ID + ".txt");
        assertTrue(read(log).contains("FetchNetworkTask Success"));
        assertTrue(read(new File(storage, "tellalinTrackerlogs_" + TellalinRun.APP_ID + ".txt"))
                .contains("Trackers:playButtonClick:https://tracker.example/t/play"));

        // The folder must exist before the picker opens so that it is listed. mkdir returns true
        // only if it was newly created.
        assertTrue(new File(storage, "Exports").mkdir());
        Activity game = Robolectric.setupActivity(Activity.class);
        TellalinManager.exportLog(game);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Adapter folders = shadowOf(picker).getAdapter();
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Exports".equals(folders.getItem(i))) {
                // Clicking the item selects the folder, and the positive button then confirms the
                // choice.
                shadowOf(picker).clickOnItem(i);
            }
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the copy that the confirm step posted, so the exported file exists before it
        // is read.
        ShadowLooper.idleMainLooper();
        // The exported copy is named without the app id.
        assertTrue(read(new File(storage, "Exports/pokktlogs.txt")).contains("FetchNetworkTask Success"));

        TellalinManager.exportLogToCloud(game);
        // The started activity is a chooser, so the actual send intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream must point at the main log file itself.
        assertEquals(log.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }
}
