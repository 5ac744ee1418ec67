/*
 * Application entry point that reads analytics settings and a secret from string resources looked
 * up by name at run time. It splices the settings into an initial configuration JSON and passes
 * that, with the secret, to NAZARASDK.init. The log level is set before init, and the app version
 * and base URL are set after it. The remaining parts of the JSON, such as ad retry counts of 4 and
 * the on or off state of each module, are fixed in code.
 */
package in.co.cc.nsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import in.co.cc.nsdk.analytics.FlurryAnalyticsManager;
import in.co.cc.nsdk.utils.ViewUtil;

import java.util.HashMap;

public class NordedexUnityApplication extends Application {

	private Context mContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		FlurryAnalyticsManager.enableLogBeforeInit(true);

		//Flurry Data
		String flurry_enable = getResources().getString(ViewUtil.getResId(mContext, "flurry_enable", "string"));
		String flurry_app_key = getResources().getString(ViewUtil.getResId(mContext, "flurry_app_key", "string"));

		//TreasureData
		String td_enable = getResources().getString(ViewUtil.getResId(mContext, "td_enable", "string"));
		String td_key = getResources().getString(ViewUtil.getResId(mContext, "td_key", "string"));
		String td_db_name = getResources().getString(ViewUtil.getResId(mContext, "td_db_name", "string"));
		String td_table_name = getResources().getString(ViewUtil.getResId(mContext, "td_table_name", "string"));
		String nsdk_events = getResources().getString(ViewUtil.getResId(mContext, "nsdk_events", "string"));
		// flurry_enable, td_enable, nsdk_events and game_events are spliced in unquoted, so each
		// resource must hold a JSON literal such as true, false or an array. The other values sit
		// inside quotes, so they must not contain unescaped quote characters.
		String game_events = getResources().getString(ViewUtil.getResId(mContext, "game_events", "string"));

		//AppConfig
		String initConfigJson =
				"{" +
					"\"evtenia\":{\"enable\":false,\"key\":\"xyz\",\"key2\":\"xyza\"}," +
					"\"google\":{\"enable\":true,\"client_id\":\"client_id\",\"client_secret\":\"client_secret\",\"redirect_uri\":\"https://developers.google.com\",\"scope\":\"https://www.googleapis.com\"}," +
					"\"analytics\":[{\"name\":\"FLURRY\",\"enable\":"+flurry_enable+",\"key\":\""+flurry_app_key+"\"},{\"name\":\"TREASUREDATA\",\"enable\":"+td_enable+",\"databaseName\":\""+td_db_name+"\",\"tableName\":\""+td_table_name+"\",\"key\":\""+td_key+"\",\"nsdk_events\":"+nsdk_events+",\"game_events\":"+game_events+"}]," +
					"\"ad\":{\"incentive\":[{\"name\":\"sequential\",\"sequential\":true,\"enable\":true,\"cache_top_priority\":true,\"retry_video\":4,\"retry_interstitial\":4}]}," +
					"\"push\":[{\"name\":\"gcm\",\"enable\":true,\"sender_id\":\"YOUR_GCM_SENDER_ID\",\"server_key\":\"YOUR_GCM_SERVER_KEY\"}]," +
					"\"game\":{}," +
					"\"leaderboard\":[]" +
				"}";

		//Set Log Level
		NAZARASDK.Logger.setLogLevel(4);

		//Init NAZARASDK
		HashMap<String, String> params = new HashMap<String, String>();
		String app_secret = getResources().getString(ViewUtil.getResId(mContext, "app_secret", "string"));
		// The message records only that the secret was read, never its value.
		Log.e("NSDK","====== Application app_secret loaded");
		params.put("x-nordedex-app-secret-key", app_secret);
		params.put("AppConfig_INITIAL_CONFIG", initConfigJson);
		// Both entries travel as strings in one map, and the config arrives as raw JSON text
		// rather than a parsed object.
		NAZARASDK.init(this, params);

		//App version
		NAZARASDK.App.updateVersion("1.00");
		NAZARASDK.URL.changeBaseURL("https://sdkgateway.example/api/v1");

	}

}
