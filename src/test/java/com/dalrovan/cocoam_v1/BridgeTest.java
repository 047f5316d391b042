/*
 * Robolectric tests that drive each ClsJavascript method against a launched FragActMain. They
 * check the effects on location listeners, shared preferences, dialogs, files, cookies and the
 * SiteServer that AppHost holds. The bridge only posts work to the UI thread, and some effects
 * travel to the server, so most checks wait through AppHost.waitFor instead of asserting at once.
 */
package com.dalrovan.cocoam_v1;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import host.AppHost;
import stubs.SiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private Application app;
    private FragActMain act;
    private ClsJavascript page;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Clearing the device records stops data from an earlier test from satisfying this test's
        // checks.
        AppHost.server.devices.clear();
        app = RuntimeEnvironment.getApplication();
        act = AppHost.launch();
        page = new ClsJavascript(act);
    }

    @Test
    public void setLoginReachesTheSiteAndTheNextStart() {
        page.setLogin(77);
        // The server tracks devices by the GCM id that ClsSetting holds, so the device record is
        // looked up by that id.
        SiteServer.Device device = AppHost.server.device(act.clsSetting.getGcmId());
        // member_no in cocoam_setting is the key ClsSetting.setMemberNo writes. The test waits
        // until it holds 77, then expects the server's record to show the same number.
        assertTrue(AppHost.waitFor(() -> "77".equals(app.getSharedPreferences("cocoam_setting", Context.MODE_PRIVATE).getString("member_no", ""))));
        assertEquals("77", device.memberNo);

        // A second launch checks that the login carries into the next start's app data under
        // login_member.
        FragActMain again = AppHost.launch();
        assertEquals("77", again.clsCommon.getAppDataByName("login_member"));
    }

    @Test
    public void gpsSendsFixesAndFollowsPauseAndResume() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        // With GPS enabled, gpsStart should register exactly one GPS listener.
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.gpsStart();
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setTime(System.currentTimeMillis());
        // The simulated fix should reach the server, which records the coordinates as strings.
        shadow.simulateLocation(fix);
        SiteServer.Device device = AppHost.server.device(act.clsSetting.getGcmId());
        assertTrue(AppHost.waitFor(() -> device.latitude != null));
        assertEquals("37.5665", device.latitude);
        assertEquals("126.978", device.longitude);

        // Pausing the activity must remove the GPS listener and resuming must register one again.
        // gpsStop then removes it.
        AppHost.controller.pause();
        assertTrue(shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        AppHost.controller.resume();
        assertEquals(1, shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        page.gpsStop();
        assertTrue(shadow.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void gpsToastFromTheBridgeThreadIsShown() throws Exception {
        // showToastThread is called from a plain thread, as a bridge call would be. join ensures
        // that thread has finished before the test waits for the toast.
        Thread bridge = new Thread(() -> act.clsCommon.showToastThread(act, "GpsConnet"));
        bridge.start();
        bridge.join();
        assertTrue(AppHost.waitFor(() -> "GpsConnet".equals(AppHost.toastText())));
    }

    @Test
    public void gpsOffOffersSettingsOrTheNetwork() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, gpsStart should show the ClsDialog whose body is no_gps_text.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        page.gpsStart();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(act.getString(R.string.no_gps_text), ((TextView) dialog.findViewById(R.id.cls_dialog_body)).getText().toString());
        // Pressing cancel should close the dialog and register one listener on the network
        // provider instead.
        dialog.findViewById(R.id.cls_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
    }

    @Test
    public void imgDownloadSavesIntoTheCameraFolder() throws Exception {
        // A 32x32 JPEG is written under target/site-uploads and then requested under
        // /mobile/upload/ from SiteServer.HOST. The test expects a non-empty copy in DCIM/camera
        // under the given name and a completion toast.
        new File("target/site-uploads").mkdirs();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", new File("target/site-uploads/board_photo.jpg"));
        page.imgDownload(SiteServer.HOST + "/mobile/upload/board_photo.jpg", "saved_photo.jpg");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera/saved_photo.jpg");
        assertTrue(AppHost.waitFor(() -> saved.length() > 0));
        assertEquals(act.getString(R.string.photo_save_complete), AppHost.toastText());
    }

    @Test
    public void setWebViewCookieSetsItForTheSite() {
        page.setWebViewCookie("cart", "3");
        // CookieManager must return cart=3 among the cookies for this site address.
        String cookies = CookieManager.getInstance().getCookie("http://www.site-1001.example/?from_app=android");
        assertTrue(cookies.contains("cart=3"));
    }
}
