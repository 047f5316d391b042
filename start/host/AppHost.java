package host;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.dalrovan.cocoam_v1.FragActMain;

import android.widget.TextView;
import android.widget.Toast;

import com.dalrovan.cocoam_v1.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.MediaStoreProvider;
import stubs.SiteServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start under Robolectric, and no more: the site server's replacement, the
 * permissions a user grants at first start, mounted external storage, the media store stand-in,
 * and the launch of FragActMain with the main looper run until the app has done its work.
 */
public final class AppHost {
    public static SiteServer server;
    public static ActivityController<FragActMain> controller;

    private AppHost() {
    }

    public static void prepare() throws Exception {
        // Later calls in this process get the running server with its first data file and folder;
        // paths are relative to the working directory.
        server = SiteServer.start(new File("stubs/site_data.json"), new File("target/site-uploads"));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the activity starts with them held.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "camera").mkdirs();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Launches FragActMain and runs the main looper until the pager is set and push is registered. */
    public static FragActMain launch() {
        controller = Robolectric.buildActivity(FragActMain.class).setup();
        FragActMain act = controller.get();
        // The waitFor result is ignored: after 10 s the activity returns either way.
        waitFor(() -> act.mPager != null && act.mPager.getAdapter() != null
                && !"".equals(act.clsSetting.getGcmId()));
        return act;
    }

    /** The text of the app's own toast last shown, or null. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view gives null.
        if (toast == null || toast.getView() == null) {
            return null;
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.toast_text);
        return text == null ? null : text.getText().toString();
    }

    /** Runs the main looper until the condition holds (false after 10 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Queued work runs before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The pause lets other threads post results; an interrupt gives false.
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
