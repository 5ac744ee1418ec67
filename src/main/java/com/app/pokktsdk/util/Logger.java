/*
 * Turns all logging on or off through a static flag set with setShouldLog, which also records the
 * Context and package name that the file writers need. Each level method appends its message,
 * prefixed with the time and package name, to a log file for the application, and also writes it
 * to Logcat. logTracker writes raw messages to a separate tracker file only. Both files are found
 * on the first write, on external storage when it is writable and otherwise in the app's files
 * directory, and only once TellalinState has a config. The export methods need a log file that was
 * already found.
 */
package com.app.pokktsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.Toast;

import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.delegates.ErrorReporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

@Keep
public class Logger {

    /**
     * Off by default. While false, every level method, logTracker, printStackTrace and showToast
     * do nothing.
     */
    private static boolean shouldLog = false;
    private static String TAG = "[TELLALIN-LOG]";
    /**
     * Cached after the first successful lookup. While config or context is missing it stays null,
     * and the lookup is tried again on each write.
     */
    private static File logFile = null;
    /**
     * Set only by setShouldLog when it gets a non-null context. Used to find the log files and
     * checked by isLogFileExists.
     */
    private static Context context = null;
    private static String packageName = "";
    private static File trackerLogFile = null;

    /**
     * The message is written directly before the stack trace with no separator. For example
     * "Failed" followed by the trace gives "Failedjava.lang.Exception...".
     */
    public static String buildExceptionString(String message, Throwable th) {
        StringWriter sw = new StringWriter();
        sw.write(message);
        PrintWriter pw = new PrintWriter(sw);
        th.printStackTrace(pw);
        return sw.toString();
    }

    public static void d(String message) {
        if (shouldLog) {
            saveToFile(message);
            Log.d(TAG, message);
        }
    }


    public static void e(String message) {
        if (shouldLog) {
            saveToFile(message);
            Log.e(TAG, message);
        }
    }

