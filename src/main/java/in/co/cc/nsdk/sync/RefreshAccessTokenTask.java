/*
 * Gets new tokens with the stored refresh token, then sends again a request that failed on an
 * expired token. refreshAccessToken wraps the pending request in a task and calls execute. execute
 * posts the refresh call through VolleyHelper with the task as internal observer. onApiResponse
 * then either resends the pending request or passes the failure to that request's own internal
 * observer. The Context and pending request are kept between the two calls.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;

import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.model.auth.AuthResponseModel;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.JsonParser;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshAccessTokenTask implements NetworkObserver {
	Context context;
	final CommonRequest pendingRequest;
	private RefreshAccessTokenTask(Context context, CommonRequest pendingRequest) {
		this.context = context;
		this.pendingRequest = pendingRequest;
	}
	
	/**
	 * Request id and api index both come from the refresh endpoint's enum entry, so the refresh
	 * call's response is keyed apart from the pending request.
	 */
	public void execute() {
		String url = NetworkConstants.BASE_URL + NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getUrl();
		CommonRequest request = new CommonRequest();
		request.setUrl(url);
		request.setHeaders(NetworkHelper.getGenericHeader(context));

		request.setId(NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId());
		request.setApiIndex(NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId());
		// 1 = POST
		request.setRequestType(1);
		
		// With no stored refresh token the body goes out as an empty JSON object; the call is
		// still made.
		String refreshToken = PreferenceUtils.getRefreshToken(context);
		
		JSONObject object = new JSONObject();
		if (refreshToken != null)
			try {
				object.put("refresh_token", refreshToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		request.setJsonData(object);

		request.setInternalObserver(this);
		VolleyHelper.getInstance(context).networkCall(request);
	}
	
	public static void refreshAccessToken(Context c, CommonRequest pendingRequest) {
		new RefreshAccessTokenTask(c , pendingRequest).execute();
	}
	
	/**
	 * On success the new tokens are stored and the pending request is sent again with headers
	 * that carry them; it keeps its own observers. On failure its internal observer gets the
	 * refresh call's response code and body, with the pending request's api index and external
	 * observer.
	 */
	@Override
	public void onApiResponse(boolean success, int responseCode,
			String response, String apiIndex, BaseObserver baseObserver) {
		if (success) {
			// Tokens are saved before the headers are rebuilt, since getGenericHeader builds them
			// from the context at that moment.
			AuthResponseModel.TokenModel tokens = JsonParser.parseAuthInitResponse(response).getTokenModel();
			PreferenceUtils.saveAccessToken(context, tokens.accessToken);
			PreferenceUtils.saveRefreshToken(context, tokens.refreshToken);
			pendingRequest.setHeaders(NetworkHelper.getGenericHeader(context));
			VolleyHelper.getInstance(context).networkCall(pendingRequest);
		}
		else {
			if (pendingRequest.getInternalObserver() instanceof NetworkObserver)
				((NetworkObserver) pendingRequest.getInternalObserver()).onApiResponse(false, responseCode, response, pendingRequest.getApiIndex(), pendingRequest.getExternalObserver());
			else if (pendingRequest.getInternalObserver() != null)
			{
				// In debug builds a wrong observer type throws; otherwise the failure is only
				// logged and the pending request's external observer is not told.
				if(NordedexConstants.DEBUG) {
					throw new ClassCastException("Observer is not NetworkObserver");
				} else {
					NLog.e("Observer is not NetworkObserver");
				}
			}
			else {
				NLog.e("Observer is null");
			}
		}
	}

	/**
	 * Left empty, so an expired-token answer to the refresh call itself does not start another
	 * refresh from here.
	 */
	@Override
	public void onTokenExpired(CommonRequest pendingRequest) {
	}
	


}
