/*
 * Reads the device advertising ID on a background thread and saves it to the device manager when
 * it is non-empty. It then continues an API request chosen by the observer's runtime type: create
 * for an InitApiObserver, or a profile update for an UpdateUserProfileObserver. The follow-up
 * request runs even when the ID could not be read.
 */
package in.co.cc.nsdk.utils.adinfo;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.managers.ApiManager;
import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.utils.NLog;

public class AdvertisingIdAsyncTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private final BaseObserver externalObserver;

    public AdvertisingIdAsyncTask(Context context, BaseObserver externalObserver) {
        // Stores the application context, which outlives any activity that started the task.
        this.context = context.getApplicationContext();
        this.externalObserver = externalObserver;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String adId = null;
        try {
            AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adId;
    }

    @Override
    protected void onPostExecute(String advertisingId) {
        super.onPostExecute(advertisingId);
        // A null or empty ID is not saved, so the device manager is left unchanged.
        if (!TextUtils.isEmpty(advertisingId)) {
            onAdvertisingIdFetched(advertisingId);
        }
        // Observers of any other type get no follow-up request.
        if (externalObserver instanceof InitApiObserver)
        {
            NLog.d("################### Calling apiCreate from AdvertisingIdAsyncTask with AdvertisingId : " + advertisingId);
            ApiManager.getsInstance(context).apiCreate(((InitApiObserver)externalObserver), false, NordedexConstants.Priority.NORMAL, false);
        }
        else if (externalObserver instanceof UpdateUserProfileObserver)
        {
            NLog.d("@@@@@@@@@@@@@@@@@@@ Calling updateUserProfile from AdvertisingIdAsyncTask with AdvertisingId : " + advertisingId);
            ApiManager.getsInstance(context).updateUserProfile((UpdateUserProfileObserver)externalObserver, false, NordedexConstants.Priority.NORMAL, false);
        }
    }

    public void onAdvertisingIdFetched(String advertisingId) {
        DeviceManager.getsInstance(context).setAdvertisingId(advertisingId);
    }
}
