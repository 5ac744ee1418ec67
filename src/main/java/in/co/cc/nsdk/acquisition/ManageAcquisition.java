/*
 * Lazily created singleton that registers an install-tracking listener with NAZARASDK and relays
 * each install event to a caller-supplied AcquisitionListener.
 */
package in.co.cc.nsdk.acquisition;

import android.util.Log;

import in.co.cc.nsdk.NAZARASDK;

public class ManageAcquisition {
    private static ManageAcquisition sInstance;

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static ManageAcquisition getInstance(){
        if (sInstance==null){
            sInstance = new ManageAcquisition();
        }
        return sInstance;
    }


    public void init(final AcquisitionListener listener) {

        NAZARASDK.Acquisition.NordedexInstallTacking.init(new InstallTrackListener() {
            @Override
            public void onInstallReceive() {
                // A null listener is allowed, in which case install events arrive but are dropped.
                if (listener!=null){
                    listener.installTracking();
                }
            }
        });

    }

    private void MyLog(String msg){
        Log.e("MediationManager",msg);
    }


}
