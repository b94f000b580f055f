/*
 * Keeps one Volley request queue for the whole app. It is created on the first request, from the
 * application context and with a HurlStack, and every caller adds its requests to that same queue.
 */
package com.pelvoFen.diallerv5.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app.
 */
public class VolleyRequestQueue {

    private static VolleyRequestQueue mInstance;
    private final RequestQueue mRequestQueue;

    private VolleyRequestQueue(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot build two queues.
     */
    public static synchronized VolleyRequestQueue getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleyRequestQueue(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
