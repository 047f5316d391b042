/*
 * Hosts the second tab's WebView and routes every link the loaded pages try to open. When the view
 * is created it borrows the shared helper and dialog objects from the hosting FragActMain, colours
 * the title bar, configures the WebView and loads a list page built from the stored domain.
 * WbClient intercepts navigation and decides, by scheme and URL substrings, whether to load in
 * this view, in the first tab's view, in the third tab's view, in a separate in-app web view, in a
 * payment activity or in an external app. JavaScript alert and confirm calls, location prompts and
 * SSL errors are answered through the shared dialog. The pause and resume hooks keep WebView
 * timers and the cookie sync in step with the fragment lifecycle.
 */
package com.dalrovan.cocoam_v1;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kcp.PayAcntActivity;
import kcp.PayCardActivity;

public class FragSecond extends Fragment {

    /**
     * Taken from the hosting FragActMain in setInit rather than created here, so this fragment and
     * the activity share one helper and one dialog.
     */
    ClsCommon clsCommon = null;
    /**
     * Shared dialog: each JavaScript or SSL handler below reassigns the listeners on its buttons
     * before showing it, so the most recent setup is the one in effect.
     */
    private ClsDialog clsDialog = null;
    /**
     * Static, so there is one reference per process, replaced every time onCreateView runs; it
     * still points at the last inflated view after this fragment's view is destroyed.
     */
    public static WebView mainWb = null;
    /**
     * Start URL of this tab, computed in initWeb and reloaded here after a login or logout link in
     * the plus flow.
     */
    public static String allAticle = "";
    /**
     * Root of the inflated layout; setInit looks up child views through it, so it must be assigned
     * before setInit runs.
     */
    View view = null;

