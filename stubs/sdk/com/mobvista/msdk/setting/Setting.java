// Stand-in for the MobVista SDK (an ad SDK, not rebuilt): an app's switches for device data in requests.
package com.mobvista.msdk.setting;

public class Setting {
    private final int imeiMacSwitch;
    private final int androidIdSwitch;
    private final int locationSwitch;

    public Setting(int imeiMacSwitch, int androidIdSwitch, int locationSwitch) {
        this.imeiMacSwitch = imeiMacSwitch;
        this.androidIdSwitch = androidIdSwitch;
        this.locationSwitch = locationSwitch;
    }

    public int getImeiMacSwitch() {
        return imeiMacSwitch;
    }

    public int getAndroidIdSwitch() {
        return androidIdSwitch;
    }

    public int getLocationSwitch() {
        return locationSwitch;
    }
}
