/*
 * Hosts the main web page inside a fragment of FragActMain. It inflates the layout and sets up the
 * WebView with a JavaScript bridge named "android", cookies and a tagged user agent. It then loads
 * either the site address or the alarm address, depending on the activity's isPlus flag and any
 * pending push data. Each navigation goes through WbClient, which hands non-HTTP schemes to other
 * apps, tags private-domain URLs with app parameters, handles login and logout, and sends payment
 * URLs to separate activities. The WebView and both addresses are static so the URL handler and
 * other code can reach them. The launch screen is hidden when the start page nears full progress
 * or after three seconds, whichever comes first.
 */
package com.dalrovan.cocoam_v1;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import kcp.PayAcntActivity;
import kcp.PayCardActivity;

@SuppressWarnings("Convert2Lambda")
public class FragFirst extends Fragment
{

	/**
	 * Assigned in setInit from the inflated layout and null until then. It is static, so code
	 * outside this instance can load URLs into it, in the same way this class drives
	 * FragSecond.mainWb and FragThird.mainWb.
	 */
	@SuppressWarnings("WeakerAccess")
    static public WebView mainWb = null;
	/**
	 * Read from the app data key "domain" in initWeb. onProgressChanged compares the current URL
	 * with this value and alarmDomain to decide when the start page has finished.
	 */
	static public String siteDomain = "";
	static public String alarmDomain = "";

	// 클래스 선언
	ClsCommon clsCommon = null;
	ClsApi clsApi 		= null;

	// 기본으로 쓰는 View
	@SuppressWarnings("WeakerAccess")
    View view = null;

	/**
	 * Dialog owned by the host activity. The alert, confirm and SSL prompts all reuse it,
	 * rewriting its title, body and button listeners before each show.
	 */
	private ClsDialog clsDialog = null;



	/**
	 * setInit must run after inflation, because it looks up the WebView inside the view assigned
	 * here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		//설정
		view = inflater.inflate(R.layout.frag_first, container, false);

		//기본 설정
		setInit();

		return view;
	}

	/*****************************************************************
	 * 기본 설정
	 *****************************************************************/
	private void setInit()
	{
		// The host must be a FragActMain. The fragment reuses that activity's helper instances
		// instead of building its own.
		clsCommon 	            = ((FragActMain) getActivity()).clsCommon;
		clsApi	 	            = ((FragActMain) getActivity()).clsApi;
		clsDialog               = ((FragActMain) getActivity()).clsDialog;

		mainWb 	                = view.findViewById(R.id.frag_first_webView);

		//웹뷰 세팅
		initWeb();
	}

	
	/*****************************************************************
	 * 웹뷰 세팅
	 *****************************************************************/

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWeb()
	{
		// Registers the bridge before JavaScript is enabled and before any URL loads, so the first
		// page can already call it.
		mainWb.addJavascriptInterface(new ClsJavascript(getActivity()), "android");
		mainWb.getSettings().setJavaScriptEnabled(true);
		mainWb.getSettings().setGeolocationEnabled(true);
		mainWb.getSettings().setLoadsImagesAutomatically(true);
		// LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are stale, and goes to the
		// network only on a cache miss.
		mainWb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mainWb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mainWb.getSettings().setSupportZoom(true);
		mainWb.getSettings().setBuiltInZoomControls(true);
		mainWb.getSettings().setDisplayZoomControls(false);
		// With multiple windows off, links that target a new window load in this same view, so
		// they also pass through WbClient.
		mainWb.getSettings().setSupportMultipleWindows(false);
		mainWb.getSettings().setSaveFormData(false);
		mainWb.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

		mainWb.setHorizontalScrollBarEnabled(false);
		mainWb.setVerticalScrollBarEnabled(true);
		mainWb.setVerticalScrollbarOverlay(true);

		mainWb.getSettings().setDomStorageEnabled(true);
		mainWb.getSettings().setAppCacheEnabled(false);

		// Every navigation decision belongs to WbClient. Its shouldOverrideUrlLoading returns true
		// on every path, so the WebView never follows a link by itself and only loads what
		// WbClient passes to loadUrl.
		mainWb.setWebViewClient(new WbClient());

		//flash
		mainWb.getSettings().setPluginState(WebSettings.PluginState.ON);

		//롤리팝 쿠키 접근 수정
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Mixed-content mode and third-party cookies exist only from Lollipop onward, hence
			// the version check. Compatibility mode lets an HTTPS page load some HTTP content.
			mainWb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(mainWb, true);
		}

