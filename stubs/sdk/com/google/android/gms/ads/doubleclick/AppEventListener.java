// Stand-in for Google Play services' AppEventListener (an ad service, not rebuilt): an event a creative sends to
// the app, called on the main looper.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
