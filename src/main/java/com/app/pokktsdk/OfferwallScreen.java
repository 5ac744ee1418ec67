/*
 * Runs an offerwall inside ShowOfferwallActivity using two WebViews. The main view loads the
 * campaign page, and every link tapped in it is handed to a second redirect view through
 * loadRedirectUrl. The redirect client reads tracking URLs: webredirect and selfredirect paths
 * give the points and transaction id, and a later store link is opened only if its id matches the
 * package captured earlier. Both paths write these values to SdkPreferences and to the shared
 * fields, then save a transaction in the background. A JavaScript bridge gets the campaign JSON
 * from the page, filters it and sends it back; initViews must run first because it binds every
 * view.
 */
package com.app.pokktsdk;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.CachedOfferIds;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinAdManager;
import com.app.pokktsdk.model.SdkPreferences;
import com.app.pokktsdk.util.ResponseParser;

public class OfferwallScreen {

	/**
	 * progressBar tracks the main page's determinate load progress; indeterminateProgressBar spins
	 * while the redirect view loads and is hidden once the main page reports progress.
	 */
	private ProgressBar progressBar, indeterminateProgressBar;
	WebView webView,redirectWebView;
	ShowOfferwallActivity activity;
	/** The max progress of the progress bar */
	private int maxProgress = 100;

	AdRequestParams offerwallManager;
	/**
	 * Shared by the redirect callbacks: the webredirect and selfredirect branches set these, and
	 * the store-link branch reads them. They stay null until the first tracking URL arrives.
	 */
	String packageName,transactionId,points;
	
	/**
	 * Only stores references; the WebViews and bars stay null until initViews runs.
	 */
	public OfferwallScreen(ShowOfferwallActivity activity2, AdRequestParams offerwallManager) {

		this.activity = activity2;

		this.offerwallManager = offerwallManager;
		
		Logger.e("GetCoinScreen:: isAboveICS "+(AndroidDeviceInfo.getApiVersion() >= 14));
	}
	
