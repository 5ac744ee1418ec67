/*
 * Sends the requests queued in MySQLiteHelper one at a time and reports the outcome to a
 * SyncObserver. initiateSync checks connectivity and the isSyncing flag and resets the state for
 * the pass. It then whitelists the stored requests on a background thread and calls continueSync,
 * which sends the top stored request with this object as internal observer. Each response deletes
 * or marks its row and calls continueSync again, so the loop ends only when getTopRequest returns
 * null. One shared instance is handed out by getInstance.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;
import android.os.AsyncTask;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class SyncTask implements NetworkObserver{
	
	public enum SyncCompleteStatus {
		SUCCESS, FINISHED_WITH_FAILURE, ALREADY_SYNCING, INTERNET_CONNECTIVITY_ERROR, DESTROY, UPTO_DATE, ACCOUNT_DELETE, UNKNOWN
	};
	
	public static String SYNC_COMPLETE_STATUS = "sync_complete_status";
	
	private Context mApplicationContext ;
	private static SyncTask sInstance;
	
	private SyncObserver mSyncObserver;
	private boolean isSyncing = false;
	private boolean uptoDate = true;
	private AtomicInteger mResponseCount;
	private boolean allRequestSucceeded;
	
	private SyncTask(Context applicationContext) {
		mApplicationContext = applicationContext;
	}
	
	/**
	 * The latest non-null observer replaces the previous one; passing null keeps the current
	 * observer.
	 */
	public static synchronized SyncTask getInstance(Context context, SyncObserver so) {
		if(sInstance == null) {
            NLog.d("SyncTask singletonCreated");
			sInstance = new SyncTask(context.getApplicationContext());
		}
		if(so != null) {
			sInstance.updateObserver(so);
		}
		return sInstance;
	}
	private void updateObserver(SyncObserver so) {
		mSyncObserver = so;
	}
    
    public boolean isSyncing(){
        return isSyncing;
    }

	@Override
	public void onApiResponse(boolean success, int responseCode,
			String response, String apiIndex, BaseObserver observer) {
		onAPIResponseThread(success, response, responseCode, apiIndex);
	}

	@Override
	public void onTokenExpired(CommonRequest pendingRequest) {
		RefreshAccessTokenTask.refreshAccessToken(mApplicationContext, pendingRequest);
	}
	
	private void onAPIResponseThread(boolean success, String response, int responseCode, String apiIndex) {
        NLog.d("Request status, success: " + success + " responseCode: " + responseCode + " apiIndex: " + apiIndex + " response: " + response);
		// continueSync increments this before each send and each response decrements it here.
		mResponseCount.decrementAndGet();
		boolean isResponseSuccess = false;
		
		// 202 Accepted, 200 OK, 201 Created
		if(success && (responseCode == 202 || responseCode == 200 || responseCode == 201)) {
			isResponseSuccess = true;
		}
		
		if(isResponseSuccess) {
			MySQLiteHelper.getInstance(mApplicationContext).deleteEntry(apiIndex);
		} else {
			allRequestSucceeded = false;
			// A failed row stays in the table with its retry index raised; whether getTopRequest
			// returns it again is up to MySQLiteHelper.
			MySQLiteHelper.getInstance(mApplicationContext).incrementRetryIndex(apiIndex);
		}
		
		continueSync();
	}
	private void allNetWorkOperationsCompletedCloset() {
		NLog.i("allNetWorkOperationsCompletedLook");
		isSyncing = false;
		if(!allRequestSucceeded) {
			notifySyncComplete(SyncCompleteStatus.FINISHED_WITH_FAILURE);
		} else {
			if(uptoDate) {
				notifySyncComplete(SyncCompleteStatus.UPTO_DATE);
			} else {
				notifySyncComplete(SyncCompleteStatus.SUCCESS);
			}
		}
	}
	
	/**
	 * Cancels outstanding requests and drops the observer without sending it any status.
	 */
	public void destroy() {
		NetworkHelper.destroyAllRequests(mApplicationContext);
		mSyncObserver = null;
		isSyncing = false;
	}
	
	/**
	 * Unlike destroy, this tells the current observer ACCOUNT_DELETE, but only if a sync was in
	 * progress; when idle it only cancels requests and keeps the observer.
	 */
	public void killSync() {
		NetworkHelper.destroyAllRequests(mApplicationContext);
		if(isSyncing) {
			isSyncing = false;
			if(mSyncObserver != null) {
				notifySyncComplete(SyncCompleteStatus.ACCOUNT_DELETE);
			}
			mSyncObserver = null;
		}
	}

	public void initiateSync() {
        NLog.d("initiateSync called");
		if(!NetworkUtil.isConnected(mApplicationContext)) {
			isSyncing = false;
			notifySyncComplete(SyncCompleteStatus.INTERNET_CONNECTIVITY_ERROR);
		} else if(isSyncing) {
			notifySyncComplete(SyncCompleteStatus.ALREADY_SYNCING);
		} else {
			isSyncing = true;
			uptoDate = true;
			mResponseCount = new AtomicInteger(0);
			allRequestSucceeded = true;
			// The whitelist update runs off the main thread; onPostExecute then starts the send
			// loop back on the main thread.
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					MySQLiteHelper.getInstance(mApplicationContext).whiteListAllRequests();
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
                    NLog.d("Sync task started");
					continueSync();
				}
			};
			task.execute();
		}
	}
	
	private void continueSync() {
		CommonRequest cr = MySQLiteHelper.getInstance(mApplicationContext).getTopRequest();
		// An empty queue ends the pass: SUCCESS if every response in this pass was accepted,
		// otherwise FINISHED_WITH_FAILURE.
		if(cr == null) {
			if(allRequestSucceeded) {
				notifySyncComplete(SyncCompleteStatus.SUCCESS);
			} else {
				notifySyncComplete(SyncCompleteStatus.FINISHED_WITH_FAILURE);
			}
		} else {
			// The stored request gets this task as its only observer and its id as api index,
			// which onAPIResponseThread passes to deleteEntry or incrementRetryIndex.
			cr.setExternalObserver(null);
			cr.setInternalObserver(this);
			cr.setApiIndex(cr.getId());
			mResponseCount.incrementAndGet();
            NLog.d("Currently requesting " + cr.toString());
			VolleyHelper.getInstance(mApplicationContext).networkCall(cr);
		}
	}
	
	private void notifySyncComplete(SyncCompleteStatus scs) {
		if(mSyncObserver != null) {
			mSyncObserver.syncComplete(scs);
		}
	}

}
