/*
 * Listens for network state broadcasts and, when NetworkUtil reports a connection, asks
 * SyncService to start; startService itself skips the start if the service is already running.
 */
package in.co.cc.nsdk.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context c, Intent intent) {
        NLog.d("Network state change observer");
		if(NetworkUtil.isConnected(c)) {
	        NLog.d("Network state change observer positive");
            SyncService.startService(c);
		} else {
	        NLog.d("Network state change observer negative");
		}
    }

}
