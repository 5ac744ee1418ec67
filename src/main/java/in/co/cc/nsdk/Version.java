/*
 * Holds the SDK's own version as a constant, separate from the app version.
 */
package in.co.cc.nsdk;

public class Version{
	public static final String VERSION = "1.5.0";
}
