// Stand-in for Google's InstanceID (a device service, not rebuilt): makes a registration token for
// each sender and scope once and keeps it in the app's preferences, so later calls get the same one.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;
    private final SharedPreferences tokens;

    private InstanceID(Context context) {
        tokens = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = tokens.getString(key, null);
        if (token == null) {
            // Made locally from a random UUID, unlike the real InstanceID, which fetches it from
            // Google's servers, so no IOException is ever thrown here.
            token = UUID.randomUUID().toString().replace("-", "") + ":" + authorizedEntity;
            tokens.edit().putString(key, token).commit();
        }
        return token;
    }
}
