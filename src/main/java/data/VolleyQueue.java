/*
 * A lazy singleton for the Volley queue. The first getInstance call builds the queue, and later
 * calls return that same instance whatever context they pass.
 */
package data;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the process.
 */
public class VolleyQueue {

    private static VolleyQueue instance;

    public final RequestQueue requestQueue;

    private VolleyQueue(Context context) {
        // Taking the application context means the queue never keeps an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads making the first call cannot each build their own queue.
     */
    public static synchronized VolleyQueue getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
