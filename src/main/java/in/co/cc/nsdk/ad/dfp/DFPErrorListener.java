/*
 * Declares one no-argument callback, onErrorReceived, carrying no error details.
 */
package in.co.cc.nsdk.ad.dfp;

public interface DFPErrorListener {

	public void onErrorReceived();
}
