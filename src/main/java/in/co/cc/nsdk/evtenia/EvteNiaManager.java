/*
 * Keeps, in a lazily created shared instance, an enable flag and two keys stored by setEnable, and
 * hands those keys to EvteNiaClient.init when init is called with an Activity.
 */
package in.co.cc.nsdk.evtenia;

import android.app.Activity;

import com.evtenia.speed.EvteNiaClient;

public class EvteNiaManager {

	public static EvteNiaManager sInstance;
	private String key = null;
	private String key2 = null;
	private boolean enable = false;

	public static EvteNiaManager getInstance() {
		if (sInstance == null)
			sInstance = new EvteNiaManager();
		return sInstance;
	}

	public void setEnable(boolean enable, String key, String key2) {
		this.enable = enable;
		this.key = key;
		this.key2 = key2;
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * Passes the keys last given to setEnable, or null for both if it was never called.
	 */
	public void init(Activity mContext) {
		EvteNiaClient.init(mContext, key, key2);
	}

}
