// Stand-in for the MobVista SDK (an ad SDK, not rebuilt): encodes a value sent in a request.
package com.mobvista.msdk.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class EncodeUtils {
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
