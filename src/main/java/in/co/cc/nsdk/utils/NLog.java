/*
 * Logging wrapper over android.util.Log. Static flags, set through setLogLevel, gate each level,
 * and each message is optionally appended to a text file. Tags are built from the caller's class
 * and method, found through a stack trace. The toast helpers show a short toast and return the
 * message so calls can be chained.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.constants.NordedexConstants;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class NLog {

	private static boolean sEnableFileLogging = false;

	private static boolean sShowError = true;

	private static boolean sShowWarn = true;

	private static boolean sShowInfo = true;

	private static boolean sShowDebug = true;

	private static boolean sShowVerbose = true;

	private static final boolean sEnableCallerClassName = true;

	private static final String sFileName = "Logs.txt";

	public static void enableFileLogging(boolean enable) {
		sEnableFileLogging = enable;
	}

	/**
	 * Cumulative fall-through: level 2 enables info, warn and error, leaving debug and verbose
	 * off. A level outside 0 to 4 leaves every flag off, including error. The resulting error flag
	 * is also passed to NordedexAnalytics.
	 */
	public static void setLogLevel(int level) {
		sShowError = false;
		sShowWarn = false;
		sShowInfo = false;
		sShowDebug = false;
		sShowVerbose = false;
		switch (level) {
		case 4:
			sShowVerbose = true;// fall through
		case 3:
			sShowDebug = true;// fall through
		case 2:
			sShowInfo = true;// fall through
		case 1:
			sShowWarn = true;// fall through
		case 0:
			sShowError = true;
			break;
		}
		NordedexAnalytics.getInstance().enableLog(sShowError);
	}

	/**
	 * Gated by the NordedexConstants.DEBUG constant rather than by the level flags.
	 */
	public static String l(String msg) {
		if (NordedexConstants.DEBUG) {
			Log.e(getCallerClassName(), msg);
			writeToFile(getCallerClassName() + " : " + msg);
		}
		return msg;
	}

	public static String e(String msg) {
		if (sShowError) {
			Log.e(getCallerClassName(), msg);
			writeToFile(getCallerClassName() + " : " + msg);
		}
		return msg;
	}

	/**
	 * Logs the resolved string but writes only the numeric resource id to the file; a failing
	 * lookup is reported through e.
	 */
	public static int e(Context context, int resourceId) {
		if (null != context && sShowError) {
			try {
				Log.e(getCallerClassName(), context.getString(resourceId));
				writeToFile(getCallerClassName() + " : " + resourceId);
			} catch (Throwable t) {
				e("Error while reporting error, having a bad day?");
			}

		}
		return resourceId;
	}

	public static String d(String msg) {
		if (sShowDebug) {
			Log.d(getCallerClassName(), msg);
			writeToFile(getCallerClassName() + " : " + msg);
		}
		return msg;
	}

	public static String v(String msg) {
		if (sShowVerbose) {
			Log.v(getCallerClassName(), msg);
			writeToFile(getCallerClassName() + " : " + msg);
		}
		return msg;
	}

	public static String i(String msg) {
		if (sShowInfo) {
			Log.i(getCallerClassName(), msg);
			writeToFile(getCallerClassName() + " : " + msg);
		}
		return msg;
	}

	public static int i(Context context, int resourceId) {
		if (null != context && sShowInfo) {
			try {
				Log.i(getCallerClassName(), context.getString(resourceId));
				writeToFile(getCallerClassName() + " : " + resourceId);
			} catch (Throwable t) {
				e("Error while reporting error, having a bad day?");
			}
		}
		return resourceId;
	}

	public static String w(String msg) {
		if (sShowWarn) {
			Log.w(getCallerClassName(), msg);
			writeToFile(getCallerClassName() + " : " + msg);
		}
		return msg;
	}

	/**
	 * Never gated by a level flag.
	 */
	public static String wtf(String msg) {
		Log.wtf(getCallerClassName(), msg);
		writeToFile(getCallerClassName() + " : " + msg);
		return msg;
	}

	/**
	 * Stack index 2 skips this method (0) and the NLog method that called it (1), leaving that
	 * method's caller. A direct call from outside NLog therefore tags the caller's caller.
	 */
	public static String getCallerClassName() {
		// Class name and method name of the caller of the logging method
		return "CCUNIQUE" + new Exception().getStackTrace()[2].getClassName() + " "
				+ new Exception().getStackTrace()[2].getMethodName();
	}

	public static String getCallerFileName() {
		return new Exception().getStackTrace()[2].getFileName() + " "
				+ new Exception().getStackTrace()[2].getMethodName();

	}

	/**
	 * Synchronized so concurrent appends do not interleave. The relative name resolves against the
	 * process working directory, and append mode keeps earlier logs.
	 */
	private static synchronized void writeToFile(String message) {
		if (sEnableFileLogging) {
			FileWriter fw;
			try {
				fw = new FileWriter(sFileName, true);

				BufferedWriter bw = new BufferedWriter(fw);

				bw.write("\n\n" + message);
				bw.newLine();

				bw.close();
			} catch (Throwable e) {

				e.printStackTrace();

			}

		}
	}

	public static String displayToast(Context context, String message) {
		if (context != null) {
			try {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * Same behaviour as displayToast.
	 */
	public static String displayDeveloperToast(Context context, String message) {
		if (context != null) {
			try {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return message;
	}
}
