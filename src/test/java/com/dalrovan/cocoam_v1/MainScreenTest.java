/*
 * Robolectric tests that drive the main screen, FragActMain, through AppHost and check what the
 * user sees: the four-page pager and tab bar, the consent panel, permission requests, the
 * no-network dialog, how each page's WebView routes links, page alerts, certificate errors, the
 * separate NewWebView screen and the back key. Each test starts from AppHost.prepare and reads the
 * page WebViews through the static mainWb fields of FragFirst, FragSecond and FragThird, which
 * launch fills. Tests that change the shared AppHost.server (its sites, its down flag, a site's
 * plus_version) undo the change in a finally block, so later tests see the default site 1001
 * again.
 */
package com.dalrovan.cocoam_v1;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import kcp.PayCardActivity;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Start URL expected on the first page for site 1001; the JavaScript dialog and certificate
     * tests also pass it as the page URL.
     */
    private static final String DOMAIN = "http://www.site-1001.example/?from_app=android";

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Device records on the shared server are dropped so that a push count or registration
        // left by an earlier test cannot show up as a badge here.
        AppHost.server.devices.clear();
    }

    /**
     * Puts both Wi-Fi and mobile into the same state, so the app sees the chosen connectivity
     * whichever type it asks about; each entry is built as available, with subtype 0.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    /**
     * Reads the text of the view with the given id under root; the cast fails if that view is not
     * a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTabsBadgeAndPagesFromServerData() {
        // Set before launch so the third tab's badge can be checked against it: a count of 3 is
        // expected to appear as the text "3".
        AppHost.server.device("").pushCount = 3;
        FragActMain act = AppHost.launch();

        assertEquals(View.VISIBLE, act.findViewById(R.id.frag_btn_layout_wrap).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.frag_btn_gcm_count_third).getVisibility());
        assertEquals("3", text(act.getWindow().getDecorView(), R.id.frag_btn_gcm_count_third));
        // A plus-version site is expected to get four pages, with the pager opened on index 2, the
        // third page.
        assertEquals(4, act.mPager.getAdapter().getCount());
        assertEquals(2, act.mPager.getCurrentItem());
        assertEquals(DOMAIN, FragFirst.mainWb.getUrl());
        assertEquals("http://www.site-1001.example/allarticle/?from_app=android", FragSecond.mainWb.getUrl());
        assertEquals("http://www.site-1001.example/alarm/?from_app=android", FragThird.mainWb.getUrl());
        assertEquals(View.VISIBLE, act.findViewById(R.id.frag_act_main_launch_privacy_layout).getVisibility());
        // Both API URLs built for the "real" and "eng" arguments are expected to use https.
        assertTrue(act.clsCommon.getApiUrl("real", "eng").startsWith("https://"));
        assertTrue(act.clsCommon.getApiMobileUrl("real", "eng").startsWith("https://"));
    }

    @Test
    public void deniedPermissionsAreAskedAgainUnlessNoLongerAskable() {
        Application app = RuntimeEnvironment.getApplication();
        String[] perms = {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        // All five permissions are refused, and the same all-denied array is passed back as the
        // result in both rounds below.
        shadowOf(app).denyPermissions(perms);
        int[] denied = new int[perms.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        FragActMain act = Robolectric.buildActivity(FragActMain.class).setup().get();
        // Kept so that later checks can tell, by object identity, whether the app issued a fresh
        // request; the first request is expected under code 10.
        Object asked = shadowOf(act).getLastRequestedPermission();
        assertEquals(10, shadowOf(act).getLastRequestedPermission().requestCode);

        // A rationale of true for every permission means each one can still be asked, so a denied
        // result should lead to a new request while the activity keeps running.
        for (String perm : perms) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        ReflectionHelpers.setField(act, "mHasCurrentPermissionsRequest", false); // as the result's dispatch does
        act.onRequestPermissionsResult(10, perms, denied);
        // A different request object after the result proves the app asked again rather than
        // giving up.
        assertNotSame(asked, shadowOf(act).getLastRequestedPermission());
        assertFalse(act.isFinishing());

        asked = shadowOf(act).getLastRequestedPermission();
        // Once GET_ACCOUNTS can no longer be asked while it is still denied, the app is expected
        // to stop asking: the last request stays the same object and the activity finishes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, false);
        ReflectionHelpers.setField(act, "mHasCurrentPermissionsRequest", false); // as the result's dispatch does
        act.onRequestPermissionsResult(10, perms, denied);
        assertSame(asked, shadowOf(act).getLastRequestedPermission());
        assertTrue(act.isFinishing());
    }

    @Test
    public void closingBeforeTheLaunchDelayEndsCleanly() {
        FragActMain act = AppHost.launch();
        // The activity is torn down right after launch, before a delayed start-up step would be
        // due.
        AppHost.controller.pause().stop().destroy();
        // Idling the main looper for four seconds runs each task that comes due in that time, so a
        // step posted at launch still runs against the destroyed activity and must not crash it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(act.isDestroyed());
    }

    @Test
    public void consentNeedsBothBoxesAndIsAskedOnce() {
        FragActMain act = AppHost.launch();
        View panel = act.findViewById(R.id.frag_act_main_launch_privacy_layout);
        ((CheckBox) act.findViewById(R.id.personalCheckBox)).setChecked(true);
        // With only the personal box checked, confirm must leave the panel up and toast the
        // privacy confirm message.
        act.findViewById(R.id.policyConfirmButton).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(act.getString(R.string.privacy_policy_confirm_msg), AppHost.toastText());

        ((CheckBox) act.findViewById(R.id.locationCheckBox)).setChecked(true);
        act.findViewById(R.id.policyConfirmButton).performClick();
        // Both boxes checked is the one case that hides the panel.
        assertEquals(View.GONE, panel.getVisibility());

        // A fresh launch must not show the panel again, so the consent has to be kept beyond the
        // first activity.
        FragActMain again = AppHost.launch();
        assertEquals(View.GONE, again.findViewById(R.id.frag_act_main_launch_privacy_layout).getVisibility());
    }

    @Test
    public void cancellingConsentEndsTheApp() {
        FragActMain act = AppHost.launch();
        act.findViewById(R.id.policyCancleButton).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void unknownSiteEndsTheApp() throws Exception {
        // Site 1001 is removed from the shared server for this test only; the finally block puts
        // the same object back.
        Object site = AppHost.server.sites.remove("1001");
        try {
            FragActMain act = Robolectric.buildActivity(FragActMain.class).setup().get();
            // Finishing happens after start-up's asynchronous work, so the test polls with waitFor
            // and asserts its result; the pager must never get an adapter.
            assertTrue(AppHost.waitFor(act::isFinishing));
            assertNull(act.mPager.getAdapter());
        } finally {
            AppHost.server.sites.put("1001", site);
        }
    }

    @Test
    public void serverErrorAtStartWarnsAndEndsTheApp() {
        // With the server's down flag set, start-up is expected to toast network_error and finish;
        // the flag is cleared in finally.
        AppHost.server.down = true;
        try {
            FragActMain act = Robolectric.buildActivity(FragActMain.class).setup().get();
            assertTrue(AppHost.waitFor(act::isFinishing));
            assertEquals(act.getString(R.string.network_error), AppHost.toastText());
        } finally {
            AppHost.server.down = false;
        }
    }

    @Test
    public void basicVersionShowsOnlyTheMainPageOnTheAlarmWhenPushed() throws Exception {
        // The site's JSONObject is edited in place, so plus_version has to be set back to "Y" in
        // finally for the other tests.
        JSONObject site = AppHost.server.sites.getJSONObject("1001");
        site.put("plus_version", "N");
        try {
            // A push payload in the launch intent, on a basic site, is expected to give a single
            // page on the alarm URL with the tab bar hidden.
            HashMap<String, String> pushData = new HashMap<>();
            pushData.put("pushMsgTitle", "notice");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragActMain.class).putExtra("pushData", pushData);
            FragActMain act = Robolectric.buildActivity(FragActMain.class, intent).setup().get();
            // Both the pager and its adapter are checked for null because setup returns before
            // asynchronous start-up fills them.
            assertTrue(AppHost.waitFor(() -> act.mPager != null && act.mPager.getAdapter() != null));
            assertEquals(1, act.mPager.getAdapter().getCount());
            assertEquals(View.GONE, act.findViewById(R.id.frag_btn_layout_wrap).getVisibility());
            assertEquals("http://www.site-1001.example/alarm/?from_app=android", FragFirst.mainWb.getUrl());
        } finally {
            site.put("plus_version", "Y");
        }
    }

    @Test
    public void noNetworkAtStartOffersRetry() {
        // With both network types down, start-up shows a dialog titled network_status_check
        // instead of loading the pages.
        setNetwork(false);
        FragActMain act = Robolectric.buildActivity(FragActMain.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.network_status_check), text(dialog.getWindow().getDecorView(), R.id.pushMsgTitle));

        // Connectivity is restored before the restart button is clicked, so the retry can load the
        // pages and close the dialog.
        setNetwork(true);
        dialog.findViewById(R.id.networkStatusRestartBtn).performClick();
        assertTrue(AppHost.waitFor(() -> act.mPager.getAdapter() != null));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkLostWhileRunningShowsTheDialog() {
        FragActMain act = AppHost.launch();
        setNetwork(false);
        // The connectivity broadcast is what tells the running activity that something changed;
        // setNetwork alone only changes what the manager reports.
        act.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait ends only when the latest dialog is the one holding the end button, not some
        // earlier dialog.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.networkStatusEndBtn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.networkStatusEndBtn).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void tabsSwitchColourReloadAndClearTheBadge() {
        AppHost.server.device("").pushCount = 2;
        FragActMain act = AppHost.launch();
        // point is the selected tab's text colour and gray the unselected one; the check covers
        // the clicked tab and one other.
        int point = Color.parseColor("#3366cc");
        int gray = Color.parseColor("#929292");

        act.findViewById(R.id.frag_btn_layout_second).performClick();
        assertEquals(1, act.mPager.getCurrentItem());
        assertEquals(point, ((TextView) act.findViewById(R.id.frag_btn_text_second)).getCurrentTextColor());
        assertEquals(gray, ((TextView) act.findViewById(R.id.frag_btn_text_third)).getCurrentTextColor());

        // Clicking the already selected second tab while its page shows an article is expected to
        // load FragSecond.allAticle again.
        FragSecond.mainWb.loadUrl("http://www.site-1001.example/allarticle/view/1");
        act.findViewById(R.id.frag_btn_layout_second).performClick();
        assertEquals(FragSecond.allAticle, FragSecond.mainWb.getUrl());

        act.findViewById(R.id.frag_btn_layout_third).performClick();
        assertEquals(2, act.mPager.getCurrentItem());
        // Opening the third tab hides the badge that the push count of 2 put up at launch.
        assertEquals(View.GONE, act.findViewById(R.id.frag_btn_gcm_count_third).getVisibility());

        act.findViewById(R.id.frag_btn_layout_fourth).performClick();
        assertEquals(3, act.mPager.getCurrentItem());
    }

    @Test
    public void settingsTabStoresEachChoice() {
        FragActMain act = AppHost.launch();
        act.findViewById(R.id.frag_btn_layout_fourth).performClick();
        // One ACTION_DOWN at (10, 10) is reused for every touch check; while swipe is on, the
        // pager consumes it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(act.mPager.onTouchEvent(down));

        // Each of the five setting rows is clicked once, turning each on-by-default toggle off and
        // moving the popup choice to the lit-screen option.
        act.findViewById(R.id.frag_fourth_setting_swipe).performClick();
        act.findViewById(R.id.frag_fourth_setting_alarm).performClick();
        act.findViewById(R.id.frag_fourth_setting_sound).performClick();
        act.findViewById(R.id.frag_fourth_setting_vibration).performClick();
        act.findViewById(R.id.frag_fourth_setting_alarm_popup_onscreen_receive).performClick();

        assertFalse(act.clsSetting.getFragFourthSwipe());
        // With swipe off, the pager neither handles nor intercepts touches, so pages cannot be
        // swiped.
        assertFalse(act.mPager.onTouchEvent(down));
        assertFalse(act.mPager.onInterceptTouchEvent(down));
        assertFalse(act.clsSetting.getFragFourthAlarm());
        assertFalse(act.clsSetting.getFragFourthSound());
        assertFalse(act.clsSetting.getFragFourthVibration());
        assertEquals("frag_fourth_setting_alarm_popup_onscreen_receive_text", act.clsSetting.getActFourthAlarmPopup());

        FragActMain again = AppHost.launch();
        // The swipe setting must survive a new launch.
        assertFalse(again.mPager.onTouchEvent(down));
    }

    @Test
    public void firstPageRoutesLinks() {
        FragActMain act = AppHost.launch();
        WebView wb = FragFirst.mainWb;
        WebViewClient client = shadowOf(wb).getWebViewClient();
        // The device id is appended to same-site links, so it is read before routing.
        String gcmId = act.clsSetting.getGcmId();

        // Worked example: a same-site link with no query becomes
        // ".../board/1?from_app=android&device_id=" plus that id, loaded in the first page itself.
        client.shouldOverrideUrlLoading(wb, "http://www.site-1001.example/board/1");
        assertEquals("http://www.site-1001.example/board/1?from_app=android&device_id=" + gcmId, wb.getUrl());

        // A link to another host opens NewWebView with the link passed unchanged as the "url"
        // extra.
        client.shouldOverrideUrlLoading(wb, "https://other.example/page");
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(NewWebView.class.getName(), started.getComponent().getClassName());
        assertEquals("https://other.example/page", started.getStringExtra("url"));

        // The newwin scheme is rewritten to http and also opened in NewWebView.
        client.shouldOverrideUrlLoading(wb, "newwin://other.example/popup");
        assertEquals("http://other.example/popup", shadowOf(act).getNextStartedActivity().getStringExtra("url"));

        // A same-site alarm link switches the pager to index 2 instead of loading in the first
        // page.
        client.shouldOverrideUrlLoading(wb, "http://www.site-1001.example/alarm/list");
        assertEquals(2, act.mPager.getCurrentItem());

        // tel links start a dial intent carrying the number unchanged.
        client.shouldOverrideUrlLoading(wb, "tel:0212345678");
        started = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:0212345678", started.getDataString());

        // A card-pay link starts PayCardActivity; the link already has a query, so from_app is
        // joined with "&", as the order_url check shows.
        client.shouldOverrideUrlLoading(wb, "http://www.site-1001.example/shop/order_pay_kcp.cm?pay=card");
        started = shadowOf(act).getNextStartedActivity();
        assertEquals(PayCardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("order_url").contains("order_pay_kcp.cm?pay=card&from_app=android"));

        // The second page is moved off its list first, so the checks below show that logout loads
        // in the first page and resets the second page to FragSecond.allAticle.
        FragSecond.mainWb.loadUrl("http://www.site-1001.example/allarticle/view/9");
        client.shouldOverrideUrlLoading(wb, "http://www.site-1001.example/logout");
        assertEquals("http://www.site-1001.example/logout", wb.getUrl());
        assertEquals(FragSecond.allAticle, FragSecond.mainWb.getUrl());

        // photo links open the chooser dialog and record "post" as the album type.
        client.shouldOverrideUrlLoading(wb, "photo://upload");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("post", act.clsSetting.getAlbumType());
    }

    @Test
    public void secondAndThirdPagesOpenSiteLinksOnTheFirstPage() {
        FragActMain act = AppHost.launch();
        act.changeViewPager(1);
        // A same-site link tapped on the second page is opened on the first page, index 0, with
        // the from_app query added.
        shadowOf(FragSecond.mainWb).getWebViewClient().shouldOverrideUrlLoading(FragSecond.mainWb, "http://www.site-1001.example/board/2");
        assertEquals(0, act.mPager.getCurrentItem());
        assertTrue(FragFirst.mainWb.getUrl().startsWith("http://www.site-1001.example/board/2?from_app=android"));

        act.changeViewPager(2);
        shadowOf(FragThird.mainWb).getWebViewClient().shouldOverrideUrlLoading(FragThird.mainWb, "http://www.site-1001.example/board/3");
        assertEquals(0, act.mPager.getCurrentItem());
        // A link from the third page is expected on the first page exactly as given, with no query
        // added.
        assertEquals("http://www.site-1001.example/board/3", FragFirst.mainWb.getUrl());
    }

    @Test
    public void pageAlertAndConfirmUseTheAppDialog() {
        AppHost.launch();
        WebView wb = FragFirst.mainWb;
        WebChromeClient chrome = shadowOf(wb).getWebChromeClient();
        boolean[] answer = new boolean[1];
        // The JsResult receiver copies the result into answer[0], so the confirm click can be
        // checked as a true result.
        chrome.onJsAlert(wb, DOMAIN, "saved", new JsResult(r -> answer[0] = r.getResult()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("saved", text(dialog.getWindow().getDecorView(), R.id.cls_dialog_body));
        // An alert shows only the confirm button.
        assertEquals(View.GONE, dialog.findViewById(R.id.cls_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.cls_dialog_confirm).performClick();
        assertTrue(answer[0]);
        assertFalse(dialog.isShowing());

        // The checks below read the alert's Dialog object, so the app is expected to show the
        // confirm in that same dialog, now with the cancel button visible.
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(wb, DOMAIN, "delete?", confirm);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cls_dialog_cancel).getVisibility());
        dialog.findViewById(R.id.cls_dialog_cancel).performClick();
        // Cancel must cancel the JsResult rather than confirm it.
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void certificateErrorsAreNeverProceededAndInsecureScriptsBlocked() {
        AppHost.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebView.class).putExtra("url", DOMAIN);
        WebView viewer = Robolectric.buildActivity(NewWebView.class, intent).setup().get().findViewById(R.id.new_webview);
        // The same checks run on the three page WebViews and on a NewWebView opened on the site's
        // own URL.
        for (WebView wb : new WebView[]{FragFirst.mainWb, FragSecond.mainWb, FragThird.mainWb, viewer}) {
            assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, wb.getSettings().getMixedContentMode());
            boolean[] answer = new boolean[2];
            // answer[0] records proceed and answer[1] records cancel, so after the dialog is
            // confirmed the load must have been cancelled and never proceeded.
            SslErrorHandler handler = new SslErrorHandler() {
                @Override
                public void proceed() {
                    answer[0] = true;
                }

                @Override
                public void cancel() {
                    answer[1] = true;
                }
            };
            // An untrusted-certificate error with no certificate attached is enough to bring up
            // the app's dialog.
            shadowOf(wb).getWebViewClient().onReceivedSslError(wb, handler, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, DOMAIN));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.cls_dialog_confirm).performClick();
            assertFalse(answer[0]);
            assertTrue(answer[1]);
        }
    }

    @Test
    public void newWebViewShowsTitleProgressAndCloses() {
        AppHost.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWebView.class).putExtra("url", "https://other.example/page");
        NewWebView page = Robolectric.buildActivity(NewWebView.class, intent).setup().get();
        WebView wb = page.findViewById(R.id.new_webview);
        assertEquals("https://other.example/page", wb.getUrl());
        WebChromeClient chrome = shadowOf(wb).getWebChromeClient();
        chrome.onReceivedTitle(wb, "Other page");
        chrome.onProgressChanged(wb, 40);
        assertEquals("Other page", text(page.getWindow().getDecorView(), R.id.new_webview_title));
        assertEquals(40, ((ProgressBar) page.findViewById(R.id.new_webview_progress)).getProgress());
        // A page on another host gets no "android" JavaScript interface.
        assertNull(shadowOf(wb).getJavascriptInterface("android"));
        boolean[] allowed = {true};
        // The flag starts at true, so only an explicit refusal by the app passes the check.
        chrome.onGeolocationPermissionsShowPrompt("https://other.example", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        // With activity checking on, starting an intent that no activity resolves throws; the
        // client must still return true for the tel link, so it has to handle that itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "tel:0212345678"));
        // Turned back off so the later starts in this test are not checked.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        page.findViewById(R.id.new_webview_close).performClick();
        assertTrue(page.isFinishing());

        NewWebView other = Robolectric.buildActivity(NewWebView.class, intent).setup().get();
        // The back key is expected to close a NewWebView.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());

        // Reusing the intent with the site's URL shows that the interface is added only for the
        // site's own pages and removed once the viewer moves to another host.
        intent.putExtra("url", DOMAIN);
        NewWebView site = Robolectric.buildActivity(NewWebView.class, intent).setup().get();
        WebView siteWb = site.findViewById(R.id.new_webview);
        assertNotNull(shadowOf(siteWb).getJavascriptInterface("android"));
        shadowOf(siteWb).getWebViewClient().shouldOverrideUrlLoading(siteWb, "https://other.example/next");
        assertNull(shadowOf(siteWb).getJavascriptInterface("android"));
    }

    @Test
    public void backGoesBackInThePageThenWarnsThenEnds() {
        FragActMain act = AppHost.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        FragFirst.mainWb.loadUrl("http://www.site-1001.example/board/1");
        // The shadow now reports history, so the first back should go back in the page rather than
        // warn.
        shadowOf(FragFirst.mainWb).setCanGoBack(true);
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(FragFirst.mainWb).getGoBackInvocations());
        // Returning to DOMAIN puts the page at its start, where back no longer navigates.
        FragFirst.mainWb.loadUrl(DOMAIN);

        // On the start page the first back only toasts back_finsh_msg; the second back finishes
        // the activity.
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(act.isFinishing());
        assertEquals(act.getString(R.string.back_finsh_msg), AppHost.toastText());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(act.isFinishing());
    }
}
