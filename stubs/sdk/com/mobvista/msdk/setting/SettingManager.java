// Stand-in for the MobVista SDK (an ad SDK, not rebuilt): keeps each app id's Setting as the SDK receives it.
package com.mobvista.msdk.setting;

import java.util.HashMap;
import java.util.Map;

public class SettingManager {
    private static SettingManager instance;
    private static final Map<String, Setting> settings = new HashMap<String, Setting>();

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    /** Null while no setting has been received for the app id. */
    public static synchronized Setting getSetting(String appId) {
        return appId == null ? null : settings.get(appId);
    }

    public synchronized void saveSetting(String appId, Setting setting) {
        settings.put(appId, setting);
    }
}