		//UserAgent 값 설정
		String userAgent = mainWb.getSettings().getUserAgentString() + "COCOAM_ANDROID_APP";
		// The marker is appended with no separating space. An agent ending in "Safari/537.36"
		// becomes "...Safari/537.36COCOAM_ANDROID_APP", so server checks must match it as a
		// substring.
		mainWb.getSettings().setUserAgentString(userAgent);


		//url load
		siteDomain = clsCommon.getAppDataByName("domain");
		alarmDomain = clsCommon.getAppDataByName("alarm_domain");
		// With isPlus set, the site address always loads. Otherwise the alarm address loads only
		// when the activity holds push data with at least one entry; a null map and an empty map
		// both fall back to siteDomain.
		if (((FragActMain)getActivity()).isPlus)
		{
			mainWb.loadUrl(siteDomain);
		}
		else
		{
			Boolean isAlarm = false;
			HashMap<String, String> tempPushData = ((FragActMain)getActivity()).pushData;
			if (tempPushData != null)
			{
				if (tempPushData.size() > 0)
				{
					isAlarm = true;
				}
			}

			if (isAlarm)
			{
				mainWb.loadUrl(alarmDomain);
			}
			else
			{
				mainWb.loadUrl(siteDomain);
			}
		}

		mainWb.setWebChromeClient(new WbChromeClient(getActivity())
		{
			@Override
			public void onCloseWindow(WebView window)
			{
				super.onCloseWindow(window);
				onHideCustomView();
			}

			@Override
	        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
			{
				// Grants geolocation to every requesting origin without showing a prompt. The
				// final false means the grant is not retained, so this callback runs again on
				// later requests.
				callback.invoke(origin, true, false);
	        }
			

			// The three openFileChooser overloads chain down to this one-argument version, whose
			// body does nothing with the callback.
			public void openFileChooser(ValueCallback<Uri> uploadMsg)
			{

			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType)
			{
				openFileChooser(uploadFile);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
			{
				openFileChooser(uploadMsg, "");
			}


			// 안드로이드에서 javascriptalert 사용
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result)
			{
				
				// Shows the page's alert text in the shared dialog. Returning true tells the
				// WebView the alert is handled here, and the page's script stays blocked until
				// result.confirm() runs in the click listener.
				clsDialog.setTitle(getString(R.string.app_name));
				clsDialog.setBody(message);
				clsDialog.hideCancleBtn();
				clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clsDialog.closeDialog();
						result.confirm();
					}
				});
				clsDialog.showDialog();
				
