/*
 * Unity host activity that forwards Android lifecycle, activity-result and permission callbacks to
 * NAZARASDK, opening an analytics session on start and closing it on stop. Each hook pairs a
 * superclass call with an SDK call, and which of the two runs first differs from hook to hook.
 */
package in.co.cc.nsdk;

import android.content.Intent;
import android.content.res.Configuration;

import com.unity3d.player.UnityPlayerActivity;

import in.co.cc.nsdk.utils.NLog;

public class NordedexUnityActivity extends UnityPlayerActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after the Unity player's own start, so the session begins once the activity has
        // started.
        NAZARASDK.Analytics.startSession(this);
    }

    @Override
    protected void onStop() {
        // Closed before the superclass stops, so each start-to-stop span is one analytics session.
        NAZARASDK.Analytics.stopSession(this);
        super.onStop();
    }


    @Override
    protected void onPause() {
        super.onPause();
        NAZARASDK.onPause(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        NAZARASDK.onResume(this);
    }

    @Override
    protected void onDestroy() {
        NAZARASDK.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        NLog.i("NordedexUnityActivity onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        // The SDK gets the result before the Unity player's own handling runs.
        NAZARASDK.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NLog.i("NordedexUnityActivity onRequestPermissionsResult requestCode " + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NAZARASDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * With no super call, back presses are swallowed and never finish this activity.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }


}
