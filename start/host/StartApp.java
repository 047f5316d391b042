/*
 * Runs the app's start under Robolectric and prints a text snapshot of what its first screen
 * shows. AppHost.prepare has to come before AppHost.launch, because launch expects the site
 * server, granted permissions, mounted storage and media provider to be in place. Launch idles the
 * main looper for up to 10 s until the pager and push id are ready. The test then reads view
 * visibilities, the pager position, the fragments' static WebViews and the latest dialog and
 * toast, adding one line to a StringBuilder for each shown element. It asserts nothing.
 */
package host;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrovan.cocoam_v1.FragActMain;
import com.dalrovan.cocoam_v1.FragFirst;
import com.dalrovan.cocoam_v1.FragSecond;
import com.dalrovan.cocoam_v1.FragThird;
import com.dalrovan.cocoam_v1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start: launches the app under Robolectric as the host would and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        FragActMain act = AppHost.launch();

        StringBuilder out = new StringBuilder("\n===== " + act.getString(R.string.app_name) + " =====\n");
        // The privacy block is printed only while its layout is visible, and each checkbox is
        // printed as "[ ]" whatever its checked state.
        if (act.findViewById(R.id.frag_act_main_launch_privacy_layout).getVisibility() == View.VISIBLE) {
            out.append("[privacy] ").append(text(act, R.id.frag_act_main_launch_privacy_title_text)).append('\n')
                    .append("  ").append(text(act, R.id.personalText)).append('\n')
                    .append("  [ ] ").append(text(act, R.id.personalCheckBox)).append('\n')
                    .append("  ").append(text(act, R.id.locationText)).append('\n')
                    .append("  [ ] ").append(text(act, R.id.locationCheckBox)).append('\n')
                    .append("  (").append(text(act, R.id.policyCancleButton)).append(") (")
                    .append(text(act, R.id.policyConfirmButton)).append(")\n");
        }
        if (act.findViewById(R.id.frag_btn_layout_wrap).getVisibility() == View.VISIBLE) {
            out.append("[tabs] ");
            int[] tabs = {R.id.frag_btn_text_first, R.id.frag_btn_text_second, R.id.frag_btn_text_third, R.id.frag_btn_text_fourth};
            for (int i = 0; i < tabs.length; i++) {
                // The tab whose index equals the pager's current item gets a leading "*" and the
                // others a space; with current item 1, the second tab is marked.
                out.append(i == act.mPager.getCurrentItem() ? "*" : " ").append(text(act, tabs[i]));
                // Only the third tab (index 2) can show a push count, in parentheses, and only
                // while its count view is visible.
                if (i == 2 && act.findViewById(R.id.frag_btn_gcm_count_third).getVisibility() == View.VISIBLE) {
                    out.append("(").append(text(act, R.id.frag_btn_gcm_count_third)).append(")");
                }
                out.append("  ");
            }
            out.append('\n');
        }
        // The page number is 1-based, so current item 0 of a 3-page adapter prints "1 of 3".
        out.append("[page] ").append(act.mPager.getCurrentItem() + 1).append(" of ").append(act.mPager.getAdapter().getCount()).append('\n');
        out.append("[webview 1] ").append(url(FragFirst.mainWb)).append('\n');
        // Webviews 2 and 3 are listed only when isPlus is set, and url prints "-" for a view that
        // is still null.
        if (act.isPlus) {
            out.append("[webview 2] ").append(url(FragSecond.mainWb)).append('\n');
            out.append("[webview 3] ").append(url(FragThird.mainWb)).append('\n');
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is reported only while it is showing.
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog] shown\n");
        }
        if (AppHost.toastText() != null) {
            out.append("[toast] ").append(AppHost.toastText()).append('\n');
        }
        System.out.println(out);
    }

    /**
     * The id must name a TextView, or a subclass such as CheckBox, in the activity's current
     * layout.
     */
    private static CharSequence text(FragActMain act, int id) {
        return ((TextView) act.findViewById(id)).getText();
    }

    private static String url(WebView webView) {
        return webView == null ? "-" : webView.getUrl();
    }
}
