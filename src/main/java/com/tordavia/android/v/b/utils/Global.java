package com.tordavia.android.v.b.utils;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application class (android:name in the manifest). It keeps the sign-up values shared between
 * screens in memory and owns the app's one Volley queue.
 */
public class Global extends Application {

    private static final String TAG = "Global";

    private static Global mInstance;
    private RequestQueue mRequestQueue;

    private String rollNo;
    // The last raw body a request gave back, success or error.
    private String response;
    private ArrayList<HashMap<String, String>> sem_listing;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized Global getInstance() {
        return mInstance;
    }

    public String getRollNo() {
        return rollNo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public ArrayList<HashMap<String, String>> getSem_listing() {
        return sem_listing;
    }

    public void setSem_listing(ArrayList<HashMap<String, String>> sem_listing) {
        this.sem_listing = sem_listing;
    }

    /**
     * Created on first use. Callers may add from a worker thread, so this is synchronized.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * The tag lets a caller drop its earlier requests with getRequestQueue().cancelAll(tag).
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
