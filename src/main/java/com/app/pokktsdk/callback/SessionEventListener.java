/*
 * Callback type with hooks for integer progress, OrientationCallback data and completion.
 */
package com.app.pokktsdk.callback;

public interface SessionEventListener {

    void onProgress(int progress);

    void onData(OrientationCallback data);

    void onDone();
}
