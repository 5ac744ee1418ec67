/*
 * Callback for a sync: progress updates as strings, then a final status.
 */
package in.co.cc.nsdk.sync;

public interface SyncObserver {
	void syncComplete(SyncTask.SyncCompleteStatus status);

	void syncUpdate(String requestStatus, String string);
}
