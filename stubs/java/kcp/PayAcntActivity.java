/*
 * Stand-in for the KCP account payment screen (billing can't be had here): it reads the order URL and
 * answers unpaid (RESULT_CANCELED).
 */
package kcp;

import android.app.Activity;
import android.os.Bundle;

public class PayAcntActivity extends Activity {
    public String orderUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderUrl = getIntent().getStringExtra("order_url");
        setResult(RESULT_CANCELED);
        finish();
    }
}
