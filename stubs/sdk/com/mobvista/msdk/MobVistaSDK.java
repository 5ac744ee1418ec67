// Stand-in for the MobVista SDK (an ad service, not rebuilt): init starts the SDK controller for the
// app id; preload keeps nothing, as each load makes its campaign anew.
package com.mobvista.msdk;

import android.content.Context;

import com.mobvista.msdk.base.controller.SdkController;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    private static final String APP_ID = "appId";
    private static final String APP_KEY = "appKey";

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(APP_ID, appId);
        map.put(APP_KEY, appKey);
        return map;
    }

    public void init(Map<String, String> configuration, Context context) {
        SdkController.getInstance().init(context, configuration.get(APP_ID));
    }

    public void preload(Map<String, Object> properties) {
    }
}
