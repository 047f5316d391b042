/*
 * Shows the page named by the launching intent's "url" extra in a full-screen WebView, with a
 * title bar that follows the page title, a progress bar and a close button. The "android"
 * JavaScript bridge is attached only when ClsCommon.checkPrivateDomain accepts the URL, and this
 * is checked again on every http(s) navigation the client takes over. JavaScript alerts, confirms
 * and SSL errors all go through the one shared ClsDialog. Links that are not http(s) are handed to
 * other apps as intents. The close button, or back at the first history entry, tears down the
 * WebView and finishes with a slide-out animation.
 */
package com.dalrovan.cocoam_v1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NewWebView extends FragmentActivity{

	/**
	 * Both context fields point to this activity once onCreate runs; they are what the dialog,
	 * common helper, bridge and chrome client receive.
	 */
	private Context 		newWebviewCon		= null;
	private FragmentActivity newWebviewAct 		= null;

	private WebView			newWebview			= null;
	private ProgressBar	newWebviewProgress	= null;
	private TextView		newWebviewTitle		= null;
	private ImageView		newWebviewImage		= null;
    /**
     * One dialog instance serves alert, confirm and SSL prompts, and each prompt rebinds the
     * button listeners, so the most recently shown prompt owns the buttons.
     */
    public ClsDialog clsDialog = null;
	private ClsCommon clsCommon = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_web_view);


		newWebviewCon 	= this;
		newWebviewAct	= this;
        clsDialog = new ClsDialog(newWebviewCon);
		clsCommon = new ClsCommon(newWebviewCon);

		// The extra is read without a check, so a missing extra passes null on to initWeb.
		String url = getIntent().getStringExtra("url");

		initWeb(url);

	}

	private void initWeb(String url) {

		newWebview			= (WebView)findViewById(R.id.new_webview);


		newWebviewProgress	= (ProgressBar)findViewById(R.id.new_webview_progress);
		newWebviewTitle		= (TextView)findViewById(R.id.new_webview_title);
		newWebviewImage		= (ImageView)findViewById(R.id.new_webview_close);
		// LightingColorFilter computes channel * mul / 255 + add; with black for both, every RGB
		// channel becomes 0, so the close icon background turns solid black and keeps its alpha.
		newWebviewImage.getBackground().setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
		newWebviewImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideNewWebView();
			}
		});

		// The bridge decision uses only the initial URL here; later http(s) navigations re-run it
		// in shouldOverrideUrlLoading.
		setJavascriptBridge(newWebview, url);
		newWebview.getSettings().setJavaScriptEnabled(true);
		newWebview.getSettings().setGeolocationEnabled(true);
		newWebview.getSettings().setLoadsImagesAutomatically(true);
		// Cache-first mode would serve stale copies, but the cache is emptied before the first
		// load and again after each page finishes.
		newWebview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		newWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		newWebview.getSettings().setSupportZoom(true);
		newWebview.getSettings().setBuiltInZoomControls(true);
		newWebview.getSettings().setDisplayZoomControls(false);
		newWebview.getSettings().setSupportMultipleWindows(false);
		newWebview.getSettings().setSaveFormData(false);
		newWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		newWebview.setHorizontalScrollBarEnabled(false);
		newWebview.setVerticalScrollBarEnabled(true);
		newWebview.setVerticalScrollbarOverlay(true);
		newWebview.getSettings().setDomStorageEnabled(true);// 로컬 스토리지 허용
		newWebview.getSettings().setAppCacheEnabled(false);
		newWebview.setWebViewClient(new WbClient());
		newWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
		newWebview.clearCache(true);
		newWebview.clearHistory();
		newWebview.clearView();

		CookieManager cookieManager = CookieManager.getInstance(); 
		// setMixedContentMode and setAcceptThirdPartyCookies exist only from API 21, so older
		// devices skip both and keep the platform cookie defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			newWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); 
			cookieManager.setAcceptCookie(true);
			cookieManager.setAcceptThirdPartyCookies(newWebview, true);
		}

		String agent = newWebview.getSettings().getUserAgentString();
		// The marker is appended with no separator, so the User-Agent ends directly in it and the
		// server can recognise the app by that suffix.
		agent = agent + "COCOAM_ANDROID_APP";// User-Agent 변환
		newWebview.getSettings().setUserAgentString(agent);

		// 추가 설정
		newWebview.setWebChromeClient(new WbChromeClient(newWebviewAct) {

			@Override
			public void onCloseWindow(WebView window) {
				super.onCloseWindow(window);
				onHideCustomView();
			}

			// 위치 권한 요청은 사이트 도메인에만 허용
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Location is granted only to origins that checkPrivateDomain accepts, and retain
				// is false, so the origin is asked again next time instead of being remembered.
				callback.invoke(origin, clsCommon.checkPrivateDomain(origin), false);
			}

			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
				openFileChooser(uploadFile);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			}
			
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// The three-argument variant forwards with an empty accept type to the
				// two-argument one, which in turn calls the one-argument variant.
				openFileChooser(uploadMsg, "");
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				clsDialog.setTitle(getString(R.string.app_name));
				clsDialog.setBody(message);
				// An alert needs only OK, so the cancel button is hidden before showing.
				clsDialog.hideCancleBtn();
				clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clsDialog.closeDialog();
						result.confirm();
					}
				});
				clsDialog.showDialog();

				// Returning true tells the WebView the app shows the dialog itself; the page's
				// alert() stays blocked until result.confirm() runs on OK.
				return true;
                
                
			}

			// 자바 스크립트의 confirm() 을 사용하기 위한 작업
			// js 에서 confirm 을 사용하려면 webView 에서 세팅을 해주어야 한다.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

				clsDialog.setTitle(getString(R.string.app_name));
				clsDialog.setBody(message);
				// Each button resolves the JsResult exactly once, so the page's confirm() returns
				// false on cancel and true on OK.
				clsDialog.btnCancle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clsDialog.closeDialog();
						result.cancel();
					}
				});
				clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						clsDialog.closeDialog();
						result.confirm();
					}
				});
				clsDialog.showDialog();

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 99 counts as done: at 99 or 100 the bar is reset to 0 and hidden, while at 50 it
				// is shown with progress 50.
				if(newProgress >= 99){
					newWebviewProgress.setProgress(0);
					newWebviewProgress.setVisibility(View.GONE);
				}else{
					newWebviewProgress.setVisibility(View.VISIBLE);
					newWebviewProgress.setProgress(newProgress);
				}
			}

			@Override 
			public void onReceivedTitle(WebView view, String title) { 
				super.onReceivedTitle(view, title); 
				newWebviewTitle.setText(title);
			}

		});

		newWebview.loadUrl(url);

	}

	// 앱 연동 스크립트는 사이트 도메인에만 허용
	private void setJavascriptBridge(WebView view, String url) {
		// The interface is removed for other domains so that a page reached by navigating off the
		// site loses the bridge added for an earlier page.
		if (clsCommon.checkPrivateDomain(url)) {
			view.addJavascriptInterface(new ClsJavascript(newWebviewCon), "android");
		} else {
			view.removeJavascriptInterface("android");
		}
	}

	/**
	 * The order matters: blank the page and stop loading, detach both clients so no callbacks
	 * reach this closing activity, destroy, then null the field so onDestroy and
	 * callHiddenWebViewMethod skip it.
	 */
	public void hideNewWebView(){

		newWebview.loadUrl("about:blank");
		newWebview.stopLoading();
		newWebview.setWebChromeClient(null);
		newWebview.setWebViewClient(null);
		newWebview.destroy();
		newWebview = null;

		finish();
	}

	@Override
	public void finish(){
		super.finish();
		// Setting the transition after super.finish() gives every close path, including the
		// system's own, the same slide-out-to-bottom animation.
		overridePendingTransition(R.anim.anim_hold, R.anim.anim_slide_out_bottom);
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		// Back walks the WebView history first and only closes the screen when there is nothing
		// left to go back to.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (newWebview.canGoBack()) {
				newWebview.goBack();
			} else {
				hideNewWebView();
			}

			break;
		default :
			// Other keys keep the activity's default handling and its return value.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it; each failure is only
	 * printed, and nothing happens once hideNewWebView has nulled the field.
	 */
	private void callHiddenWebViewMethod(String name) {
		if (newWebview != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(newWebview);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} // try
		} // if
	}

	@Override 
	public void onPause() {
		super.onPause(); 
		// Pauses the WebView's own processing together with the activity; onResume below resumes
		// it.
		callHiddenWebViewMethod("onPause"); 
		Log.e("tag","onPause");
	}

	@Override 
	public void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
		Log.e("tag","onstop");
	}

	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// The field is null when hideNewWebView already destroyed the WebView, so the check avoids
		// destroying it a second time.
		if (newWebview != null) {
			newWebview.destroy();
		}
	}

	//    웹뷰 예외처리(시작)
	public class WbClient extends WebViewClient{

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			super.onReceivedError(view, 0, description, "");

			switch (errorCode) {
			default:
				break;
			}

		}


		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			String message;
			// The four listed error kinds share one message text and every other kind gets a
			// second text.
			switch (error.getPrimaryError()) {

			case SslError.SSL_UNTRUSTED:
				message = "\uc774 \uc0ac\uc774\ud2b8\uc758 \ubcf4\uc548 \uc778\uc99d\uc11c\ub294 \uc2e0\ub8b0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uacc4\uc18d \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
				break;
			case SslError.SSL_EXPIRED:
				message = "\uc774 \uc0ac\uc774\ud2b8\uc758 \ubcf4\uc548 \uc778\uc99d\uc11c\ub294 \uc2e0\ub8b0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uacc4\uc18d \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
				break;
			case SslError.SSL_IDMISMATCH:
				message = "\uc774 \uc0ac\uc774\ud2b8\uc758 \ubcf4\uc548 \uc778\uc99d\uc11c\ub294 \uc2e0\ub8b0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uacc4\uc18d \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
				break;
			case SslError.SSL_NOTYETVALID:
				message = "\uc774 \uc0ac\uc774\ud2b8\uc758 \ubcf4\uc548 \uc778\uc99d\uc11c\ub294 \uc2e0\ub8b0\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \uacc4\uc18d \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
				break;
			default:
				message = "\ubcf4\uc778 \uc778\uc99d\uc11c\uc5d0 \uc624\ub958\uac00 \uc788\uc2b5\ub2c8\ub2e4. \uacc4\uc18d \uc9c4\ud589\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?";
				break;
			}

			clsDialog.setTitle(getString(R.string.app_name));
			clsDialog.setBody(message);
			// Each button closes the dialog and calls handler.cancel(), so the page load is
			// aborted whichever is pressed.
			clsDialog.btnCancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clsDialog.closeDialog();
					handler.cancel();
				}
			});
			clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clsDialog.closeDialog();
					handler.cancel();
				}
			});
			clsDialog.showDialog();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			//페이지 로드가 끝나면 캐시 삭제
			newWebview.clearCache(true);
			// Uses the activity's field rather than the view argument; both refer to the same
			// WebView while the activity is open.
			newWebview.clearView();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Intent intent = null;

			Log.d("jef", url);

			// Web links load inside this WebView after the bridge is re-checked for the new URL;
			// returning true stops the WebView from loading the same URL a second time.
			if(url.startsWith("http://") || url.startsWith("https://")){
				setJavascriptBridge(view, url);
				view.loadUrl(url);
				return true;
			}

			// This generic view intent is built for every other scheme but used only by the final
			// else branch; the application id extra lets a browser reuse one window for this app.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
			// sms and mailto use ACTION_SENDTO and tel uses ACTION_DIAL, which opens the dialer
			// without calling; with no handler app, the link is ignored.
			if(url.startsWith("sms:")){
				Intent sintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				try {
					startActivity(sintent);
				} catch (ActivityNotFoundException ex) {
				}
			}
			
			else if( url.startsWith( "tel:" ) )
            {
                Intent sintent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ) );
                try {
                    startActivity( sintent );
                } catch (ActivityNotFoundException ex) {
                }
            }

			else if( url.startsWith( "mailto:" ) )
            {
                Intent sintent = new Intent( Intent.ACTION_SENDTO, Uri.parse( url ) );
                try {
                    startActivity( sintent );
                } catch (ActivityNotFoundException ex) {
                }
            }

			/* intent 딥링크 처리 */
			else if( url.startsWith( "intent:" ) )
			{
				// The intent: URI is parsed and only its data URI is opened; if no app handles it,
				// the market page for the intent's package is opened, and parse errors or a
				// missing market app end in the outer catch.
				try {
					// intent 파싱
					Intent parsedIntent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
					// intent 의 데이터 URI 추출
					Uri uri = parsedIntent.getData();

					try
					{
						// 중요. URI 연결
						Intent goIntent = new Intent( Intent.ACTION_VIEW, uri ); //url 호출
						startActivity( goIntent ); //url 호출
					}
					catch ( ActivityNotFoundException e )
					{
						// 처리할 앱이 없으면 마켓 설치화면으로 보냄
						Intent marketIntent = new Intent( Intent.ACTION_VIEW );
						marketIntent.setData ( Uri.parse ( "market://details?id=" + parsedIntent.getPackage () ) );
						startActivity( marketIntent );
					}
				} catch ( Exception e ) {
					e.printStackTrace();
				}
			}

			else
			{
				try {
					// Any other scheme goes to whatever app can handle the intent, and nothing
					// happens if there is none.
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {

				}
			}

			// Always true, so the WebView itself never tries to load a non-web scheme.
			return true;
		}

	}
}
