/*
 * Creates one instance per process on demand, and on first use one Volley RequestQueue bound to
 * the application context. Both creations are synchronized, so concurrent first callers share the
 * same objects.
 */
package com.tordavia.android.v.b.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue on the application context, for the image uploads.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final Context mContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // Keeping the application context rather than the caller's means the queue holds no screen
        // alive. The context passed on later calls is ignored.
        mContext = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
