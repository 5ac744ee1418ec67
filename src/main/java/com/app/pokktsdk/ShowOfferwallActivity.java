/*
 * Hosts the offerwall screen for the config passed in the launching intent. Each onResume either
 * closes the activity or reloads the request params and builds a fresh OfferwallScreen. The close
 * path runs when a stored close-on-success flag is set and this is not the first resume after
 * launch. It clears that flag, tells the offerwall delegate, sends close analytics and finishes.
 * The back key walks the web view's history first, then takes the same close path without touching
 * the flag.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.app.pokktsdk.delegates.DelegateHolder;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;

public class ShowOfferwallActivity extends Activity {

    TellalinConfig config;
    boolean firstTimeLaunch = false;
    private OfferwallScreen offerwallLoader;

    /**
     * Replaces any earlier screen. If initViews throws, the error is logged and the activity
     * finishes, so nothing is shown.
     */
    private void loadOfferwall() {
        this.offerwallLoader = new OfferwallScreen(this, AdRequestParams
                .getInstance());
        try {
            this.offerwallLoader.initViews(config);
        } catch (PokktException e) {
            Logger.printStackTrace(e);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TellalinManager.getCoins puts this extra there. onSaveInstanceState and
        // onRestoreInstanceState both dereference it.
        this.config = (TellalinConfig) this.getIntent().getSerializableExtra("tellalinConfig");
        // Android only accepts window features before content is added, so this stays in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.offerwallLoader = null;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.offerwallLoader != null) {
                // While the web view has history, back only goes back a page, and the method
                // returns without closing or notifying.
                if (this.offerwallLoader.webView != null && this.offerwallLoader.webView.canGoBack()) {
                    this.offerwallLoader.webView.goBack();
                    return true;
                } else {
                    this.offerwallLoader = null;
                }
            }

            if (DelegateHolder.getOfferwallDelegate(getApplicationContext()) != null) {

                DelegateHolder.getOfferwallDelegate(getApplicationContext()).onOfferwallClosed(ShowOfferwallActivity.this);
            }
            TellalinAdManager.sendAnalytics(this,
                    "OfferwallActivity Closed", null);
            finish();
        }

        // After finish() the event still reaches super, so the back key goes on to the default
        // handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each value is restored only when its key was saved. Keys missing from the bundle leave
        // the current config values unchanged.
        if (savedInstanceState.containsKey("security_key")) {
            this.config.setSecurityKey(savedInstanceState
                    .getString("security_key"));
        }
        if (savedInstanceState.containsKey("application_id")) {
            this.config.setApplicationId(savedInstanceState
                    .getString("application_id"));
        }
        if (savedInstanceState.containsKey("debug_on")) {
            Logger.setShouldLog(this, savedInstanceState.getBoolean("debug_on"));
        }
    }

    @Override
    protected void onResume() {
        // The extra is removed once read, so only the first resume counts as a launch. For
        // example, launch makes it true, so the offerwall loads. A later resume reads false, and
        // with the close flag set the activity closes.
        this.firstTimeLaunch = this.getIntent().getBooleanExtra("firstTimeLaunch", false);
        if (this.firstTimeLaunch) {
            this.getIntent().removeExtra("firstTimeLaunch");
        }
        super.onResume();
        if (!this.firstTimeLaunch && SdkPreferences.getInstance(this).isCloseOnSuccessFlag()) {
            if (DelegateHolder.getOfferwallDelegate(getApplicationContext()) != null) {
                DelegateHolder.getOfferwallDelegate(getApplicationContext()).onOfferwallClosed(ShowOfferwallActivity.this);
            }
            // Cleared before finishing so the flag does not close the next offerwall launch.
            SdkPreferences.getInstance(this).setCloseOnSuccessFlag(false);
            TellalinAdManager.sendAnalytics(this, "OfferwallActivity Closed", null);
            finish();
        } else {
            AppInstallBroadcastReceiver.printDbRecords(ShowOfferwallActivity.this);
            try {
                AdRequestParams.getInstance().load(
                        getApplicationContext(), this.config, true);
                // Runs on every resume that does not close, so returning to the activity rebuilds
                // the screen.
                loadOfferwall();
            } catch (PokktException e) {
                Logger.printStackTrace("TellalinManager onResume() :: ", e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("security_key", this.config.getSecurityKey());
        outState.putString("application_id", this.config.getApplicationId());
        outState.putBoolean("debug_on", Logger.getShouldLog());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
