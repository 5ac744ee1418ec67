/*
 * Keeps one cached AppModel with the app's details, restored from a JSON string in preferences and
 * written back in full after every change. Both the constructor and getsInstance run getValidApp,
 * so the cache is non-null once an instance exists. If nothing is stored or the stored JSON fails
 * to parse, it falls back to an empty model. The mutators edit the cached model and persist it
 * with toJsonString. The getters go through getApp, which only reads preferences when the cache is
 * empty.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;

import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AppManager {

    /**
     * The first context passed to getsInstance wins; later ones are ignored.
     */
    private static AppManager mInstance;
    /**
     * Restored from preferences, or set to an empty model, in the constructor, so the mutators
     * below always have a model to write fields to.
     */
    AppModel mAppModel;
    private Context mContext;

    public AppManager(Context context) {

        // Unlike ApiManager, a null context always throws, whether or not it is a debug build.
        if (context == null) {
            throw new NullPointerException("Context is null");
        } else {
            mContext = context.getApplicationContext();
            getValidApp();
        }
    }

    public static synchronized AppManager getsInstance(Context c) {
        if (mInstance == null) {
            mInstance = new AppManager(c);
        }
        // Runs on every call, not only the first, so the returned instance always has a model.
        mInstance.getValidApp();
        return mInstance;
    }

    /**
     * Restores from preferences only when nothing is cached. Any failure, such as malformed JSON,
     * is logged and swallowed. The empty fallback is not written to preferences until a mutator
     * persists it.
     */
    public AppModel getValidApp() {
        if (mAppModel == null) {
            try {
                if (mAppModel == null) {
                    String appJson = PreferenceUtils.getApp(mContext);
                    if (appJson != null) {
                        mAppModel = new AppModel(new JSONObject(appJson));
                    }
                }
            } catch (Throwable e) {
                NLog.e("Unable to restore AppDetails");
            }
        }
        if (mAppModel == null) {
            mAppModel = new AppModel();
        }
        return mAppModel;
    }

    /**
     * Like getValidApp without the empty fallback, so it returns null only when nothing is cached
     * and nothing can be restored.
     */
    private AppModel getApp() {
        try {
            if (mAppModel == null) {
                String appJson = PreferenceUtils.getApp(mContext);
                if (appJson != null) {
                    mAppModel = new AppModel(new JSONObject(appJson));
                }
            }
        } catch (Throwable e) {
            NLog.e("Unable to restore AppDetails");
        }
        return mAppModel;
    }

    public void updateApp(AppModel appModel) {
        // A null argument is ignored. Otherwise the new model replaces the cache and is persisted,
        // so later getters see it.
        if (appModel != null) {
            mAppModel = appModel;
            PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
        }
    }

    public void updateVersion(String version) {
        // Writes without a null check, relying on the constructor having set a model.
        mAppModel.version = version;
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public void clearAdditionalParam() {
        mAppModel.additionalAttributes = null;
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public void updateAdditionalParams(HashMap<String, String> additionalParams) {
        // Proceeds for a null map or a non-empty one. An empty map changes nothing, so {} leaves
        // the stored attributes as they were, while {"k":"v"} goes to the model and is persisted.
        if ((additionalParams == null) || !additionalParams.isEmpty()) {
            mAppModel.setAdditionalAttributesFromHashMap(additionalParams);
            PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
        }
    }

    public void updateAppName(String appName) {
        mAppModel.name = appName;
        PreferenceUtils.updateApp(mContext, mAppModel.toJsonString());
    }

    public String getAppName() {
        // Assigns getApp's result back to the cache. getApp returns the cached model unchanged
        // when one exists, so this reads the current name.
        mAppModel = getApp();
        return mAppModel != null ? mAppModel.name : null;
    }

    public String getAppVersion() {
        mAppModel = getApp();
        return mAppModel != null ? mAppModel.version : null;
    }

    public String getCreatedOnTime() {
        mAppModel = getApp();
        return mAppModel != null ? mAppModel.createdOn : null;
    }

    public String getUpdatedOnTime() {
        mAppModel = getApp();
        return mAppModel != null ? mAppModel.updatedOn : null;
    }
}