	/**
	 * Installs a new WebViewClient on the redirect view on every call, then loads the URL. The
	 * main view's shouldOverrideUrlLoading calls this, so every tapped link lands here.
	 */
	private void loadRedirectUrl(String url) {

		Logger.i("Redirected URL is :"+url);
		redirectWebView.getSettings().setJavaScriptEnabled(true);
		redirectWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				Logger.e("onPageFinished = " + url);
				
				if(indeterminateProgressBar.getVisibility() == View.VISIBLE) {
					
					indeterminateProgressBar.setVisibility(View.INVISIBLE);
				}
				if(!url.startsWith("market://details?"))
					super.onPageFinished(view, url);
				
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				Logger.e("onPageStarted = " + url);
				
				if(indeterminateProgressBar.getVisibility() == View.INVISIBLE) {
					
					indeterminateProgressBar.setVisibility(View.VISIBLE);
				}
				if(!url.startsWith("market://details?"))
					super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				
				indeterminateProgressBar.setVisibility(View.INVISIBLE);
				Logger.e("onReceivedError = " + failingUrl);
				
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			// Returning true stops the redirect view from loading the URL itself, which the store
			// branch always does; the webredirect, selfredirect and fallback branches return false
			// so the page loads in place.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				Logger.i("Redirected URL inside is :"+url);
				/*Check if url contain market url then start activity or continue web loading*/
				if(url.contains("appinstall") || url.contains("market://details?") 
						|| url.contains("https://play.google.com/store/apps/")){
					
					Logger.e("shouldOverrideUrlLoading appinstall/market trying to load market url "+url);
					
					// Stays empty unless an id parameter is found, and then fails the packageName
					// comparison below.
					String mPackage = "";
					
					String queryStringPairs[] = url.split("\\?");
					
					/*Fetch package name from url*/
					String query[] = (queryStringPairs.length > 1 ? queryStringPairs[1] : "").split("&");
					
					
					for(String pair : query) {
						
						Logger.e("shouldOverrideUrlLoading webredirect query string pair found "+pair);
						
						String parts[] = pair.split("=");
						
						Logger.e("shouldOverrideUrlLoading webredirect query string pair parts are "+parts.length);
						
						if("id".equalsIgnoreCase(parts[0]) && parts.length == 2) {
							
							Logger.e("shouldOverrideUrlLoading webredirect query string found package "+parts[1]);
							
							mPackage = parts[1];
							// TId briefly holds the package id; the matching branch then
							// overwrites it with transactionId.
							SdkPreferences.getInstance(activity).setTId(parts[1]);
						}
					}
					/*Compare it with the package name fetch from webredirect*/
					if(mPackage.equals(packageName)){
						try {

							Logger.e("shouldOverrideUrlLoading appinstall/market package name : "+mPackage);
							Logger.e("shouldOverrideUrlLoading appinstall/market t_id : "+transactionId);
							Logger.e("shouldOverrideUrlLoading appinstall/market points : "+points);

							// Marks this as the install flow: WebDirect false and AppInstall true,
							// along with the package, points and transaction id from the preceding
							// redirect.
							SdkPreferences.getInstance(activity).setPackageInstall(mPackage);
							SdkPreferences.getInstance(activity).setPoints(points);
							SdkPreferences.getInstance(activity).setTId(transactionId);

							SdkPreferences.getInstance(activity).setWebDirect(false);
							SdkPreferences.getInstance(activity).setAppInstall(true);

						} catch (Exception e) {
							Logger.printStackTrace("shouldOverrideUrlLoading" +" appinstall/market Error:",e);
						}

						Logger.e("shouldOverrideUrlLoading" +" appinstall/market install open true");

						// The background task reads SdkPreferences when it runs, so it saves the
						// values written just above.
						TellalinAdManager.runInBackground(new Runnable() {

							@Override
							public void run() {

								try {
									
									CachedOfferIds.saveTransaction(activity,  SdkPreferences.getInstance(activity),"0");
									
								} catch (Exception e) {
									
									Logger.printStackTrace(e);
								}
							}
						});

						if(url.contains("https://play.google.com/store/apps/")){

							url = url.replace("https://play.google.com/store/apps/", "market://");
							
							redirectWebView.stopLoading();
							try {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (ActivityNotFoundException e) {
								Logger.printStackTrace("shouldOverrideUrlLoading no activity for url " + url, e);
							}
							
							return true;
							
						} else {
							
							// appinstall and market URLs are passed to the external activity
							// unchanged.
							redirectWebView.stopLoading();
							try {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} catch (ActivityNotFoundException e) {
								Logger.printStackTrace("shouldOverrideUrlLoading no activity for url " + url, e);
							}
							return true;
						}
						
					} else {
						
						// fetched package not equal to webredirect package so the url is not loaded
						Logger.e(packageName+" not equal to " + mPackage);
						return true;
					}
					
					
				} else if (url.contains("webredirect")) {

					/*Fetch package name from url if present*/
					Logger.e("shouldOverrideUrlLoading webredirect trying to load web url "+url);

					// Takes values from the end of the path. For
					// ".../proceed/178/50/300758/webredirect", len-2 gives transactionId "300758"
					// and len-3 gives points "50". The len > 3 guard keeps index len-3 at 1 or
					// above.
					String tellalinParts[] = url.split("/");
					int len = tellalinParts.length;

					if(len > 3){
						try {

							transactionId = tellalinParts[len - 2];
							points = tellalinParts[len - 3];

							Logger.e("shouldOverrideUrlLoading webredirect t_id : "+transactionId);
							Logger.e("shouldOverrideUrlLoading webredirect points : "+points);

							SdkPreferences.getInstance(activity).setPoints(points);
							SdkPreferences.getInstance(activity).setTId(transactionId);
							// WebDirect true with AppInstall false sets this flow apart from the
							// install and selfredirect flows.
							SdkPreferences.getInstance(activity).setWebDirect(true);
							SdkPreferences.getInstance(activity).setAppInstall(false);

						} catch (Exception e) {

							Logger.printStackTrace("shouldOverrideUrlLoading" +" webredirect Error:",e);
						}

					} else {

						Logger.e("shouldOverrideUrlLoading webredirect url "
								+ url+" is not proper. expecting like "+"http://www.offerwall.example/mobile/proceed/178/50/300758/webredirect");
					}

					try {

						// With no "?", indexOf returns -1, so substring starts at 0 and the whole
						// URL is scanned as pairs. A package parameter is stored in packageName
						// for the later store-link check.
						String queryStringPairs[] = url.substring(url.indexOf("?")+1).split("&");
						for(String pair : queryStringPairs) {

							Logger.e("shouldOverrideUrlLoading webredirect query string pair found "+pair);

							String parts[] = pair.split("=");

							Logger.e("shouldOverrideUrlLoading webredirect query string pair parts are "+parts.length);

							if("package".equalsIgnoreCase(parts[0]) && parts.length == 2) {

								Logger.e("shouldOverrideUrlLoading webredirect query string found package "+parts[1]);

								packageName = parts[1];
								SdkPreferences.getInstance(activity).setPackageInstall(packageName);
							}
						}

					} catch (Exception e) {
						Logger.printStackTrace("shouldOverrideUrlLoading" +" webredirect query string parsing Error:",e);
					}

					TellalinAdManager.runInBackground(new Runnable() {

						@Override
						public void run() {

							try {
								
								CachedOfferIds.saveTransaction(activity,  SdkPreferences.getInstance(activity),"0");
								
							} catch (Exception e) {
								
								Logger.printStackTrace(e);
							}
						}
					});
					// The webredirect page itself still loads in the redirect view.
					return false;
				} else if (url.contains("selfredirect")) {

					/*Fetch package name from url if present*/
					Logger.e("shouldOverrideUrlLoading selfredirect trying to load web url "+url);

					// Same path parsing as webredirect, but both flags are set false and no
					// package query is read, so packageName keeps any earlier value.
					String tellalinParts[] = url.split("/");
					int len = tellalinParts.length;

					if(len > 3){
						try {

							transactionId = tellalinParts[len - 2];
							points = tellalinParts[len - 3];

							Logger.e("shouldOverrideUrlLoading selfredirect t_id : "+transactionId);
							Logger.e("shouldOverrideUrlLoading selfredirect points : "+points);

							SdkPreferences.getInstance(activity).setPoints(points);
							SdkPreferences.getInstance(activity).setTId(transactionId);
							SdkPreferences.getInstance(activity).setWebDirect(false);
							SdkPreferences.getInstance(activity).setAppInstall(false);

						} catch (Exception e) {

							Logger.printStackTrace("shouldOverrideUrlLoading" +" selfredirect Error:",e);
						}

					} else {

						Logger.e("shouldOverrideUrlLoading selfredirect url "
								+ url+" is not proper. expecting like "+"http://www.offerwall.example/mobile/proceed/178/50/300758/webredirect");
					}


					TellalinAdManager.runInBackground(new Runnable() {

						@Override
						public void run() {

							try {
								
								CachedOfferIds.saveTransaction(activity,  SdkPreferences.getInstance(activity),"0");
								
							} catch (Exception e) {
								
								Logger.printStackTrace(e);
							}
						}
					});
					
					return false;

				} else	{

					// Any other URL loads normally inside the redirect view.
					return false;
				}
			}
		});
		redirectWebView.loadUrl(url);
	}

	/**
	 * Initializes WebView Component and other view components. Attaches
	 * necessary chrome clients to the webview component for tracking page load
	 * progress and other stuff.
	 * @throws PokktException 
	 */
	@SuppressLint("SetJavaScriptEnabled")
	void initViews(TellalinConfig configObject) throws PokktException {

		activity.setContentView(activity.getResources().getIdentifier("tellalin_web_layout", "layout", activity.getApplicationContext().getPackageName()));
		webView = (WebView)activity.findViewById(activity.getResources().getIdentifier("id_tellalin_web", "id", activity.getApplicationContext().getPackageName()));
		int progressId = activity.getResources().getIdentifier("id_tellalin_progress", "id", activity.getApplicationContext().getPackageName());
		int webRedirectId  = activity.getResources().getIdentifier("id_tellalin_web_redirect", "id", activity.getApplicationContext().getPackageName());
		redirectWebView = (WebView)activity.findViewById(webRedirectId);
		
		int indeterminateProgressId = activity.getResources().getIdentifier("id_tellalin_indeterminate_progress", "id", activity.getApplicationContext().getPackageName());
		indeterminateProgressBar = (ProgressBar)activity.findViewById(indeterminateProgressId);
		progressBar = (ProgressBar)activity.findViewById(progressId);
		// Starts at 10 of 100 so the bar shows something before the first progress callback.
		progressBar.setProgress(10);
		progressBar.setMax(100);
		
		
		
		// Shows the determinate bar, hides the indeterminate one on any progress, and hides the
		// bar again when progress reaches maxProgress.
		webView.setWebChromeClient(new WebChromeClient() {

			/**
			 * Updates the progress bar
			 * 
			 * @param aProgress
			 *            Current progress
			 */
			public void updateProgress(int aProgress) {
				progressBar.setProgress(aProgress);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.e("GetCoinScreen:: WebChromeClient onProgressChanged ...");

				if (progressBar.getVisibility() == View.GONE) {

					progressBar.setVisibility(View.VISIBLE);
				}

				if (indeterminateProgressBar.getVisibility() == View.VISIBLE) {

					indeterminateProgressBar.setVisibility(View.INVISIBLE);
				}

				updateProgress(newProgress);

				if (newProgress == maxProgress) {

					progressBar.setVisibility(View.GONE);
				}

				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Logger.e("GetCoinScreen:: WebViewClient onPageFinished " + url);
				
				if(progressBar.getVisibility() == View.VISIBLE) {
					
					progressBar.setVisibility(View.GONE);
				}
				
				if(!url.startsWith("market://details?"))
					super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
				Logger.e("GetCoinScreen:: onPageStarted url is "+url);
				
				if(!url.startsWith("market://details?"))
					super.onPageStarted(view, url, favicon);
				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				
				super.onReceivedError(view, errorCode, description, failingUrl);
				Logger.e("Offerwall load failed: "+description+":"+failingUrl);
				
				// Any load error on the main page closes the whole offerwall activity.
				activity.finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Logger.e("GetCoinScreen:: shouldOverrideUrlLoading url is "+url);
				
				// Always returns true, so the main view never navigates away and the campaign list
				// stays loaded while the redirect view handles the link.
				loadRedirectUrl(url);
				return true;
			}
		});

		// Parameters are loaded into the shared instance before buildTokenQuery is called on it
		// below.
		AdRequestParams.getInstance()
		.load(activity, activity.config,true);
		StringBuilder querystring = new StringBuilder();
		HttpUtils.appendEncodedParam(querystring, "appId=",
				activity.config.getApplicationId());
		querystring.append(AdRequestParams.getInstance().buildTokenQuery());
		CampaignJsInterface myjavaScriptInterface = new CampaignJsInterface(activity);
		// Registered as AndroidFunction before loadUrl so the page's script can call
		// getCampaignList.
		webView.addJavascriptInterface(myjavaScriptInterface,"AndroidFunction");
		webView.getSettings().setJavaScriptEnabled(true);
		String url = "https://www.offerwall.example/mobile/userInfo?"
				+ querystring.toString();
		Logger.e("GetCoinScreen:: calling get campaign list with url "+url);
		webView.loadUrl(url);
		TellalinAdManager.sendAnalytics(activity, "offer wall open", null);

	}

	/**
	 * Bridge object exposed to page JavaScript; only methods annotated with JavascriptInterface
	 * can be called from the page.
	 */
	public class CampaignJsInterface {

		Context mContext;

		/** Instantiate the interface and set the context */
		CampaignJsInterface(Context c) {
			mContext = c;
		}
		/**
		 * JavaScript bridge calls arrive off the UI thread, so the WebView call is posted with
		 * runOnUiThread. A null filter result pushes nothing back, and the page keeps its
		 * unfiltered list.
		 */
		@JavascriptInterface
		public void getCampaignList(String campaign_list_json) {
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json start ...");
			Logger.e(campaign_list_json);
			Logger.e("MyJavaScriptInterface:: raw campaign_list_json end ...");
			final String campaignList = ResponseParser.getFilteredCampaignsJson(campaign_list_json,mContext);
			
			if(campaignList == null){
				
				Logger.e("Filtered Campaign List is empty");
			} else {
				
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json after filtering "+campaignList);
				activity.runOnUiThread(new Runnable() {
					public void run() {
	
						// The filtered JSON is inlined as the argument literal of the page's
						// updateCampaignList function.
						webView.loadUrl("javascript:updateCampaignList("+ campaignList +")");
					}
				});
				Logger.e("MyJavaScriptInterface:: filtering campaign_list_json end ...");
			}
		}
	}
}
