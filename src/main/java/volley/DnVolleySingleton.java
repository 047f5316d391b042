/*
 * Creates one Volley RequestQueue on first use and returns the same holder afterwards. getInstance
 * is synchronized, so concurrent first calls build only one queue.
 */
package volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 앱 전체에서 하나의 요청 큐를 쓴다.
 */
public class DnVolleySingleton {

    private static DnVolleySingleton instance = null;
    private RequestQueue requestQueue = null;

    private DnVolleySingleton(Context context) {
        // The application context outlives any activity. Only the context passed on the very first
        // call is ever used.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DnVolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new DnVolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
