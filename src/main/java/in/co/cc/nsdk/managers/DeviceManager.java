/*
 * Keeps one DeviceModel for the app in memory and mirrors it to preferences as JSON through
 * PreferenceUtils. The constructor builds a fresh model from Build and system properties and
 * writes it straight to preferences. It does not set the in-memory field. That field is filled
 * lazily by getDevice or getValidDevice, which parse the stored JSON. getsInstance creates the
 * shared instance once and then makes sure a model is loaded on every call, so later setters can
 * write to it. Each setter changes the cached model and then rewrites the whole JSON.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.os.Build;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.model.DeviceModel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class DeviceManager {
    /**
     * Shared instance, created by the first getsInstance call.
     */
    private static DeviceManager mInstance;

    /**
     * Application context. It stays null when a null context is passed in a build where DEBUG is
     * false.
     */
    private Context mContext;
    /**
     * Cached model. It is null until it is loaded from preferences, passed to setDevice or
     * updateDevice, or created by getValidDevice.
     */
    private DeviceModel mDeviceModel;

    /**
     * Restores the model from stored JSON only while the field is null. If nothing is stored or
     * parsing fails (any Throwable is caught and logged), it returns null. Unlike getValidDevice,
     * it never creates an empty model.
     */
    public DeviceModel getDevice() {
        try {
            if (mDeviceModel == null) {
                String temp = PreferenceUtils.getDevice(mContext);
                if (temp != null) {
                    mDeviceModel = new DeviceModel(new JSONObject(temp));
                }
            }
        } catch (Throwable e) {
            NLog.e("Unable to restore device");
        }
        return mDeviceModel;
    }

    /**
     * Replaces the cached model in memory only. updateDevice is the method that also writes it to
     * preferences.
     */
    public void setDevice(DeviceModel mDeviceModel) {
        this.mDeviceModel = mDeviceModel;
    }

    /**
     * Returns the field as it is, without trying preferences, so it can be null where getDevice
     * would not be.
     */
    public DeviceModel getmDeviceModel() {
        return mDeviceModel;
    }

    /**
     * A null context throws only when DEBUG is set. Otherwise it is logged, mContext stays null
     * and nothing is saved. With a context, each construction overwrites the stored device JSON
     * with a fresh snapshot.
     */
    public DeviceManager(Context context) {
        if (context == null) {
            if (NordedexConstants.DEBUG) {
                throw new NullPointerException("Context is null");
            } else {
                NLog.e("Context is null");
            }
        } else {
            mContext = context.getApplicationContext();
            saveDeviceDetails();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context is used
     * only for that first construction. Every call then runs getValidDevice, so the cached model
     * is non-null when this returns.
     */
    public static synchronized DeviceManager getsInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeviceManager(context);
        }
        mInstance.getValidDevice();
        return mInstance;
    }

    /**
     * Same restore as getDevice, but it falls back to an empty DeviceModel, so the field is never
     * null afterwards. On the first getsInstance call, the JSON it reads is the one the
     * constructor has just saved.
     */
    private DeviceModel getValidDevice() {
        try {
            if (mDeviceModel == null) {
                String temp = PreferenceUtils.getDevice(mContext);
                if (temp != null) {
                    mDeviceModel = new DeviceModel(new JSONObject(temp));
                }
            }
        } catch (Throwable e) {
            NLog.e("Unable to restore device");
        }

        if (mDeviceModel == null) {
            mDeviceModel = new DeviceModel();
        }

        return mDeviceModel;
    }

    /**
     * A null argument is ignored. Otherwise the model replaces the cache and is persisted.
     */
    public void updateDevice(DeviceModel dm) {
        if (dm != null) {
            mDeviceModel = dm;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    /**
     * Dereferences the cached model without a null check, so it relies on the model having been
     * loaded, as getsInstance does.
     */
    public void updatePlatform(String st) {
        mDeviceModel.platform = st;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    public void updatePlatformVersion(String st) {
        mDeviceModel.platformVersion = st;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    /**
     * Drops all extra attributes and persists the model without them.
     */
    public void clearAdditionalParam() {
        mDeviceModel.additionalAttributes = null;
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    public void updateAdditionalParams(HashMap<String, String> hashMap) {
        mDeviceModel.setAdditionalAttributesFromHashMap(hashMap);
        PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
    }

    /**
     * Builds a new model and writes only to preferences. A model already cached in memory keeps
     * its old values until it is replaced.
     */
    public void saveDeviceDetails() {
        DeviceModel deviceModel = new DeviceModel();

        String platform = "android";
        String platformVersion = String.valueOf(Build.VERSION.RELEASE);

        String model = Build.MODEL;
        String name = Build.MANUFACTURER;

        // Kernel version followed by the incremental build in parentheses. For example, os.version
        // 4.14.1 and incremental 123 give "4.14.1(123)".
        String os = System.getProperty("os.version") + "(" + Build.VERSION.INCREMENTAL + ")";

        deviceModel.platform = platform;
        deviceModel.platformVersion = platformVersion;

        deviceModel.model = model;
        deviceModel.manufacturer = name;
        deviceModel.os = os;

        // Stored as empty strings; setIMEI and setIMSI fill them in later.
        deviceModel.imei = "";
        deviceModel.imsi = "";

        // Further Build fields under lowercase keys, stored through
        // setAdditionalAttributesFromHashMap.
        HashMap<String, String> hashMap = new HashMap<String, String>();

        String data = Build.BRAND;
        hashMap.put("brand", data);

        data = Build.DEVICE;
        hashMap.put("device", data);

        data = Build.BOARD;
        hashMap.put("board", data);

        data = System.getProperty("os.version");
        hashMap.put("os", data);

        data = Build.BOOTLOADER;
        hashMap.put("bootloader", data);

        data = Build.DISPLAY;
        hashMap.put("display", data);

        data = Build.FINGERPRINT;
        hashMap.put("fingerprint", data);

        data = Build.HARDWARE;
        hashMap.put("hardware", data);

        data = Build.ID;
        hashMap.put("id", data);

        data = Build.SERIAL;
        hashMap.put("serial", data);

        data = Build.PRODUCT;
        hashMap.put("product", data);

        data = Build.HOST;
        hashMap.put("host", data);

        // The array is fixed at {0, 0}, so mcc and mnc are both stored as the string "0".
        int[] array = {0, 0};
        if (array != null) {
            try {
                deviceModel.mcc = String.valueOf(array[0]);
                deviceModel.mnc = String.valueOf(array[1]);

            } catch (Throwable e) {
                e.printStackTrace();
                NLog.e("Unable to put mcc mnc");
            }
        }

        deviceModel.setAdditionalAttributesFromHashMap(hashMap);
        PreferenceUtils.updateDevice(mContext, deviceModel.toJsonString());
    }

    /**
     * Each of these getters goes through getDevice. It returns null when no model is cached and
     * none can be restored.
     */
    public String getModel() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.model : null;
    }

    public String getManufacturer() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.manufacturer : null;
    }

    public String getOs() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.os : null;
    }

    public String getMcc() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.mcc : null;
    }

    public String getMnc() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.mnc : null;
    }

    public String getMsisdn() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.msisdn : null;
    }

    public String getCreatedOnTime() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.createdOn : null;
    }

    public String getUpdatedOnTime() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.updatedOn : null;
    }

    /**
     * Updates and persists only when a model exists; otherwise the call does nothing.
     */
    public void setAdvertisingId(String id) {
        mDeviceModel = getDevice();
        if (mDeviceModel != null) {
            mDeviceModel.advertisingId = id;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    public String getIMEI() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.imei : null;
    }

    public String getIMSI() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.imsi : null;
    }

    public String getAdvertisingId() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.advertisingId : null;
    }

    public void setIMEI(String imei) {
        mDeviceModel = getDevice();
        if (mDeviceModel != null) {
            mDeviceModel.imei = imei;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    public void setIMSI(String imsi) {
        mDeviceModel = getDevice();
        if (mDeviceModel != null) {
            mDeviceModel.imsi = imsi;
            PreferenceUtils.updateDevice(mContext, mDeviceModel.toJsonString());
        }
    }

    /**
     * Null when there is no model, or after clearAdditionalParam has run.
     */
    public JSONObject getAdditionalAttributes() {
        mDeviceModel = getDevice();
        return (mDeviceModel != null) ? mDeviceModel.additionalAttributes : null;
    }

}
