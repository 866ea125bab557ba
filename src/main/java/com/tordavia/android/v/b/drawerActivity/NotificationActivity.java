/*
 * Shows the signed-in user's notifications, fetched from the server, and opens a detail screen for
 * a tapped row. onCreate makes a Volley queue and runs init, which sets up the toolbar, reads
 * credentials from the "Connect" preferences and wires pull-to-refresh and row taps. Unless the
 * connectivity check reports "unavailable", it calls getNotificationList(1), which posts the
 * access key and token. A successful reply goes to parseNotificationData, which rebuilds ALNotGCM
 * and binds a new adapter over it; action 1 is the first load, and 0 comes from pull-to-refresh.
 * An "Authentication Failed" error wipes local data and sends the user to LoginActivity.
 */
package com.tordavia.android.v.b.drawerActivity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.LoginActivity;
import com.tordavia.android.v.b.activity.NotificationDescriptionActivity;
import com.tordavia.android.v.b.adapter.NotificationAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.NotificationGcm;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NotificationActivity extends AppCompatActivity {
    private Global global;
    private String access_key, str_my_id, api_token;
    private RequestQueue queue;
    public static String NOT_UPDATE = "NOT_UPDATE";
    private ListView list_notification;
    private TextView txt_no_notification, textView_no_friend;
    private NotificationAdapter notificationAdapter;
    private SwipeRefreshLayout swipeContainer;
    private GifImageView loader_image;
    private ProgressBarCircular progressBarCircular;
    /**
     * Request parameters for the list call, kept as a field and passed by reference into the
     * request, whose getParams returns this same map.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Backing list for every adapter this screen creates; the parser clears and refills it, and
     * row taps index into it by position.
     */
    private List<NotificationGcm> ALNotGCM = new ArrayList<>();
    private TordaviaDatabase connectDatabase;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification2);

        connectDatabase = new TordaviaDatabase(getApplicationContext());
        global = (Global) getApplicationContext();

        queue = Volley.newRequestQueue(getApplicationContext());
        init(); // Initialize the views and variables
        // Only the exact string "unavailable" skips the fetch. This check relies on init having
        // already found textView_no_friend.
        if(NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")){
            textView_no_friend.setVisibility(View.VISIBLE);
            textView_no_friend.setText("Not connected to internet !");
        }else{
            getNotificationList(1);
        }

        // The reply is delivered later on the main thread, after onCreate returns, so this logs
        // the list as it is before any parsing, which is empty here.
        Log.d("logger - NotFrag", "Fetching " + ALNotGCM.size() + " notifications from Database!");
    }

    public void ShowToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Applies the app's font helper to the toolbar's views.
        FontClass.overrideFonts(getApplicationContext(), toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Prefs file "Connect" (private mode). Missing keys come back null and are sent as null
     * params.
     */
    public void GetSharedPrefrencesValue() { /* Get user data stored in SharedPreferences */
        sharedPreferences = getApplicationContext().getSharedPreferences("Connect",
                Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);

    }

    public void init() { /* Function to initialize views */
        ShowToolbar();
        // Credentials must be loaded before any request is built, because getNotificationList
        // copies them into the parameter map.
        GetSharedPrefrencesValue();
        progressBarCircular = findViewById(R.id.img_progress);
        swipeContainer = findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh uses action 0, so the parser rebinds the adapter without cancelling the
                // system notification. The request is asynchronous, so the circular loader that
                // getNotificationList shows is hidden right away, leaving the swipe spinner as the
                // only progress sign.
                getNotificationList(0);
                progressBarCircular.setVisibility(View.GONE);
            }
        });
        txt_no_notification = findViewById(R.id.txt_no_content);
        textView_no_friend = findViewById(R.id.textView1);
        list_notification = findViewById(R.id.list_notification);
        list_notification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getApplicationContext(), NotificationDescriptionActivity.class);
                // The position is valid for ALNotGCM because each adapter is built over that same
                // list; every field of the tapped entry is passed as an extra.
                intent.putExtra("title", ALNotGCM.get(position).getTitle());
                intent.putExtra("content", ALNotGCM.get(position).getContent());
                intent.putExtra("notification_id", ALNotGCM.get(position)
                        .getId());
                intent.putExtra("receive_dt", ALNotGCM.get(position)
                        .getDatetime_receive());
                intent.putExtra("status", ALNotGCM.get(position).getStatus());
                intent.putExtra("type", ALNotGCM.get(position).getType());
                intent.putExtra("receive_designation",
                        ALNotGCM.get(position).getDesignation());
                startActivity(intent);
                // This screen is finished after launching the detail screen, so it is no longer on
                // the back stack.
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
            }
        });

        getGifImage();
    }

    public void getGifImage() {

        try {
            // Decodes the loader GIF from resources; a missing resource or an I/O failure is only
            // printed, and init goes on.
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loader);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is cleared first, and the bound adapter told, so the rows go while the request
     * runs. map is a field reused across calls, and put overwrites the previous keys.
     */
    public void getNotificationList(int action) {
        if (ALNotGCM.size() == 0) {
        } else ALNotGCM.clear();
        // The adapter is still null on the first load, before any reply has been parsed.
        if (notificationAdapter != null) notificationAdapter.notifyDataSetChanged();

        progressBarCircular.setVisibility(View.VISIBLE);
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        String url = GlobalConstants.BASE_URL + "/api_mobile/notification/list";
        getNotificationListFromSever(url, map, action);
    }

    /**
     * Builds a POST whose form body comes from getParams, which returns the map passed in. The
     * listener parses the reply and clears the "new_notification" preference. The error listener
     * shows the server's errormsg and handles a failed login.
     */
    public void getNotificationListFromSever(String url, final HashMap<String, String> map, final int action) {

        Log.d("logger - NotificationF", "Read from: " + url);
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("logger - NotificationF", "Notification Response: " + response.toString());
                parseNotificationData(response, action);

                // The flag is cleared after every successful HTTP reply, even when parsing stopped
                // early on a JSONException.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("new_notification", "");
                editor.commit();

                progressBarCircular.setVisibility(View.GONE);
                swipeContainer.setRefreshing(false);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // When no HTTP response came back, such as on a timeout, networkResponse is
                    // null. The exception then falls to the catch below, which shows the generic
                    // toast.
                    Log.e("logger - NotificationF", "Error while fetching notificaiton: " + new String(error.networkResponse.data));
                    String errormsg = new JSONObject(new String(
                            error.networkResponse.data))
                            .getString("errormsg");
                    Toast.makeText(NotificationActivity.this, errormsg,
                            Toast.LENGTH_SHORT).show();
                    if (errormsg
                            .equalsIgnoreCase("Authentication Failed")) {

                        // On an authentication failure the local database and every stored
                        // preference are dropped before going to login, so no old credentials are
                        // reused.
                        deleteDatabase("TordaviaDB");

                        SharedPreferences settings = getSharedPreferences( /*Clear the shared preference*/
                                "Connect", Context.MODE_PRIVATE);
                        settings.edit().clear().commit();
                        Intent intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                        startActivity(intent);
                        finish();

                    }
                    // This still runs after the login redirect, storing the raw error body on the
                    // application object.
                    global.setResponse(new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
                swipeContainer.setRefreshing(false);
                progressBarCircular.setVisibility(View.GONE);
                // The empty-state text is shown for every error, whether or not the body could be
                // parsed.
                textView_no_friend.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return map;
            }

        };

        queue.add(stringRequest);

        // 2000 * 150 = 300000 ms per attempt, with one retry. Volley's default backoff multiplier
        // of 1 doubles the timeout, so the retry can wait up to 600000 ms.
        int socketTimeout = 2000 * 150; // 300 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        stringRequest.setRetryPolicy(policy);

    }

    /**
     * "notifications" is read as a string and re-parsed as an array. The list is cleared again
     * first, so a reply to an earlier request still in flight does not add its rows twice. If any
     * entry lacks a read key, the JSONException stops the loop: earlier entries stay in ALNotGCM
     * and no new adapter is set.
     */
    public void parseNotificationData(String response, int action) {

        ALNotGCM.clear();
        try {
            JSONObject jsonMainObject = new JSONObject(response);
            String notifications = jsonMainObject.getString("notifications");

            JSONArray jsonArray = new JSONArray(notifications);
            // Declared outside the loop and reassigned for every entry, so each value depends only
            // on its own entry.
            int notification_type = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                Log.d("logger - NotFrag", "Found New: " + obj.getString("title"));
                // Type 1 when "type" is "Normal" or "existing_reply" is "NO" or "YES", all
                // ignoring case; otherwise 2. For example, type "Survey" with existing_reply "yes"
                // gives 1, while the same type with existing_reply "pending" gives 2.
                if (obj.getString("type").equalsIgnoreCase("Normal")
                        || obj.getString("existing_reply").equalsIgnoreCase("NO")
                        || obj.getString("existing_reply").equalsIgnoreCase("YES")) {
                    notification_type = 1;
                } else {
                    notification_type = 2;
                }

                // Arguments in order are: id, computed type, 0, title, content, senton, empty
                // string, existing_reply, designation, pixel. Any missing key throws and ends
                // parsing.
                ALNotGCM.add(new NotificationGcm(obj.getString("id"),
                        notification_type, 0, obj.getString("title"), obj
                        .getString("content"), obj.getString("senton"),
                        "", obj.getString("existing_reply"), obj
                        .getString("designation"), obj
                        .getString("pixel")));
            }

            // The empty-state text tracks only this response, because the list was cleared before
            // parsing it.
            if (ALNotGCM.size() != 0) {
                txt_no_notification.setVisibility(View.GONE);
            } else
                txt_no_notification.setVisibility(View.VISIBLE);

            // Both branches bind a fresh adapter over ALNotGCM. Only the first load also stops the
            // swipe spinner and cancels the system notification with id 2.
            if (action == 1) {
                notificationAdapter = new NotificationAdapter(
                        getApplicationContext(), ALNotGCM);
                list_notification.setAdapter(notificationAdapter);
                swipeContainer.setRefreshing(false);


                NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(2);
            } else {
                notificationAdapter = new NotificationAdapter(
                        getApplicationContext(), ALNotGCM);
                list_notification.setAdapter(notificationAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item, the home arrow included, is passed on to onContextItemSelected, and its
        // result is returned.
        return onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
