// Stand-in for the MobVista SDK (an ad service, not rebuilt): a campaign image's load, on the main looper.
package com.mobvista.msdk.out;

import android.graphics.drawable.Drawable;

public interface OnImageLoadListener {
    void loadSuccess(Drawable drawable, int type);

    void loadError(String error);
}