				return true;
			}

			// 안드로이드에서 javascriptconfirm 사용
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) 
			{
				
				clsDialog.setTitle(getString(R.string.app_name));
				clsDialog.setBody(message);
				// Cancel maps to result.cancel(), so the JavaScript confirm returns false; Confirm
				// maps to result.confirm(), so it returns true. Each listener closes the dialog
				// first.
				clsDialog.btnCancle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clsDialog.closeDialog();
						result.cancel();
					}
				});
				clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						clsDialog.closeDialog();
						result.confirm();
					}
				});
				clsDialog.showDialog();
				
				return true;
			}
			
			
	        // Hides the launch screen only when the current URL equals the site or alarm address
	        // exactly and progress has reached 99 or more. contentEquals needs an exact character
	        // match, so a redirect, an added query or a trailing-slash difference never matches,
	        // and the timer below then does the hiding. getActivity() is checked because the
	        // fragment may have been detached when the callback fires.
	        public void onProgressChanged(WebView view, int progress)
			{
	            super.onProgressChanged(view, progress);

				if (view.getUrl() != null)
				{
					if (view.getUrl().contentEquals(siteDomain) || view.getUrl().contentEquals(alarmDomain))
					{
						// 로드를 다했을 때
						if (progress >= 99)
						{
							//getActivity()는 Fragment에서 동일한 Activity를 사용하기 위해 사용한 것
							if (getActivity() != null)
							{
								((FragActMain) getActivity()).hideLaunch();
							}
						}
					}
				}
	        }
		});

		//로딩 페이지 3초간 보여주기 위함
		Handler handler = new Handler();
		// Hides the launch screen after 3000 ms whatever the load progress. getActivity() is
		// checked because the fragment may be detached by then. hideLaunch can therefore run
		// twice, once from here and once from onProgressChanged.
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				if (getActivity() != null)
				{
					((FragActMain) getActivity()).hideLaunch();
				}
			}
		}, 3000);
	}



	/**
	 * Inner class, so it uses the enclosing fragment's clsCommon, clsDialog and getActivity()
	 * directly. It covers error logging, the SSL prompt, cookie sync after each load, and URL
	 * routing.
	 */
	public class WbClient extends WebViewClient
	{
		@SuppressWarnings("SpellCheckingInspection")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, 0, description, "");

			String errorCodeString = "";
			// Turns the error constant into its name for logging only. A code not listed leaves
			// errorCodeString empty, and the log then reads "Error : ".
			switch (errorCode)
			{
				case WebViewClient.ERROR_TOO_MANY_REQUESTS:
					errorCodeString = "ERROR_TOO_MANY_REQUESTS";
					break;

				case WebViewClient.ERROR_FILE_NOT_FOUND:
					errorCodeString = "ERROR_FILE_NOT_FOUND";
					break;

				case WebViewClient.ERROR_FILE:
					errorCodeString = "ERROR_FILE";
					break;

				case WebViewClient.ERROR_BAD_URL:
					errorCodeString = "ERROR_BAD_URL";
					break;

				case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
					errorCodeString = "ERROR_FAILED_SSL_HANDSHAKE";
					break;

				case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
					errorCodeString = "ERROR_UNSUPPORTED_SCHEME";
					break;

				case WebViewClient.ERROR_REDIRECT_LOOP:
					errorCodeString = "ERROR_REDIRECT_LOOP";
					break;

				case WebViewClient.ERROR_TIMEOUT:
					errorCodeString = "ERROR_TIMEOUT";
					break;

				case WebViewClient.ERROR_IO:
					errorCodeString = "ERROR_IO";
					break;

				case WebViewClient.ERROR_CONNECT:
					errorCodeString = "ERROR_CONNECT";
					break;

				case WebViewClient.ERROR_PROXY_AUTHENTICATION:
					errorCodeString = "ERROR_PROXY_AUTHENTICATION";
					break;

				case WebViewClient.ERROR_AUTHENTICATION:
					errorCodeString = "ERROR_AUTHENTICATION";
					break;

				case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
					errorCodeString = "ERROR_UNSUPPORTED_AUTH_SCHEME";
					break;

				case WebViewClient.ERROR_HOST_LOOKUP:
					errorCodeString = "ERROR_HOST_LOOKUP";
					break;

				case WebViewClient.ERROR_UNKNOWN:
					errorCodeString = "ERROR_UNKNOWN";
					break;
			}
			clsCommon.cmLog("onReceivedError", "Error : " + errorCodeString);
		}

		@Override
		public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
		{
			String errorString;

			// The four certificate-validity errors fall through to one shared message, and any
			// other primary error gets the generic message. The handler is resolved only inside
			// the dialog's click listeners, after the user answers.
			switch (error.getPrimaryError())
			{
				case SslError.SSL_UNTRUSTED:
					// trusted CA라고 인식되지 않는 경우

				case SslError.SSL_NOTYETVALID:
					// 인증서가 아직 유효하지 않은 경우

				case SslError.SSL_EXPIRED:
					// 만료된 경우

				case SslError.SSL_IDMISMATCH:
					// 인증서 이름이 웹 사이트 이름과 불일치할 경우

					errorString = "이 사이트의 보안 인증서는 신뢰할 수 없습니다. 계속 진행하시겠습니까?";
					break;

				default:
					errorString = "보인 인증서에 오류가 있습니다. 계속 진행하시겠습니까?";
					break;
			}

			clsDialog.setTitle(getString(R.string.app_name));
			clsDialog.setBody(errorString);
			clsDialog.btnCancle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clsDialog.closeDialog();
					handler.cancel();
				}
			});
			clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clsDialog.closeDialog();
					handler.cancel();
				}
			});
			clsDialog.showDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Flushes cookies to storage after every page finishes loading.
			CookieSyncManager.getInstance().sync();

			// A page whose URL contains send_sns.cm does not stay on screen: once it finishes
			// loading, the view steps back to the previous page.
			if (view.getUrl().contains("send_sns.cm"))
			{
				view.goBack();
			}
		}

		/**
		 * Routes each URL and always returns true, so pages stay in this view only through
		 * explicit loadUrl calls. The isPlus and non-isPlus branches handle non-HTTP schemes
		 * identically. They differ in how alarm, login and logout URLs are treated.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			clsCommon.cmLog("shouldOverrideUrlLoadingFrist", url);

			if (((FragActMain) getActivity()).isPlus)
			{
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					if (url.startsWith("photo://"))
					{
						clsCommon.showSelCameraAlbumDialog(getActivity(), "post");
					}
					else
					{
						// This generic VIEW intent is built for every non-photo scheme but is
						// started only in the final else branch. sms, tel and mailto build their
						// own intents, and a missing handler app is ignored silently.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());

						if (url.startsWith("sms:"))
						{
							Intent sIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							try
							{
								startActivity(sIntent);
							}
							catch (ActivityNotFoundException e)
							{
							}
						}
						else if (url.startsWith("tel:"))
						{
							Intent sIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							try
							{
								startActivity(sIntent);
							}
							catch (ActivityNotFoundException e)
							{
							}
						}
						else if (url.startsWith("mailto:"))
						{
							Intent sIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							try
							{
								startActivity(sIntent);
							}
							catch (ActivityNotFoundException e)
							{
							}
						}

						// 파일다운로드처리
						else if (url.contains("file_down.cm"))
						{
							Intent fIntent = new Intent(Intent.ACTION_VIEW);
							final String link = url.replace("newwin:", "http:");
							fIntent.setData(Uri.parse(link));
							startActivity(fIntent);
						}

						//새창처리
						else if (url.startsWith("newwin:"))
						{
							String link = url.replace("newwin:", "http:");
							clsCommon.showNewWebView(getActivity(), link);
						}
						else if(url.startsWith("intent:"))
						{
							clsCommon.cmLog("shouldOverrideUrlLoadingHtml","INTENT START");
							try
							{
								Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
								Uri uri = parsedIntent.getData();

								try
								{

									Intent hIntent = new Intent(Intent.ACTION_VIEW, uri);

									startActivity(hIntent);
								}
								catch (ActivityNotFoundException e)
								{
									Intent hIntent = new Intent(Intent.ACTION_VIEW);
									hIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
									startActivity(hIntent);
								}

							}
							catch (Exception e)
							{
								clsCommon.cmLog("shouldOverrideUrlLoadingHtml","INTENT ERROR : " + e.getMessage());
								e.printStackTrace();
							}
						}
						else
						{
							try
							{
								startActivity(intent);
							}
							catch (ActivityNotFoundException e2)
							{
							}
						}
					}
				}
				else
				{
					// Private-domain URLs other than login or logout get from_app and device_id
					// appended, using & when a query already exists. For example, "/board?id=3"
					// becomes "/board?id=3&from_app=android&device_id=<id>" and "/board" becomes
					// "/board?from_app=android&device_id=<id>". Because the check uses contains,
					// "login" anywhere in the URL, including the query, skips this step.
					if (clsCommon.checkPrivateDomain(url) && !url.contains("logout") && !url.contains("login"))
					{
						if (url.contains("?"))
						{
							url += "&from_app=android" + "&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
						}
						else
						{
							url += "?from_app=android" + "&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
						}
					}

					clsCommon.cmLog("shouldOverrideUrlLoadingHtml", url);

					// With isPlus, any URL containing "alarm" is not loaded here. Instead, the
					// third fragment's WebView reloads its alarm address and the pager switches to
					// index 2.
					if (url.contains("alarm"))
					{
						FragThird.mainWb.loadUrl(FragThird.alarmDomain);
						((FragActMain) getActivity()).changeViewPager(2);
					}
					else
					{
						// Login and logout load in this view directly. For logout, member state is
						// reset and web data cleared before the second and third fragments'
						// WebViews reload.
						if (url.contains("logout") || url.contains("login"))
						{
							if (url.contains("logout"))
							{
								((FragActMain) getActivity()).changeMemberInit();
								clsCommon.clearWebData();
							}

							FragSecond.mainWb.loadUrl(FragSecond.allAticle);
							FragThird.mainWb.loadUrl(FragThird.alarmDomain);

							view.loadUrl(url);
							return true;
						}

						// Addresses outside the private domain open in a separate web view, and
						// private ones stay here.
						if (!clsCommon.checkPrivateDomain(url))
						{
							clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));
						}
						else
						{
							//모바일 본인인증후 페이지 체크
							if (url.contains("mobile-ok"))
							{
								view.loadUrl(url);
							}
							else
							{
								//결제 url 체크
								if (url.contains("order_pay_kcp"))
								{
									//카드 결제 체크
									if (url.contains("card") || url.contains("phone") || url.contains("virtual"))
									{
										// Payment URLs are not loaded in this view. Any URL
										// containing card, phone or virtual goes to
										// PayCardActivity with request code 1. This check runs
										// first, so a URL that also contains "real" still ends up
										// here.
										Intent intent = new Intent();
										intent.setClass(getActivity(), PayCardActivity.class);
										intent.putExtra("order_url", url);
										startActivityForResult(intent, 1);
									}
									else if (url.contains("real"))
									{

										// Only payment URLs without card, phone or virtual reach
										// this check. A payment URL matching neither branch starts
										// no activity and loads nothing.
										Intent intent = new Intent();
										intent.setClass(getActivity(), PayAcntActivity.class);
										intent.putExtra("order_url", url);
										startActivityForResult(intent, 1);
									}
								}
								else
								{
									view.loadUrl(url);
								}
								// Cookies are synced after every private-domain navigation, the
								// payment hand-offs included.
								CookieSyncManager.getInstance().sync();
							}
						}
					}
				}
			}
			else
			{
				// Non-HTTP schemes are handled exactly as in the isPlus branch above.
				if (!url.startsWith("http://") && !url.startsWith("https://"))
				{
					if (url.startsWith("photo://"))
					{
						clsCommon.showSelCameraAlbumDialog(getActivity(), "post");
					}
					else
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());

						if (url.startsWith("sms:"))
						{
							Intent sIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							try
							{
								startActivity(sIntent);
							}
							catch (ActivityNotFoundException e)
							{
							}
						}
						else if (url.startsWith("tel:"))
						{
							Intent sIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							try
							{
								startActivity(sIntent);
							}
							catch (ActivityNotFoundException e)
							{
							}
						}
						else if (url.startsWith("mailto:"))
						{
							Intent sIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							try
							{
								startActivity(sIntent);
							}
							catch (ActivityNotFoundException e)
							{
							}
						}


						// 파일다운로드처리
						else if (url.contains("file_down.cm"))
						{
							Intent fIntent = new Intent(Intent.ACTION_VIEW);
							final String link = url.replace("newwin:", "http:");
							fIntent.setData(Uri.parse(link));
							startActivity(fIntent);
						}

						//새창처리
						else if (url.startsWith("newwin:"))
						{

							String link = url.replace("newwin:", "http:");
							clsCommon.showNewWebView(getActivity(), link);
						}
						else if(url.startsWith("intent:"))
						{
							clsCommon.cmLog("shouldOverrideUrlLoadingHtml","INTENT START");
							try
							{
								Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
								Uri uri = parsedIntent.getData();

								try
								{
									Intent hIntent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(hIntent);
								}
								catch (ActivityNotFoundException e)
								{
									Intent hIntent = new Intent(Intent.ACTION_VIEW);
									hIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
									startActivity(hIntent);
								}
							}
							catch (Exception e)
							{
								clsCommon.cmLog("shouldOverrideUrlLoadingHtml","INTENT ERROR : " + e.getMessage());
								e.printStackTrace();
							}
						}
						else
						{
							try
							{
								startActivity(intent);
							}
							catch (ActivityNotFoundException e2)
							{
							}
						}
					}
				}
				else
				{
					if (clsCommon.checkPrivateDomain(url) && !url.contains("logout") && !url.contains("login"))
					{
						if (url.contains("?"))
						{
							url += "&from_app=android" + "&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
						}
						else
						{
							url += "?from_app=android" + "&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
						}
					}

					clsCommon.cmLog("shouldOverrideUrlLoadingHtml", url);

					// Without isPlus, alarm URLs are not moved to another fragment. They only
					// reset the icon badge to 0 and then continue through the domain checks below,
					// while login and logout load here without reloading the other fragments.
					if (!url.contains("logout") && !url.contains("login"))
					{
						if (url.contains("alarm"))
						{
							clsCommon.updateIconBadge(getActivity(), 0);
						}
					}
					else
					{
						if (url.contains("logout"))
						{
							((FragActMain) getActivity()).changeMemberInit();
							clsCommon.clearWebData();
						}

						view.loadUrl(url);
						return true;
					}

					// From here on, routing matches the isPlus branch.
					if (!clsCommon.checkPrivateDomain(url))
					{
						clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));
					}
					else
					{
						//모바일 본인인증후 페이지 체크
						if (url.contains("mobile-ok"))
						{
							view.loadUrl(url);
						}
						else
						{
							//결제 url 체크
							if (url.contains("order_pay_kcp"))
							{
								//카드 결제 체크
								if (url.contains("card") || url.contains("phone") || url.contains("virtual"))
								{
									Intent intent = new Intent();
									intent.setClass(getActivity(), PayCardActivity.class);
									intent.putExtra("order_url", url);
									startActivityForResult(intent, 1);
								}
								else if (url.contains("real"))
								{

									Intent intent = new Intent();
									intent.setClass(getActivity(), PayAcntActivity.class);
									intent.putExtra("order_url", url);
									startActivityForResult(intent, 1);
								}
							}
							else
							{
								view.loadUrl(url);
							}
							CookieSyncManager.getInstance().sync();
						}
					}
				}
			}
			
			return true;
		}
	}


	/**
	 * Looks up a public no-argument WebView method by name through reflection and invokes it on
	 * mainWb. Lookup and invocation failures are only printed. Nothing happens while mainWb is
	 * null, which is the case before onCreateView.
	 */
	private void callHiddenWebViewMethod(String name)
	{
		if (mainWb != null)
		{
			try
			{
				Method method = WebView.class.getMethod(name);
				method.invoke(mainWb);
			}
			catch (NoSuchMethodException e)
			{
				e.printStackTrace();
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
			catch (InvocationTargetException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// createInstance must come before any getInstance call. onStart runs ahead of onResume and
		// onPause, and both of those call getInstance.
		CookieSyncManager.createInstance(getActivity());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops cookie syncing and pauses the WebView through reflection; onResume undoes both in
		// the same order.
		CookieSyncManager.getInstance().stopSync();
		callHiddenWebViewMethod("onPause");

		Log.e("tag","onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		callHiddenWebViewMethod("onResume");
		Log.e("tag","onstop");
	}

}
