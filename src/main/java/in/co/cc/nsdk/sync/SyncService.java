/*
 * An Android service that runs one sync pass each time it is created. onCreate registers the
 * service as observer on the SyncTask singleton and starts the sync. The completion status it gets
 * back stops the service. startService is the entry point and skips starting when the service is
 * already running.
 */
package in.co.cc.nsdk.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.NLog;

public class SyncService extends Service implements SyncObserver{
	
	private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        super.onCreate();
    	// Created in onCreate, which runs on the main thread, so the posted completion below runs
    	// there too.
    	mHandler = new Handler();
		NLog.d("sync service onCreate");
		SyncTask.getInstance(getApplicationContext(), this).initiateSync();
    }
    
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        NLog.d("sync service onStartCommand");
    	// Sync starts only in onCreate, so further start requests while running add no work;
    	// START_NOT_STICKY keeps the system from recreating the service after it is killed.
    	return START_NOT_STICKY;
    }
    
    @Override
    public void onDestroy() {
        NLog.d("sync service onDestroy");

    	SyncTask.getInstance(getApplicationContext(), this).destroy();
		super.onDestroy();
    }

	@Override
	public void syncComplete(final SyncTask.SyncCompleteStatus status) {
		// Posting also defers stopSelf when initiateSync reports at once, for example with no
		// connection, while onCreate is still running.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				syncCompleteUIThread(status);
			}
		});
	}

	private void syncCompleteUIThread(SyncTask.SyncCompleteStatus status) {
        NLog.d("syncComplete: " + status);
		stopSelf();
	}

	@Override
	public void syncUpdate(String requestStatus, String string) {
        NLog.d("syncUpdate: " + requestStatus + ", " + string);
	}
	
	public static boolean startService(Context c) {
		if(c == null) {
			if(NordedexConstants.DEBUG) {
				throw new NullPointerException("Context is null while starting the service");
			} else {
				NLog.e("Context is null while starting the service");
			}
		} else if(!GeneralUtil.isServiceRunning(c, SyncService.class.getName())) {
	        NLog.d("sync service started");
			c.startService(new Intent(c, SyncService.class));
			return true;
		} else {
	        NLog.d("sync service already running");
		}
		
		return false;
	}

}
