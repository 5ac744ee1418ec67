/*
 * Sends CommonRequest objects through one process-wide Volley RequestQueue built on
 * EvteNiaClient's HTTP stack, and shares an ImageLoader backed by an in-memory bitmap cache.
 * networkCall sends each request down one of two paths. Persisted requests are written to the
 * database before SyncService is started. Other requests are built and queued at once. A request
 * carrying JSON data becomes a JsonObjectRequest; any other becomes a StringRequest. Both take
 * their headers and params from the CommonRequest when it sets them. Results reach the request's
 * internal observer through weakly held references, and only when that observer is a
 * NetworkObserver; a 401 goes to onTokenExpired instead of onApiResponse.
 */
package in.co.cc.nsdk.network;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evtenia.speed.EvteNiaClient;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.sync.SyncService;
import in.co.cc.nsdk.utils.LruCache;
import in.co.cc.nsdk.utils.NLog;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHelper {

	private static VolleyHelper mVolleyHelperInstance = null;
	private RequestQueue requestQueue = null;
	private ImageLoader imageLoader = null;
	private Context mContext;
	/**
	 * One minute, 1 * 60 * 1000 = 60000 ms. It is read each time a request is queued, so a change
	 * applies only to requests queued afterwards.
	 */
	public static int DEFAULT_TIMEOUT_MS = 1 * 60 * 1000;

	public static boolean expired = false;

	/**
	 * The queue must be created before the image loader, which is built on it. A failure is only
	 * printed and leaves the fields null, so the getters can return null.
	 */
	private VolleyHelper(Context appContext) {

		try {
			mContext = appContext;
			setVolleyRequestQueue(mContext);
			initImageLoader();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent first calls create one instance. The application context is
	 * kept rather than the caller's, and later calls ignore their argument. A null context on the
	 * first call throws NullPointerException from getApplicationContext.
	 */
	public synchronized static VolleyHelper getInstance(Context appContext) {
		if (mVolleyHelperInstance == null) {
			mVolleyHelperInstance = new VolleyHelper(appContext.getApplicationContext());
		}
		return mVolleyHelperInstance;
	}

	private void initImageLoader() {

		try {
			if (imageLoader == null) {
				imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
					// Keyed by image URL, with 100 as the capacity argument; how that limit is
					// counted is up to the utils LruCache.
					private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(100);

					@Override
					public Bitmap getBitmap(String url) {
						Bitmap b = null;
						// A cache failure is swallowed and returns null, which ImageLoader treats
						// as a miss and loads from the network.
						try {
							b = cache.get(url);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						return b;
					}

					@Override
					public void putBitmap(String url, Bitmap bitmap) {
						try {
							cache.put(url, bitmap);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				});

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public ImageLoader getImageLoader() {

		return imageLoader;
	}

	private void setVolleyRequestQueue(Context aContext) {

		try {
			if (requestQueue == null) {
				// Volley.newRequestQueue creates and starts the queue, with EvteNiaClient
				// supplying the HTTP stack used for every request.
				requestQueue = Volley.newRequestQueue(aContext, EvteNiaClient.httpStack());
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public RequestQueue getVolleyRequestQueue() {

		return requestQueue;
	}

	/**
	 * A null cr throws inside the try at cr.getJsonData(), and that exception is only printed.
	 * Otherwise isPersist alone decides between storing and sending now.
	 */
	public void networkCall(CommonRequest cr) {

		try {
			NLog.d("RequestJson " + cr.getJsonData());
			if (cr.isPersist()) {
				networkCallPersist(cr);
			} else {
				networkCallImmediate(cr);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void networkCallImmediate(CommonRequest cr) {

		try {
			// Guards direct callers; calls coming through networkCall have already dereferenced
			// cr.
			if (cr == null) {
				NLog.e("Request is null aborting ");

				return;
			}

			Request<?> requestCall = getGenericRequest(cr);

			if (requestCall != null) {
				// With 60000 ms, one retry and multiplier 1.0, the first attempt waits 60000 ms.
				// The single retry waits 60000 + 60000 * 1.0 = 120000 ms.
				requestCall.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 1, 1.0F));
				// Tagging by API index lets RequestQueue.cancelAll with that index drop every
				// pending request for it.
				requestCall.setTag(cr.getApiIndex());
				requestQueue.add(requestCall);
				NLog.d("Request placed " + cr.toString());

			} else {
				// Status 0 marks that nothing was sent. The log text itself is passed as the
				// response string.
				String res = "Unable to make request " + cr.toString();
				NLog.e(res);
				// report the failure for a request that could not be built

				if (cr.getInternalObserver() != null && cr.getInternalObserver() instanceof in.co.cc.nsdk.network.observers.NetworkObserver) {
					((in.co.cc.nsdk.network.observers.NetworkObserver) cr.getInternalObserver()).onApiResponse(false, 0, res, cr.getApiIndex(),
							cr.getExternalObserver()); 
				} 

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The request row is inserted before SyncService is started, and no Volley request is built on
	 * this path. Errors from either step are only printed.
	 */
	public void networkCallPersist(CommonRequest cr) {

		try {
			MySQLiteHelper.getInstance(mContext).insertCommonRequest(cr);
			SyncService.startService(mContext);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when building throws, which networkCallImmediate reports to the observer as a
	 * failed request.
	 */
	private Request<?> getGenericRequest(CommonRequest cr) {

		Request<?> requset = null;

		try {
			if (cr.getJsonData() != null) { // requests with json data are sent as json
				requset = getPostJsonRequest(cr);
			} else {
				requset = getGenericStringRequest(cr);
			}

			return requset;

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return requset;

	}

	private Request<?> getPostJsonRequest(final CommonRequest cr) {

		JsonObjectRequest jsObjRequest = null;
		try {

			// Method, URL and body come from the CommonRequest. The overrides below use its
			// headers and params only when they are non-null; otherwise Volley's defaults apply,
			// an empty header map and null params.
			jsObjRequest = new JsonObjectRequest(cr.getRequestType(), cr.getUrl(), cr.getJsonData(),
					new VolleyNetworkResponseListener(cr.getInternalObserver(), cr.getExternalObserver(), cr.getApiIndex()),
					new VolleyErrorListener(cr.getInternalObserver(), cr.getExternalObserver(), cr.getApiIndex(), cr)) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					Map<String, String> headers = null;
					if (cr.getHeaders() != null) {
						headers = cr.getHeaders();
					} else {
						headers = super.getHeaders();
					}
					return headers;
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					Map<String, String> params = null;
					if (cr.getParam() != null) {
						params = cr.getParam();
					} else {
						params = super.getParams();
					}

					return params;
				}

			};

		} catch (Throwable e) {
			e.printStackTrace();
		}

		return jsObjRequest;
	}

	/**
	 * Reached from getGenericRequest only when the JSON data is null. For methods with a body,
	 * Volley form-encodes the map returned by getParams.
	 */
	private Request<?> getGenericStringRequest(final CommonRequest cr) {

		StringRequest strObjRequest = null;

		try {
			if (cr.getRequestType() == Request.Method.GET && cr.getJsonData() != null) {
				// cant process GET request with json data
				NLog.e("cant process GET request with json data");
				return null;
			}

			strObjRequest = new StringRequest(cr.getRequestType(), cr.getUrl(), new VolleyStringResponseListener(cr.getInternalObserver(), cr.getExternalObserver(), cr.getApiIndex()),
					new VolleyErrorListener(cr.getInternalObserver(), cr.getExternalObserver(), cr.getApiIndex(), cr)) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {

					Map<String, String> headers = null;
					if (cr.getHeaders() != null) {
						headers = cr.getHeaders();
					} else {
						headers = super.getHeaders();
					}
					return headers;
				}

				@Override
				protected Map<String, String> getParams() throws AuthFailureError {

					Map<String, String> params = null;
					if (cr.getParam() != null) {
						params = cr.getParam();
					} else {
						params = super.getParams();
					}

					return params;
				}
			};
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return strObjRequest;
	}

	public void destroyAllRequests() {
	}

	/**
	 * Observers are held weakly, so a pending request does not keep them alive. If the internal
	 * one has been collected, the response is logged and dropped.
	 */
	private class VolleyStringResponseListener implements Response.Listener<String> {

		private WeakReference<BaseObserver> internalObserver = null;
		private WeakReference<BaseObserver> externalObserver = null;
		private String apiIndex;

		public VolleyStringResponseListener(BaseObserver bo, BaseObserver typedObserver, String index) {

			apiIndex = index;
			if (bo != null) {
				internalObserver = new WeakReference<BaseObserver>(bo);
			}
			if (typedObserver != null) {
				externalObserver = new WeakReference<BaseObserver>(typedObserver);
			}
		}

		@Override
		public void onResponse(String response) {

			NLog.d("API INDEX " + apiIndex + " RESPONSE\n" + response);
			if (internalObserver == null || internalObserver.get() == null) {
				return;
			}

			if (internalObserver != null && internalObserver.get() != null
					&& internalObserver.get() instanceof in.co.cc.nsdk.network.observers.NetworkObserver) {
				// A null body is reported as a failure with code 0. Any non-null body, even an
				// empty one, is reported as a success with code 200.
				int error = (response != null) ? 200 : 0;
				BaseObserver ev = null;
				boolean success = (response != null) ? true : false;
				((in.co.cc.nsdk.network.observers.NetworkObserver) internalObserver.get()).onApiResponse(success, error, response, apiIndex, (externalObserver != null) ? externalObserver.get() : ev);
			}

			return;
		}
	}

	/**
	 * Each delivered JSON object is reported as a success with code 200, its toString() form
	 * passed as the response.
	 */
	private static class VolleyNetworkResponseListener implements Response.Listener<JSONObject> {
		private WeakReference<BaseObserver> internalObserver = null;
		private WeakReference<BaseObserver> externalObserver = null;
		/**
		 * The "-1" default is always replaced in the constructor, and by null when the index is
		 * null.
		 */
		private String requestCode = "-1";

		public VolleyNetworkResponseListener(BaseObserver bo, BaseObserver typedObserver, String index) {

			requestCode = index;
			if (bo != null) {
				internalObserver = new WeakReference<BaseObserver>(bo);
			}
			if (typedObserver != null) {
				externalObserver = new WeakReference<BaseObserver>(typedObserver);
			}
		}

		@Override
		public void onResponse(JSONObject jsonObject) {

			NLog.d(jsonObject + requestCode);
			if (internalObserver == null || internalObserver.get() == null) {
				return;
			}

			if (internalObserver != null && internalObserver.get() != null
					&& internalObserver.get() instanceof in.co.cc.nsdk.network.observers.NetworkObserver) {
				((in.co.cc.nsdk.network.observers.NetworkObserver) internalObserver.get()).onApiResponse(true, 200, jsonObject.toString(), requestCode,
						(externalObserver == null) ? null : externalObserver.get());
			}
		}

	}

	/**
	 * Besides the weak observers, this listener holds the CommonRequest itself so that a 401 can
	 * hand that same request to onTokenExpired.
	 */
	private static class VolleyErrorListener implements Response.ErrorListener {
		private WeakReference<BaseObserver> internalObserver = null;
		private WeakReference<BaseObserver> externalObserver = null;
		private String requestCode = "-1";
		private CommonRequest currentRequest;

		public VolleyErrorListener(BaseObserver bo, BaseObserver typedObserver, String index, CommonRequest currentRequest) {

			if (bo != null) {
				internalObserver = new WeakReference<BaseObserver>(bo);
			}
			if (typedObserver != null) {
				externalObserver = new WeakReference<BaseObserver>(typedObserver);
			}
			requestCode = index;
			this.currentRequest = currentRequest;
		}

		@Override
		public void onErrorResponse(VolleyError volleyErr) {

			NLog.e(volleyErr + requestCode);
			// The message comes from the VolleyError first. Failing that, the response bytes are
			// decoded with the platform charset. With no network response, that access throws, the
			// exception is printed, and the message stays null.
			String errorMessage = null;

			int errorStatusCode = 0;
			if (volleyErr != null) {
				errorMessage = volleyErr.getMessage();
				if (errorMessage == null) {
					try {
						errorMessage = new String(volleyErr.networkResponse.data);
						NLog.e("onErrorResponse msg " + errorMessage);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				// The status code stays 0 when no HTTP response arrived.
				if (volleyErr.networkResponse != null) {
					errorStatusCode = volleyErr.networkResponse.statusCode;
					NLog.e("onErrorResponse  errorCode" + errorStatusCode);
				}
			}

			// Logging above runs first, so errors are logged even when no observer remains.
			if (internalObserver == null || internalObserver.get() == null) {
				return;
			}

			if (internalObserver != null && internalObserver.get() != null
					&& internalObserver.get() instanceof in.co.cc.nsdk.network.observers.NetworkObserver) {

				// For 401 the external observer is not notified from here. Any other code,
				// including 0, goes to onApiResponse as a failure.
				if (errorStatusCode == 401) {
					((in.co.cc.nsdk.network.observers.NetworkObserver) internalObserver.get()).onTokenExpired(currentRequest);
				} else {
					((in.co.cc.nsdk.network.observers.NetworkObserver) internalObserver.get()).onApiResponse(false, errorStatusCode, errorMessage, requestCode,
							(externalObserver == null) ? null : externalObserver.get());
				}
			} 
		}
	}

}
