/*
 * Robolectric tests of push handling around a launched FragActMain: device registration with the
 * site, and what a push does once GcmIntentService handles it. sitePush asks the shared
 * AppHost.server for a message addressed to this device, and deliver broadcasts it, expects the
 * service to be started and runs its onHandleIntent on a worker thread. The checks then read the
 * third-tab badge, the notification posted under id 444, the latest toast, the off-screen popup
 * activity and the wake locks, under different settings and screen states.
 */
package dalnevan;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrovan.cocoam_v1.FragActMain;
import com.dalrovan.cocoam_v1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Long enough to show how titles are shortened.
     */
    private static final String TITLE = "Weekend market opens on Saturday";
    private Application app;
    private FragActMain act;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        AppHost.server.devices.clear();
        app = RuntimeEnvironment.getApplication();
        // Each test starts with the main screen launched, so the device is registered and
        // act.clsSetting holds its id.
        act = AppHost.launch();
    }

    /** The site sends a push; GCM delivers it to the app's receiver, which hands it to the service. */
    private void deliver(Intent gcm) {
        app.sendBroadcast(gcm);
        AppHost.waitFor(() -> true);
        // The broadcast is expected to start GcmIntentService; the service is then built by hand
        // from that very intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        // onHandleIntent runs on its own thread; waitFor checks until the thread ends, and the
        // last call follows up on anything it posted.
        Thread worker = new Thread(() -> service.onHandleIntent(started));
        worker.start();
        assertTrue(AppHost.waitFor(() -> !worker.isAlive()));
        AppHost.waitFor(() -> true);
    }

    private Intent sitePush() {
        // The returned message XML is placed under the "message" extra of a GCM receive intent.
        String xml = AppHost.server.sendPush(act.clsSetting.getGcmId(), TITLE, "Fresh fruit and bread from 9 am.", "http://www.site-1001.example/alarm/1");
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", xml);
    }

    private Notification notification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification has been posted under 444.
        return shadowOf(nm).getNotification(444);
    }

    @Test
    public void startRegistersTheDeviceWithTheSite() {
        String token = PreferenceUtil.instance(app).regId();
        // The token is expected to begin with the package name and a colon, and to match what
        // settings, GcmMethod and the server hold.
        assertTrue(token.startsWith(app.getPackageName() + ":"));
        assertEquals(token, act.clsSetting.getGcmId());
        assertEquals(token, new GcmMethod(act).getRegistrationId());
        // The server's record for this token carries site_no 1001.
        assertEquals("1001", AppHost.server.device(token).info.get("site_no"));
    }

    @Test
    public void pushOnLitScreenUpdatesBadgeNotifiesAndShowsToast() {
        deliver(sitePush());

        TextView badge = act.findViewById(R.id.frag_btn_gcm_count_third);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The first push on a cleared device list brings the badge to "1".
        assertEquals("1", badge.getText().toString());
        Notification n = notification();
        // Worked example: "Weekend market opens on Saturday" keeps its first 15 characters,
        // "Weekend market ", and gains "...".
        assertEquals("Weekend market ...", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.sound);
        // With default settings the notification has a sound and the pattern 0, 800, 200, 800.
        assertArrayEquals(new long[]{0, 800, 200, 800}, n.vibrate);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Weekend market ...", ((TextView) toast.getView().findViewById(R.id.txtMsgTitle)).getText().toString());
        assertEquals("Fresh fruit and bread from 9 am.", ((TextView) toast.getView().findViewById(R.id.txtMsgBody)).getText().toString());
    }

    @Test
    public void pushFollowsSoundAndVibrationSettings() {
        act.clsSetting.setFragFourthSound(false);
        act.clsSetting.setFragFourthVibration(false);
        deliver(sitePush());
        // Both toggles off give a notification with neither sound nor vibration.
        assertNull(notification().sound);
        assertNull(notification().vibrate);
    }

    @Test
    public void pushOnDarkScreenOpensThePopupUnlessOnlyLitScreens() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // A non-interactive screen makes the push open PushMsgOffScreen instead of only notifying.
        shadowOf(pm).setIsInteractive(false);
        deliver(sitePush());
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsgOffScreen.class.getName(), popup.getComponent().getClassName());
        HashMap<?, ?> data = (HashMap<?, ?>) popup.getSerializableExtra("pushData");
        assertEquals(TITLE, data.get("pushMsgTitle"));
        // The popup keeps the full title but cuts the message to its first 25 characters plus
        // "...", here "Fresh fruit and bread fro...".
        assertEquals("Fresh fruit and bread fro...", data.get("pushMsg"));
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());
        deliver(sitePush());
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // A second push releases the first wake lock and holds a new one.
        assertFalse(first.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // With the lit-screen-only option, a push on a dark screen starts no popup but still
        // notifies.
        act.clsSetting.setActFourthAlarmPopup("frag_fourth_setting_alarm_popup_onscreen_receive_text");
        deliver(sitePush());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(notification());
    }

    @Test
    public void pushIsShownWhenTheCountRequestFails() {
        // Built before the server goes down because sitePush itself asks the server for the
        // message.
        Intent push = sitePush();
        AppHost.server.down = true;
        try {
            deliver(push);
        } finally {
            AppHost.server.down = false;
        }
        assertNotNull(notification());
    }

    @Test
    public void nothingIsShownWhenAlarmIsOffOrMessageMissing() {
        // With alarms off, a push posts no notification.
        act.clsSetting.setFragFourthAlarm(false);
        deliver(sitePush());
        assertNull(notification());

        act.clsSetting.setFragFourthAlarm(true);
        // A receive intent without a "message" extra also posts none.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender"));
        assertNull(notification());
    }

    @Test
    public void popupOpensTheAppWithThePushOrCloses() {
        HashMap<String, String> data = new HashMap<>();
        data.put("pushMsg", "Fresh fruit");
        data.put("pushMsgTitle", TITLE);
        Intent intent = new Intent(app, PushMsgOffScreen.class).putExtra("pushData", data);

        // recreate checks that the title and body survive the popup's recreation.
        PushMsgOffScreen popup = Robolectric.buildActivity(PushMsgOffScreen.class, intent).setup().recreate().get();
        assertEquals(TITLE, ((TextView) popup.findViewById(R.id.pushMsgTitle)).getText().toString());
        assertEquals("Fresh fruit", ((TextView) popup.findViewById(R.id.pushMsgBody)).getText().toString());
        popup.findViewById(R.id.pushMsgOpenBtn).performClick();
        Intent main = shadowOf(popup).getNextStartedActivity();
        assertEquals(FragActMain.class.getName(), main.getComponent().getClassName());
        // The open button starts FragActMain with the same push data and closes the popup.
        assertEquals(data, main.getSerializableExtra("pushData"));
        assertTrue(popup.isFinishing());

        // Called before the close button so that the check on the latest wake lock after closing
        // has a lock to look at.
        GcmIntentService.onScreen(app);
        PushMsgOffScreen other = Robolectric.buildActivity(PushMsgOffScreen.class, intent).setup().get();
        other.findViewById(R.id.pushMsgCloseBtn).performClick();
        assertTrue(other.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
