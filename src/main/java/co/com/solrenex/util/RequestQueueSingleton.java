package co.com.solrenex.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app: its dispatcher threads start once, and every screen
 * adds its requests to it instead of starting a new queue, with new threads, for each request.
 */
public class RequestQueueSingleton {

    private static RequestQueue requestQueue;

    private RequestQueueSingleton() {
    }

    /**
     * synchronized so that two first calls from different threads cannot build two queues. The
     * application context keeps the queue from holding a destroyed activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
