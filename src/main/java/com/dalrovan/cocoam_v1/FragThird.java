/*
 * Hosts a WebView that loads an alarm page built from the app's "domain" setting and exposes an
 * interface named "android" to page scripts. onCreateView runs setInit, which borrows ClsCommon
 * and ClsDialog from the hosting FragActMain before initWeb configures and loads the WebView;
 * setEvent then colours the title bar, and both steps need clsCommon set first. Script alerts,
 * confirms and certificate errors go through the one shared ClsDialog. Each link click goes either
 * to a separate web view or to FragFirst's WebView on pager page 0. Lifecycle callbacks pause and
 * resume cookie syncing and the WebView.
 */
package com.dalrovan.cocoam_v1;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FragThird extends Fragment{
    /**
     * Static, so other classes can reach this WebView directly. It is null before the first
     * onCreateView and is replaced each time the fragment's view is created.
     */
    public static WebView mainWb = null;
    /**
     * Holds the alarm page URL computed in initWeb. Being static, one value is shared by every
     * instance of this fragment.
     */
    public static String alarmDomain = "";

    /**
     * Borrowed from the hosting FragActMain in setInit and null until then.
     */
    ClsCommon clsCommon = null;
    View view = null;
    private ClsDialog clsDialog = null;

    private LinearLayout fragThirdSettingTitleLayout = null;

    // onCreate
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment framework attaches the returned view.
        // setInit looks up children in it, so it must be set first.
        view = inflater.inflate(R.layout.frag_third, container, false);

        setInit();
        setEvent();

        return view;
    }

    private void setEvent(){

        // Title Layout BackgroundColor
        String titleBackgroundColor = "#ff0000";
        // Red is kept unless the "color_top_point" setting is non-empty. The setting is read
        // twice, once to test it and once to use it.
        if (!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))) {
            titleBackgroundColor = clsCommon.getAppDataByName("color_top_point");
        }
        // Color.parseColor throws IllegalArgumentException if the stored value is not a colour
        // string such as "#rrggbb" or a known colour name, and that aborts onCreateView.
        fragThirdSettingTitleLayout.setBackgroundColor(Color.parseColor(titleBackgroundColor));
    }


    // Layout Setting Method
    private void setInit(){
        // The host activity must be a FragActMain, or this cast throws ClassCastException.
        clsCommon = ((FragActMain)getActivity()).clsCommon;
        clsDialog = ((FragActMain)getActivity()).clsDialog;

        mainWb = (WebView)view.findViewById(R.id.frag_third_webView);

        fragThirdSettingTitleLayout = (LinearLayout)view.findViewById(R.id.frag_third_setting_title_layout);

        // Must come after both lookups, because initWeb uses mainWb and clsCommon.
        initWeb();
    }

    // WebView onCreate Method
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initWeb(){

        //CLS 객체를 JS에서 참조하게끔 설정
        mainWb.addJavascriptInterface(new ClsJavascript(getActivity()),"android");

        // JavaScript must be on for the "android" interface above and for the script dialogs
        // handled by the chrome client below.
        mainWb.getSettings().setJavaScriptEnabled(true);
        mainWb.getSettings().setGeolocationEnabled(true);
        mainWb.getSettings().setLoadsImagesAutomatically(true);
        // Serves cached resources even when they are stale and goes to the network only when
        // nothing is cached.
        mainWb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mainWb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mainWb.getSettings().setSupportZoom(true);
        mainWb.getSettings().setBuiltInZoomControls(true);
        mainWb.getSettings().setDisplayZoomControls(false);
        mainWb.getSettings().setSupportMultipleWindows(false); // 새창 허용여부
        mainWb.getSettings().setSaveFormData(false); // 폼 데이터 저장여부
        mainWb.getSettings().setJavaScriptCanOpenWindowsAutomatically(false); // 새창 띄우기 허용여부
        mainWb.setHorizontalScrollBarEnabled(false); // 가로스크롤 여부
        mainWb.setVerticalScrollBarEnabled(true); // 세로 스크롤 여부
        mainWb.setVerticalScrollbarOverlay(true);
        mainWb.getSettings().setDomStorageEnabled(true); // sessionstorage(h5), local storage 사용여부
        mainWb.getSettings().setAppCacheEnabled(false); // h5 cache 사용여부

        // 설정 후 이벤트 발생 시 호출되는 WebViewClinet
        mainWb.setWebViewClient(new WbClient());

        //플러그인 세팅
        mainWb.getSettings().setPluginState(WebSettings.PluginState.ON);

        //HTTPS 사용 시 HTTP의 리소스가 표시되지 않는 경우가 있기에 별도 옵션 설정
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These calls sit behind the version check because setMixedContentMode and
            // setAcceptThirdPartyCookies exist only from API 21. Compatibility mode lets an HTTPS
            // page load some HTTP content, such as images.
            mainWb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mainWb, true);
        }

        // UserAgent 설정
        String originUserAgent = mainWb.getSettings().getUserAgentString();
        // The marker is appended with no separator, so a user agent ending in "Safari/537.36"
        // becomes "Safari/537.36COCOAM_ANDROID_APP". Server code that matches it cannot rely on a
        // leading space.
        String newUserAgent = originUserAgent + "COCOAM_ANDROID_APP";
        mainWb.getSettings().setUserAgentString(newUserAgent);

        alarmDomain = clsCommon.getAppDataByName("domain");
        // Inserts the alarm path before the query, so a domain ending in "/?from_app=1" becomes
        // ".../alarm/?from_app=1". String.replace changes every occurrence, and a domain without
        // "?from_app=" is loaded unchanged.
        alarmDomain = alarmDomain.replace("?from_app=","alarm/?from_app=");
        mainWb.loadUrl(alarmDomain);

        // The overrides below route script dialogs into the shared ClsDialog instead of the
        // WebView's own dialogs.
        mainWb.setWebChromeClient(new WbChromeClient(getActivity()){
            //alerts
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     final JsResult result) {

                clsDialog.setTitle(getString(R.string.app_name));
                clsDialog.setBody(message);
                // An alert has only an OK button, so cancel is hidden. The page's script stays
                // blocked until the button calls result.confirm().
                clsDialog.hideCancleBtn();
                clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clsDialog.closeDialog();
                        result.confirm();
                    }
                });
                clsDialog.showDialog();

                // Returning true tells the WebView the dialog is handled here, so it shows none of
                // its own and waits on result.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

                clsDialog.setTitle(getString(R.string.app_name));
                clsDialog.setBody(message);
                // Cancel and OK call result.cancel and result.confirm, which make the page's
                // confirm() return false and true respectively.
                clsDialog.btnCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clsDialog.closeDialog();
                        result.cancel();
                    }
                });
                clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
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
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);

                onHideCustomView();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to every origin that asks. The final false means the grant is
                // not remembered, so this prompt runs again next time.
                callback.invoke(origin, true, false);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
            {
                // Drops acceptType and forwards to the single-argument overload, whose body is
                // empty, so uploadMsg never receives a value.
                openFileChooser(uploadMsg);
            }

            //사용안함
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            }

            //사용안함
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                // Forwards with an empty accept type and ends in the same empty single-argument
                // overload.
                openFileChooser(uploadMsg, "");
            }

        });


    }

    // WebView Class
    public class WbClient extends WebViewClient{
        /*
        Generic errors
        ERROR_UNKNOWN		         : -1	: Generic error.
        ERROR_HOST_LOOKUP	         : -2	: The server or proxy hostname lookup failed.
        ERROR_UNSUPPORTED_AUTH_SCHEME: -3	: Unsupported authentication scheme (ie, HTTP Authenticate: header.
        ERROR_AUTHENTICATION	     : -4	: User authentication failed on server.
        ERROR_PROXY_AUTHENTICATION	 : -5	: User authentication failed on proxy.
        ERROR_CONNECT		         : -6	: Failed to connect to the server.
        ERROR_IO		             : -7	: Failed to read or write to the server.
        ERROR_TIMEOUT	             : -8	: The connection timed out.
        Errors that may be optimistically recoverable
        ERROR_REDIRECT_LOOP			 : -9   : Too many redirects.
        ERROR_UNSUPPORTED_SCHEME     : -10  : Unsupported URI scheme.
        ERROR_FAILED_SSL_HANDSHAKE   : -11	: Unable to perform a successful SSL handshake.
        ERROR_BAD_URL		         : -12	: Malformed URL.
        ERROR_FILE			         : -13	: Generic file error.
        ERROR_FILE_NOT_FOUND		 : -14	: file not found.
        ERROR_TOO_MANY_REQUESTS      : -15	: too many request during this load.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,final String description, String failingUrl){

            super.onReceivedError(view, 0, description, "");

            // Stays empty for any code not listed below, so the log then reads just "Error : ".
            String errorMessage = "";
            switch(errorCode) {
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    errorMessage = "ERROR_FILE_NOT_FOUND";
                    break;

                case WebViewClient.ERROR_IO:
                    errorMessage = "ERROR_IO";
                    break;

                case WebViewClient.ERROR_FILE:
                    errorMessage = "ERROR_FILE";
                    break;

                case WebViewClient.ERROR_REDIRECT_LOOP:
                    errorMessage = "ERROR_REDIRECT_LOOP";
                    break;

                case WebViewClient.ERROR_UNKNOWN:
                    errorMessage = "ERROR_UNKNOWN";
                    break;

                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    errorMessage = "ERROR_TOO_MANY_REQUESTS";
                    break;

                case WebViewClient.ERROR_TIMEOUT:
                    errorMessage = "ERROR_TIMEOUT";
                    break;

                case WebViewClient.ERROR_CONNECT:
                    errorMessage = "ERROR_CONNECT";
                    break;

                case WebViewClient.ERROR_BAD_URL:
                    errorMessage = "ERROR_BAD_URL";
                    break;

                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    errorMessage = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                    break;

                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    errorMessage = "ERROR_FAILED_SSL_HANDSHAKE";
                    break;

                case WebViewClient.ERROR_HOST_LOOKUP:
                    errorMessage = "ERROR_HOST_LOOKUP";
                    break;

                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    errorMessage = "ERROR_PROXY_AUTHENTICATION";
                    break;

                case WebViewClient.ERROR_AUTHENTICATION:
                    errorMessage = "ERROR_AUTHENTICATION";
                    break;

                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    errorMessage = "ERROR_UNSUPPORTED_SCHEME";
                    break;

            }

            // Errors are only logged here; nothing is shown to the user by this method.
            clsCommon.cmLog("onReceivedError","Error : " + errorMessage);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String message = "";
            // The four listed certificate problems share one message, and every other primary
            // error gets the default message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                case SslError.SSL_EXPIRED:
                case SslError.SSL_IDMISMATCH:
                case SslError.SSL_UNTRUSTED:
                    message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다. 계속 진행하시겠습니까?";
                    break;
                default:
                    message = "보인 인증서에 오류가 있습니다. 계속 진행하시겠습니까?";
                    break;
            }

            clsDialog.setTitle(getString(R.string.app_name));
            clsDialog.setBody(message);
            clsDialog.btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clsDialog.closeDialog();
                    handler.cancel();
                }
            });
            clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clsDialog.closeDialog();
                    handler.cancel();
                }
            });
            // The handler stays pending until a button is pressed, so the load waits on the
            // dialog.
            clsDialog.showDialog();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Flushes cookies to storage after each page finishes.
            // CookieSyncManager.createInstance in onStart must have run before this getInstance
            // call.
            CookieSyncManager.getInstance().sync();// 쿠키 동기화
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            clsCommon.cmLog("shouldOverrideUrlLoading",url);

            if(!clsCommon.checkPrivateDomain(url)){
                clsCommon.showNewWebView(getActivity(),url.replace("newwin:", "http:"));
            }else{
                ((FragActMain)getActivity()).changeViewPager(0);
                FragFirst.mainWb.loadUrl(url);
            }
            // Returning true means this WebView never loads a clicked URL itself, whichever branch
            // ran.
            return true;
        }

    }

    // WebView Hidden Method Call Method
    private void callHiddenWebViewMethod(String name) {

        // Looks up a public no-argument WebView method by name and invokes it on mainWb. Lookup
        // and invocation failures are printed and swallowed, and nothing happens while mainWb is
        // null.
        if( mainWb != null ) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(mainWb);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // CookieSyncManager.getInstance throws unless an instance was created, so this must run
        // before onResume, onPause and onPageFinished use it. onStart always precedes onResume.
        CookieSyncManager.createInstance(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops cookie syncing and pauses the WebView while the fragment is not in the foreground;
        // onResume reverses both.
        CookieSyncManager.getInstance().stopSync();
        callHiddenWebViewMethod("onPause");
        Log.e("tag","onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        CookieSyncManager.getInstance().startSync();
        callHiddenWebViewMethod("onResume");
        Log.e("tag", "onstop");
    }

}
