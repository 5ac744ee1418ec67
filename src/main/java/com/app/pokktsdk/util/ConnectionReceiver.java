/*
 * Forwards every broadcast it receives to the MRAID callback given at construction.
 */
package com.app.pokktsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.pokktsdk.delegates.MRAIDExtensionCallback;

/**
 * Passes connectivity changes on to an MRAID ad, which tells its creative the new network.
 */
public class ConnectionReceiver extends BroadcastReceiver {

    private final MRAIDExtensionCallback callback;

    public ConnectionReceiver(MRAIDExtensionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not inspected, so any broadcast the receiver is registered for triggers
        // onConnectionChange.
        callback.onConnectionChange();
    }
}