    /**
     * Copies the current log into "pokktlogs.txt" inside the folder the user picks, creating that
     * file first if needed. If the file can't be created, the copy is skipped.
     */
    public static void exportLog(Activity activity) {
        if (isLogFileExists()) {
            FolderPickerDialog dialog = new FolderPickerDialog(activity, new FolderPickerDialog.FolderSelectedListener() {
                @Override
                public void onFolderSelected(String path) {
                    Log.d(TAG, path);
                    File targetFile = null;
                    if (TellalinAdManager.isValidString(path)) {
                        targetFile = new File(path + "/pokktlogs.txt");

                        try {
                            if (!targetFile.exists()) {
                                if (!targetFile.createNewFile()) {
                                    Log.e(TAG, "Could not create target file.. choose a different folder.");
                                    return;
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "Could not create target file.. choose a different folder.", e);
                            return;
                        }

                        if (targetFile.exists()) {
                            FileUtils.copyFile(logFile, targetFile);
                        } else {
                            Log.d(TAG, "Failed to copy log file");
                        }
                    } else {
                        Log.d(TAG, "Invalid chosen directory");
                    }
                }
            });

            dialog.showExportDialog();
        } else {
            ErrorReporter.reportError(activity, "Log File Not Present");
        }
    }

    /**
     * Shares the log file through a chooser using a file Uri. Any failure is caught and ignored.
     */
    public static void exportLogToCloud(Context context) {
        if (isLogFileExists()) {
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                Uri uri = Uri.fromFile(logFile);
                i.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(i, "Export Log"));
            } catch (Throwable e) {
            }
        } else {
            ErrorReporter.reportError(context, "Log File Not Present");
        }
    }

    /**
     * The file name includes the application id, so an id of "abc" gives "pokktlogs_abc.txt". The
     * result is null when there is no config, when storage isn't writable and context is null, or
     * when the file can't be created.
     */
    private static File getLogFile(Context context) throws IOException {
        String logFilePath = "";
        File file = null;
        try {
            String appId = "";
            if (TellalinState.getTellalinConfig() != null) {
                appId = TellalinState.getTellalinConfig().getApplicationId();

                // With a null context this permission check throws, and the catch below then
                // returns the still-null file.
                if (AndroidDeviceInfo.isExternalStorageWritable(context)) {
                    String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                    logFilePath = path + "/pokktlogs_" + appId + ".txt";
                    file = new File(logFilePath);
                } else {
                    if (context != null) {
                        logFilePath = context.getFilesDir().getAbsolutePath() + "/pokktlogs_" + appId + ".txt";
                        file = new File(logFilePath);
                    }
                }
            }

            if (file == null) {
                Log.e(TAG, "Could not create log file");
                return null;
            }

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return null;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }

        return file;
    }

    public static boolean getShouldLog() {
        return shouldLog;
    }

    /**
     * Works the same way as getLogFile, but uses the tracker file name prefix.
     */
    private static File getTrackerLogFile(Context context) throws IOException {
        String logFilePath = "";
        File file = null;
        try {
            String appId = "";
            if (TellalinState.getTellalinConfig() != null) {
                appId = TellalinState.getTellalinConfig().getApplicationId();

                if (AndroidDeviceInfo.isExternalStorageWritable(context)) {
                    String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
                    logFilePath = path + "/tellalinTrackerlogs_" + appId + ".txt";
                    file = new File(logFilePath);
                } else {
                    if (context != null) {
                        logFilePath = context.getFilesDir().getAbsolutePath() + "/tellalinTrackerlogs_" + appId + ".txt";
                        file = new File(logFilePath);
                    }
                }
            }

            if (file == null) {
                Log.e(TAG, "Could not create tracker log file");
                return null;
            }

            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return null;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return file;
    }

    public static void i(String message) {
        if (shouldLog) {
            saveToFile(message);
            Log.i(TAG, message);
        }
    }

    /**
     * Needs a context, writable external storage and a log file that was already found. It does
     * not check that the file is still on disk.
     */
    private static boolean isLogFileExists() {
        boolean status = false;
        if (context == null) {
            Log.d(TAG, "Null context");
            return status;
        }

        if (!AndroidDeviceInfo.isExternalStorageWritable(context)) {
            Log.d(TAG, "Unable To Write To External Storage. No Permission.");
            return status;
        }

        if (logFile == null) {
            Log.e(TAG, "Could not export log as log file is not initialized yet !!");
            status = false;
        } else {
            status = true;
        }
        return status;
    }

    /**
     * Writes only to the tracker file, with no Logcat output and no timestamp or package prefix.
     */
    public static void logTracker(String message) {
        if (shouldLog) {
            saveToTrackerFile(message);
        }
    }

    /**
     * The file entry gets the message joined to the full stack trace, while Logcat gets the
     * message and the throwable through Log.e.
     */
    public static void printStackTrace(String message, Throwable th) {
        if (shouldLog) {
            String stackTrace = buildExceptionString(message, th);
            saveToFile(stackTrace);
            Log.e(TAG, message, th);
        }
    }

    public static void printStackTrace(Throwable th) {
        printStackTrace("", th);
    }

    /**
     * Opens the file in append mode for each message. Each entry is the time in milliseconds, a
     * space, the package name, a space and the message, followed by a blank line.
     */
    private static void saveToFile(String message) {
        BufferedWriter out = null;
        try {
            if (logFile == null) //One time
            {
                logFile = getLogFile(context);
            }

            if (logFile != null) {
                out = new BufferedWriter(new FileWriter(logFile, true));
                out.write(System.currentTimeMillis() + " " + packageName + " " + message);
                out.newLine();
                out.newLine();
                out.flush();
                out.close();
                // Setting out to null after close stops the finally block from closing the writer
                // a second time.
                out = null;
            } else {
                Log.e(TAG, "Could not log to file with debug on");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not log to file with debug on", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close file writer with debug on", e);
                }
            }
        }
    }

    /**
     * Writes the message with no timestamp or package prefix, followed by a blank line, and uses
     * the same append-and-close order as saveToFile.
     */
    private static void saveToTrackerFile(String message) {
        BufferedWriter out = null;
        try {
            if (trackerLogFile == null) //One time
            {
                trackerLogFile = getTrackerLogFile(context);
            }

            if (trackerLogFile != null) {
                out = new BufferedWriter(new FileWriter(trackerLogFile, true));
                out.write(message);
                out.newLine();
                out.newLine();
                out.flush();
                out.close();
                out = null;
            } else {
                Log.e(TAG, "Could not log to tracker file with debug on");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Could not log to tracker file with debug on", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "Could not close file writer with debug on", e);
                }
            }
        }
    }

    /**
     * A null context only changes the flag and keeps the earlier context and package name. A
     * non-null context is needed before the first write so the log files can be found.
     */
    public static void setShouldLog(Context context, boolean value) {
        shouldLog = value;
        if (context != null) {
            Logger.context = context;
            packageName = Logger.context.getPackageName();
        }
    }

    /**
     * The toast is shown only while logging is on, so it acts as a debug-only message.
     */
    public static void showToast(Context context, String message) {
        if (shouldLog) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void v(String message) {
        if (shouldLog) {
            saveToFile(message);
            Log.v(TAG, message);
        }
    }

    public static void w(String message) {
        if (shouldLog) {
            saveToFile(message);
            Log.w(TAG, message);
        }
    }


}