    private LinearLayout fragSecondSettingTitleLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.frag_second, container, false);

        setInit();

        return view;
    }

    private void setInit() {

        // Assumes the fragment is attached to a FragActMain; any other host activity makes this
        // cast throw ClassCastException.
        clsCommon = ((FragActMain) getActivity()).clsCommon;
        clsDialog = ((FragActMain) getActivity()).clsDialog;

        fragSecondSettingTitleLayout = (LinearLayout) view.findViewById(R.id.frag_second_setting_title_layout);

        mainWb = (WebView) view.findViewById(R.id.frag_second_webView);

        // setEvent runs before initWeb, but neither depends on the other; both only need
        // clsCommon, which was assigned above.
        setEvent();
        initWeb();
    }

    private void setEvent() {

        // Fallback title colour, kept when the stored "color_top_point" value is empty.
        String mColor = "#ff0000";

        if (!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))) {
            mColor = clsCommon.getAppDataByName("color_top_point");
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // stored value must be in a form such as "#rrggbb".
        fragSecondSettingTitleLayout.setBackgroundColor(Color.parseColor(mColor));
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWeb() {

        // Exposes the ClsJavascript object to page scripts under the global name "android".
        mainWb.addJavascriptInterface(new ClsJavascript(getActivity()), "android");
        mainWb.getSettings().setJavaScriptEnabled(true);
        mainWb.getSettings().setGeolocationEnabled(true);
        mainWb.getSettings().setLoadsImagesAutomatically(true);
        // Cached copies are used even when stale and the network is only hit when no cached copy
        // exists.
        mainWb.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mainWb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mainWb.getSettings().setSupportZoom(true);
        mainWb.getSettings().setBuiltInZoomControls(true);
        mainWb.getSettings().setDisplayZoomControls(false);
        mainWb.getSettings().setSupportMultipleWindows(false); // 새창 허용 여부!
        mainWb.getSettings().setSaveFormData(false);
        mainWb.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        mainWb.setHorizontalScrollBarEnabled(false);
        mainWb.setVerticalScrollBarEnabled(true);
        mainWb.setVerticalScrollbarOverlay(true);
        mainWb.getSettings().setDomStorageEnabled(true);
        mainWb.getSettings().setAppCacheEnabled(false);
        // Set before loadUrl so that link interception through WbClient applies to the first page
        // load as well.
        mainWb.setWebViewClient(new WbClient());
        mainWb.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Mixed content mode and third-party cookie settings only exist from API 21; on older
        // releases the WebView defaults are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mainWb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // https / http 컨텐츠 같이 사용
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true); // 쿠키 허용
            cookieManager.setAcceptThirdPartyCookies(mainWb, true); // 서드 파티 쿠키 허용
        }

        /*
         * WebView 의 설정중 UserAgent string 정보를 조회하여,
         * 네트워크 요청시, 디바이스 정보를 가져올 수 있습니다.
         * 내용을 추가해 설정하거나 수정할 수 있습니다.
         */
        String userAgentStr = mainWb.getSettings().getUserAgentString() + "COCOAM_ANDROID_APP";
        // The marker is appended with no separating space, so it becomes part of the last token of
        // the stock user agent string.
        mainWb.getSettings().setUserAgentString(userAgentStr);

        allAticle = clsCommon.getAppDataByName("domain").replace("?from_app=", "allarticle/?from_app="); // App 처음 시작할 URL
        mainWb.loadUrl(allAticle);

        mainWb.setWebChromeClient(new WbChromeClient(getActivity()) {

            // 팝업 웹뷰 닫힘 처리
            @Override
            public void onCloseWindow(final WebView window) {
                super.onCloseWindow(window);

                // Also runs the hide-custom-view handling, so a full-screen custom view is
                // dismissed together with the closed window.
                onHideCustomView();
            }

            // 위치 권한 설정
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location access to the requesting origin; the final false means the grant
                // is not retained and the prompt returns on the next request.
                callback.invoke(origin, true, false);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                return;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, "");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
                // Shows page alerts in the app's own dialog with only a confirm button; the page's
                // script stays blocked until result.confirm() is called from the button.
                clsDialog.setTitle(getString(R.string.app_name));
                clsDialog.setBody(message);
                clsDialog.hideCancleBtn();
                clsDialog.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clsDialog.closeDialog();
                        result.confirm();
                    }
                });
                clsDialog.showDialog();

                // Returning true tells the WebView that the alert is handled here, so its default
                // dialog is not shown.
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                clsDialog.setTitle(getString(R.string.app_name));
                clsDialog.setBody(message);
                // Both buttons close the dialog before resolving the JsResult, so the page's
                // confirm() returns false for cancel and true for confirm.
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

        });

    }

    /**
     * Looks up a public no-argument WebView method by name via reflection and invokes it on
     * mainWb; any lookup or invocation failure is only printed, and a null mainWb makes this a
     * no-op.
     */
    private void callHiddenWebViewMethod(String name) {
        if (mainWb != null) {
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

        // createInstance must precede the getInstance calls in onPause, onResume and
        // onPageFinished; onStart runs before onResume in the fragment lifecycle, which keeps that
        // order.
        CookieSyncManager.createInstance(getActivity());

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cookie syncing is stopped and the WebView paused together, so no background sync
        // continues while the fragment is not visible.
        CookieSyncManager.getInstance().stopSync();
        callHiddenWebViewMethod("onPause");

        Log.e("tag", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Mirrors onPause: syncing restarts and the WebView's onResume is called through the same
        // reflection helper.
        CookieSyncManager.getInstance().startSync();
        callHiddenWebViewMethod("onResume");

        Log.e("tag", "onstop");

    }

    /**
     * Inner, not static, so its callbacks reach clsCommon, clsDialog, mainWb and getActivity() of
     * the enclosing fragment.
     */
    public class WbClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The superclass receives 0 and an empty URL in place of the real error code and
            // failing URL.
            super.onReceivedError(view, 0, description, "");

            String myErrorCode = "";

            // Maps the WebView error constant to its name for the log; a code that matches no case
            // leaves myErrorCode empty.
            switch (errorCode) {
                case WebViewClient.ERROR_UNKNOWN: // A generic error
                    myErrorCode = "ERROR_UNKNOWN";
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP: // The server or proxy hostname lookup failed
                    myErrorCode = "ERROR_HOST_LOOKUP";
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // Unsupported authentication scheme (not basic or digest)
                    myErrorCode = "ERROR_UNSUPPORTED_AUTH_SCHEME";
                    break;
                case WebViewClient.ERROR_AUTHENTICATION: // User authentication failed on server
                    myErrorCode = "ERROR_AUTHENTICATION";
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION: // User authentication failed on proxy
                    myErrorCode = "ERROR_PROXY_AUTHENTICATION";
                    break;
                case WebViewClient.ERROR_CONNECT: // Failed to connect to the server
                    myErrorCode = "ERROR_CONNECT";
                    break;
                case WebViewClient.ERROR_IO: // Failed to read or write to the server
                    myErrorCode = "ERROR_IO";
                    break;
                case WebViewClient.ERROR_TIMEOUT: // Connection timed out
                    myErrorCode = "ERROR_TIMEOUT";
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP: // Too many redirects
                    myErrorCode = "ERROR_REDIRECT_LOOP";
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // Unsupported URI scheme
                    myErrorCode = "ERROR_UNSUPPORTED_SCHEME";
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // Failed to perform SSL handshake
                    myErrorCode = "ERROR_FAILED_SSL_HANDSHAKE";
                    break;
                case WebViewClient.ERROR_BAD_URL: // Bad URL
                    myErrorCode = "ERROR_BAD_URL";
                    break;
                case WebViewClient.ERROR_FILE: // Generic file error
                    myErrorCode = "ERROR_FILE";
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND: // File not found
                    myErrorCode = "ERROR_FILE_NOT_FOUND";
                    break;
                case WebViewClient.ERROR_TOO_MANY_REQUESTS: // Too many requests during this load
                    myErrorCode = "ERROR_TOO_MANY_REQUESTS";
                    break;
            }

            // The failure is only logged; no error page or dialog is shown to the user.
            clsCommon.cmLog("onReceivedError", "Error : " + myErrorCode);

        } // onReceivedError

        // SSL Error 발생시 이벤트 처리
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            String message;

            // Every listed certificate problem gets the same prompt text; only an unlisted primary
            // error gets the alternative wording.
            switch (error.getPrimaryError()) {
                case SslError.SSL_EXPIRED:
                    // 1
                    // Indicates that the certificate has expired.
                    message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다. 계속 진행하시겠습니까?";
                    break;

                case SslError.SSL_IDMISMATCH:
                    // 2
                    // Indicates that the hostname in the certificate doesn't match the actual host's name.
                    message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다. 계속 진행하시겠습니까?";
                    break;

                case SslError.SSL_NOTYETVALID:
                    // 0
                    // Indicates that the certificate is not yet valid.
                    message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다. 계속 진행하시겠습니까?";
                    break;

                case SslError.SSL_UNTRUSTED:
                    // 3
                    // Indicates that the certificate authority is not trusted.
                    message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다. 계속 진행하시겠습니까?";
                    break;

                default:
                    // 기타
                    message = "보인 인증서에 오류가 있습니다. 계속 진행하시겠습니까?";
                    break;
            }
            // Waits for a button press: the SslErrorHandler stays pending until a button is
            // pressed in the dialog.
            clsDialog.setTitle(getString(R.string.app_name));
            clsDialog.setBody(message);
            clsDialog.btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clsDialog.closeDialog();
                    // Either button closes the dialog and cancels the handler, so the page is not
                    // loaded over the connection that reported the error.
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
            clsDialog.showDialog();

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Pushes cookies set by the finished page to persistent storage right away instead of
            // waiting for the periodic sync.
            CookieSyncManager.getInstance().sync();

        }

        /**
         * Always returns true, so the WebView never follows a link by itself; every load happens
         * through an explicit loadUrl, an activity start or a dialog below. The isPlus flag on the
         * activity chooses between two near-identical routing trees that differ in how alarm,
         * login and logout links are treated.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent;

            // Logged before any query parameters are appended, so this entry shows the URL as the
            // page requested it.
            clsCommon.cmLog("shouldOverrideUrlLoadingSecond", url); // 모든 URL주소 LOG

            // The plus flow treats alarm links as a tab switch and reloads this tab and the alarm
            // tab on login or logout; the other flow only clears the badge for alarm links and
            // lets them fall through to normal routing.
            if (((FragActMain) getActivity()).isPlus) {

                if (url.startsWith("http://") || url.startsWith("https://")) {

                    // Only in-domain links that are not login or logout get the app marker and the
                    // device id appended.
                    if (clsCommon.checkPrivateDomain(url) && !url.contains("logout") && !url.contains("login")) {

                        if (url.contains("?")) // device_id 추가
                            url += "&from_app=android&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
                        else
                            url += "?from_app=android&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
                    }

                    clsCommon.cmLog("shouldOverrideUrlLoadingHtml", url);

                    // Any URL containing "alarm" reloads the third tab at its alarm address and
                    // switches the pager to index 2; the URL itself is not loaded.
                    if (url.contains("alarm")) {
                        FragThird.mainWb.loadUrl(FragThird.alarmDomain);
                        ((FragActMain) getActivity()).changeViewPager(2); // 알람 탭으로 이동
                    } else {
                        // A login or logout link resets this tab and the alarm tab, then loads the
                        // link itself here or in the first tab.
                        if (url.contains("logout") || url.contains("login")) {

                            // Logout also resets member state on the activity and clears web data
                            // before the reloads below.
                            if (url.contains("logout")) {
                                ((FragActMain) getActivity()).changeMemberInit();
                                clsCommon.clearWebData();
                            }

                            mainWb.loadUrl(allAticle); // ALL 아티클로 이동
                            FragThird.mainWb.loadUrl(FragThird.alarmDomain); // 알람 게시판으로 이동

                            // URLs containing "allarticle" stay in this tab; everything else is
                            // loaded in the first tab's WebView after switching to it.
                            if (url.contains("allarticle")) {
                                clsCommon.cmLog("allarticle11", url);
                                view.loadUrl(url);
                            } else {
                                clsCommon.cmLog("allarticle1222", url);
                                ((FragActMain) getActivity()).changeViewPager(0); // 첫 탭으로 이동
                                FragFirst.mainWb.loadUrl(url);
                            }
                            return true;
                        }

                        // Out-of-domain http and https links open in a separate in-app web view
                        // rather than in any tab.
                        if (!clsCommon.checkPrivateDomain(url)) { // 도메인이 아닌경우 다른 내부 웹뷰 OPEN!!
                            clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));
                        } else if (url.contains("mobile-ok")) { // 본인인증 인경우

                            if (url.contains("allarticle")) {
                                clsCommon.cmLog("allarticle11", url);
                                view.loadUrl(url);
                            } else {
                                clsCommon.cmLog("allarticle1222", url);
                                ((FragActMain) getActivity()).changeViewPager(0); // 첫 탭으로 이동
                                FragFirst.mainWb.loadUrl(url);
                            }
                        } else if (url.contains("order_pay_kcp")) {

                            // Card, phone and virtual payment links go to PayCardActivity; a link
                            // with "real" goes to PayAcntActivity; an order link matching none of
                            // these substrings is dropped.
                            if (url.contains("card") || url.contains("phone") || url.contains("virtual")) { // Card / phone / virtual payment

                                Intent i = new Intent();
                                i.setClass(getActivity(), PayCardActivity.class);
                                i.putExtra("order_url", url);
                                // Request code 1 is used for both payment activities, so a result
                                // handler cannot tell them apart by code.
                                startActivityForResult(i, 1);
                            } else if (url.contains("real")) { // Real payment Package

                                Intent i = new Intent();
                                i.setClass(getActivity(), PayAcntActivity.class);
                                i.putExtra("order_url", url);
                                startActivityForResult(i, 1);
                            }
                        } else {
                            if (url.contains("allarticle")) {
                                clsCommon.cmLog("allarticle11", url);
                                view.loadUrl(url);
                            } else {
                                clsCommon.cmLog("allarticle1222", url);
                                ((FragActMain) getActivity()).changeViewPager(0); // 첫 탭으로 이동
                                FragFirst.mainWb.loadUrl(url);
                            }
                        }
                    }
                } else if (url.startsWith("photo://")) {
                    // Custom scheme that opens the camera-or-album choice dialog instead of
                    // loading anything.
                    clsCommon.showSelCameraAlbumDialog(getActivity(), "post");
                } else {
                    // Default external intent, used only by the final else branch; the sms, tel,
                    // mailto and intent branches replace it with intents of their own.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    // Tags the intent with this package so a receiving browser can reuse one
                    // window for this app's links.
                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());

                    // Each handler for sms, tel and mailto swallows ActivityNotFoundException, so
                    // on a device with no matching app the link silently does nothing.
                    if (url.startsWith("sms:")) { // SMS기능!!

                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.startsWith("tel:")) { // 전화걸기!!

                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.startsWith("mailto:")) { // 메일 보내기!!

                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.startsWith("newwin:")) { // NEW APP창으로 띄움!!
                        // Rewrites the "newwin:" prefix to "http:" so the separate web view
                        // receives an ordinary URL.
                        clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));
                    } else if (url.startsWith("intent:")) { // intent 처리
                        clsCommon.cmLog("shouldOverrideUrlLoadingHtml", "INTENT START");
                        try {
                            // Parses an "intent:" URI into an Intent, but only its data URI is
                            // used below; the action, component and extras in the URI are not
                            // carried over.
                            Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                            Uri uri = parsedIntent.getData();

                            try {
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {

                                // 실행할 앱이 없으면 마켓으로 이동
                                intent = new Intent(Intent.ACTION_VIEW);
                                // When no app can view the data URI, the store details page for
                                // the package named in the parsed intent is opened instead.
                                intent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            clsCommon.cmLog("shouldOverrideUrlLoadingHtml", "INTENT ERROR : " + e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        // Any other scheme is handed to whichever app can view it, and nothing
                        // happens when none can.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ; // 해당하는 이벤트 처리 안함~ (그냥 무시)
                        }
                    }
                }
            } else {

                // Same routing as the plus flow above, except for how login, logout and alarm
                // links are handled.
                if (url.startsWith("http://") || url.startsWith("https://")) {

                    if (clsCommon.checkPrivateDomain(url) && !url.contains("logout") && !url.contains("login")) {

                        if (url.contains("?")) // device_id 추가
                            url += "&from_app=android&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
                        else
                            url += "?from_app=android&device_id=" + ((FragActMain) getActivity()).clsSetting.getGcmId();
                    }

                    clsCommon.cmLog("shouldOverrideUrlLoadingHtml", url);

                    // Unlike the plus flow, login and logout do not reload this tab or the alarm
                    // tab; only the clicked link is loaded.
                    if (url.contains("logout") || url.contains("login")) {

                        if (url.contains("logout")) {
                            ((FragActMain) getActivity()).changeMemberInit();
                            clsCommon.clearWebData();
                        }

                        if (url.contains("allarticle")) {
                            clsCommon.cmLog("allarticle11", url);
                            view.loadUrl(url);
                        } else {
                            clsCommon.cmLog("allarticle1222", url);
                            ((FragActMain) getActivity()).changeViewPager(0); // 첫 탭으로 이동
                            FragFirst.mainWb.loadUrl(url);
                        }
                        // Returns early so login and logout links never reach the domain and
                        // payment checks below.
                        return true;
                    } else if (url.contains("alarm")) {
                        // Alarm links reset the launcher icon badge count to 0 and then continue
                        // through the routing below like any other link.
                        clsCommon.updateIconBadge(getActivity(), 0);
                    }

                    // Routing from here on matches the plus flow: out-of-domain links, identity
                    // checks, payment orders, then a load in this tab or the first tab.
                    if (!clsCommon.checkPrivateDomain(url)) { // 도메인이 아닌경우 다른 내부 웹뷰 OPEN!!
                        clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));
                    } else if (url.contains("mobile-ok")) { // 본인인증 인경우

                        if (url.contains("allarticle")) {
                            clsCommon.cmLog("allarticle11", url);
                            view.loadUrl(url);
                        } else {
                            clsCommon.cmLog("allarticle1222", url);
                            ((FragActMain) getActivity()).changeViewPager(0); // 첫 탭으로 이동
                            FragFirst.mainWb.loadUrl(url);
                        }
                    } else if (url.contains("order_pay_kcp")) {

                        if (url.contains("card") || url.contains("phone") || url.contains("virtual")) { // Card / phone / virtual payment

                            Intent i = new Intent();
                            i.setClass(getActivity(), PayCardActivity.class);
                            i.putExtra("order_url", url);
                            startActivityForResult(i, 1);
                        } else if (url.contains("real")) { // Real payment Package

                            Intent i = new Intent();
                            i.setClass(getActivity(), PayAcntActivity.class);
                            i.putExtra("order_url", url);
                            startActivityForResult(i, 1);
                        }
                    } else {
                        if (url.contains("allarticle")) {
                            clsCommon.cmLog("allarticle11", url);
                            view.loadUrl(url);
                        } else {
                            clsCommon.cmLog("allarticle1222", url);
                            ((FragActMain) getActivity()).changeViewPager(0); // 첫 탭으로 이동
                            FragFirst.mainWb.loadUrl(url);
                        }
                    }
                } else if (url.startsWith("photo://")) {
                    clsCommon.showSelCameraAlbumDialog(getActivity(), "post");
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);

                    intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());

                    if (url.startsWith("sms:")) { // SMS기능!!

                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.startsWith("tel:")) { // 전화걸기!!

                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.startsWith("mailto:")) { // 메일 보내기!!

                        intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    } else if (url.startsWith("newwin:")) { // NEW APP창으로 띄움!!
                        clsCommon.showNewWebView(getActivity(), url.replace("newwin:", "http:"));
                    } else if (url.startsWith("intent:")) { // intent 처리
                        clsCommon.cmLog("shouldOverrideUrlLoadingHtml", "INTENT START");
                        try {
                            Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                            Uri uri = parsedIntent.getData();

                            try {
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {

                                // 실행할 앱이 없으면 마켓으로 이동
                                intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            clsCommon.cmLog("shouldOverrideUrlLoadingHtml", "INTENT ERROR : " + e.getMessage());
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            ; // 해당하는 이벤트 처리 안함~ (그냥 무시)
                        }
                    }
                }
            }
            // Reached by every non-early path, including the dropped payment case, so the WebView
            // never handles a URL itself.
            return true;
        }
    }
}
