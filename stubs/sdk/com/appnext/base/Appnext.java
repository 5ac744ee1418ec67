// Stand-in for the AppNext ad SDK (an ad service, not rebuilt): init has nothing to set up, as the
// stand-in ads need no shared state.
package com.appnext.base;

import android.content.Context;

public class Appnext {
    public static void init(Context context) {
    }
}
