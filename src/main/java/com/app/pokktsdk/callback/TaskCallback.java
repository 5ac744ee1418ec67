/*
 * Both methods receive the same context, config and results array, so only the method called tells
 * success from failure.
 */
package com.app.pokktsdk.callback;

import android.content.Context;

import com.app.pokktsdk.TellalinConfig;

/**
 * Receives a task's result on the main thread.
 */
public interface TaskCallback {

    void onSuccess(Context context, TellalinConfig tellalinConfig, String[] results);

    void onFailure(Context context, TellalinConfig tellalinConfig, String[] results);
}
