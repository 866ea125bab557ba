/*
 * Shows the signed-in user's profile from values stored in the "Connect" preferences and links to
 * password change, the full-screen profile picture, the block list and logout. onCreate builds the
 * Volley queue and then calls initial, which loads the preference fields before binding them to
 * views. Logout runs as LogoutdialogBox, then LogoutFromServer, then readPost, then logout. logout
 * runs whether the server answers or fails, wiping local data and opening MainActivity. The
 * progressDialog and map fields are shared between LogoutFromServer and the request callbacks.
 */
package com.tordavia.android.v.b.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.ProgressBarCircular;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class ProfileSettingActivity extends AppCompatActivity {




    private ImageView img_back;
    private TextView mTitle, txt_course, txt_name, txt_roll, txt_branch;
    private RelativeLayout logout, rel_pending_requests, rel_layout, rel_block, change_pic_opt;
    ProgressDialog progressDialog;
    private RequestQueue queue;
    /**
     * Field initializers run on the instance, so this is the activity itself; logout uses it to
     * delete the database and clear preferences.
     */
    private final Context context = this;
    /**
     * Request body for the logout POST. The same instance is filled by LogoutFromServer and
     * returned by getParams, so a repeated logout overwrites the two keys instead of adding new
     * ones.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Filled from preferences by getSharedPrecesValue. profile_id starts as an empty string but is
     * replaced by whatever getString returns, which is null when the key is absent.
     */
    private String api_token, access_key, acces_token, profile_id = "", str_profile, str_course, str_roll, str_first_name, str_last_name, str_batch, str_clg;
    private SharedPreferences sharedpreferences;
    private String user_profile_detail;
    private ImageView img_profile;
    private RelativeLayout relPAssword;
    private ProgressBarCircular pbc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_setting);

        // Built on the application context before initial wires any listener that could send a
        // request; onDestroy stops it.
        queue = Volley.newRequestQueue(getApplicationContext());
        initial();

    }


    /**
     * Makes the toolbar the action bar and enables the up arrow, which reaches
     * onOptionsItemSelected as android.R.id.home. The default title is hidden so only the custom
     * toolbar_title view shows text.
     */
    public void ShowToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setText("Profile Settings");

    }

    /**
     * Every key falls back to null when missing. The "token" value is read into both acces_token
     * and api_token. str_profile holds the picture address that Picasso loads and
     * ShowFullScreenPic receives.
     */
    public void getSharedPrecesValue() {
        sharedpreferences = getSharedPreferences("Connect",
                Context.MODE_PRIVATE);
        acces_token = sharedpreferences.getString("token", null);
        api_token = sharedpreferences.getString("token", null);
        access_key = sharedpreferences.getString("accesskey", null);
        profile_id = sharedpreferences.getString("user", null);
        str_profile = sharedpreferences.getString("server", null);
        str_course = sharedpreferences.getString("course", null);
        str_first_name = sharedpreferences.getString("first", null);
        str_last_name = sharedpreferences.getString("last", null);
        str_batch = sharedpreferences.getString("batch", null);
        str_roll = sharedpreferences.getString("roll", null);

    }

    /**
     * The preference fields must be loaded before the text views are filled below, so
     * getSharedPrecesValue has to stay ahead of the setText calls.
     */
    public void initial() {
        ShowToolbar();
        getSharedPrecesValue();
        rel_layout = findViewById(R.id.rel_parent);
        logout = findViewById(R.id.logout);
        rel_block = findViewById(R.id.rel_block);
        change_pic_opt = findViewById(R.id.change_profile_pic);
        pbc = findViewById(R.id.img_progress);
        try {
            // With no extras, getExtras returns null and the resulting exception is swallowed,
            // leaving user_profile_detail null.
            user_profile_detail = getIntent().getExtras().getString("user_profile_detail");
        } catch (Exception e) {
        }
        FontClass.overrideFonts(ProfileSettingActivity.this, rel_layout);
        txt_name = findViewById(R.id.name);
        txt_roll = findViewById(R.id.roll_no);
        txt_name.setText(str_first_name + " " + str_last_name);
        txt_course = findViewById(R.id.description_profile);
        // The guard avoids calling toUpperCase on null; for course "cse" and batch "b1" the view
        // shows "CSE b1".
        if (str_course != null) {
            txt_course.setText(str_course.toUpperCase() + " " + str_batch);
        }
        img_profile = findViewById(R.id.rel_image);
        relPAssword = findViewById(R.id.rel_pass);
        txt_roll.setText(str_roll);
        if (img_profile != null) {
            try {
                // Any exception from Picasso is swallowed, so a bad picture address leaves the
                // image empty without stopping setup.
                Picasso.with(getApplicationContext())
                        .load(str_profile)
                        .into(img_profile);

            } catch (Exception e) {
            }
        }
        // The circular progress indicator starts hidden; nothing in this activity shows it again.
        pbc.setVisibility(View.GONE);
        // Each navigation listener starts its target and then finishes this activity, so leaving
        // the target does not come back here.
        relPAssword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
            }
        });
        // Tapping the picture and the change-picture row open the same screen with the same three
        // extras.
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getApplicationContext(), ShowFullScreenPic.class);
                in.putExtra("img_server", str_profile);
                in.putExtra("profile_name", str_first_name + " " + str_last_name);
                in.putExtra("user_id", profile_id);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
            }
        });

        change_pic_opt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getApplicationContext(), ShowFullScreenPic.class);
                in.putExtra("img_server", str_profile);
                in.putExtra("profile_name", str_first_name + " " + str_last_name);
                in.putExtra("user_id", profile_id);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
            }
        });
        rel_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent in = new Intent(getApplicationContext(), BlockListActivity.class);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_right);
            }
        });
        // Logout only asks for confirmation here; the server call starts from the dialog's Ok
        // button.
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogoutdialogBox();
            }
        });

    }

    /**
     * The cancel handler does nothing, so cancelling just closes the dialog and leaves the session
     * intact.
     */
    public void LogoutdialogBox() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileSettingActivity.this);

        alertDialogBuilder.setMessage("Logout, Really ?");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogoutFromServer();
                    }
                });

        alertDialogBuilder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled, which blocks the screen until a readPost callback dismisses
     * it. progressDialog must be assigned before readPost runs because both callbacks dismiss it.
     */
    public void LogoutFromServer() {
        progressDialog = new ProgressDialog(ProfileSettingActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);

        readPost(GlobalConstants.BASE_URL + "/api_mobile/logout", map);
    }

    /**
     * The map parameter shadows the field; getParams returns it, so Volley sends its entries as
     * the POST form body.
     */
    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Any successful response, whatever its content, leads to the local
                        // logout.
                        Log.d("loogout res", response.toString());
                        progressDialog.dismiss();
                        logout();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Local logout happens even when the server call fails
                try {
                    // logout and dismiss run before networkResponse is read, so a failure without
                    // a network response, such as a timeout, only skips the log line.
                    logout();
                    progressDialog.dismiss();
                    Log.e("Skill error response", new String(error.networkResponse.data));

                } catch (Exception e) {
                }
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                return map;
            }

        };
        queue.add(stringRequest);
        // The first timeout is 300000 ms, five minutes, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Deletes the local database, clears every key in the "Connect" preferences with a synchronous
     * commit, and removes notifications with IDs 1 and 2. It then opens MainActivity and finishes
     * this screen.
     */
    public void logout() {
        context.deleteDatabase("TordaviaDB");
        SharedPreferences settings = context.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        settings.edit().clear().commit();
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }

    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // The toolbar's up arrow follows the same path as the back button.
            case android.R.id.home:
                backPress();
                return true;

            default:

                break;
        }
        // Any other item is passed to onContextItemSelected and its result returned.
        return onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so no request is sent after the activity is gone.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity; backPress then opens the main screen with its own
        // animation.
        super.onBackPressed();
        backPress();
    }
    /**
     * Returns to MainScreenActivity with extra "main_screen" set to "search_skill", sliding to the
     * left, and finishes this screen.
     */
    public void backPress() {
        Intent in = new Intent(getApplicationContext(), MainScreenActivity.class);
        in.putExtra("main_screen", "search_skill");
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
        finish();
    }

}
