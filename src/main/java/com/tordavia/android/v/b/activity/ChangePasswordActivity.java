/*
 * Lets a signed-in user set a new password. It reads the stored access key, token and password
 * hash from the "Connect" preferences, checks the two entered passwords when submit is tapped, and
 * posts the new password with the key and token to the password update endpoint through a Volley
 * queue. On success it stores a hash of the new password and returns to ProfileSettingActivity; on
 * failure it shows the server's error message. initial() must load the preferences before the
 * click handler runs, because the handler and the request read those fields.
 */
package com.tordavia.android.v.b.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private EditText edit_newPass, edit_confirm;
    private Button btn_submit;
    private SharedPreferences sharedpreferences;
    private String new_pass, confirm_pass, shared_pass, local_password;
    private ProgressDialog pDialog;
    private TextView mTitle;
    private RequestQueue queue;
    private ImageView img_cross;
    private String access_key, api_token;
    private String user_id, user_profile_detail;
    private LinearLayout linear_rel_parent;
    /**
     * Form fields for the update request. The same map is reused, so each submit overwrites the
     * three keys instead of adding new ones.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // The queue is created before initial() wires the button, so it exists before any submit
        // can post; onDestroy stops it.
        queue = Volley.newRequestQueue(getApplicationContext());
        initial();
    }

    public void ShowToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so only the custom toolbar_title TextView shows the screen
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setText("Update Password");
    }

    public void getSharedPrecesValue() {
        sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // shared_pass stays null when no hash is stored. The key and token fall back to "", so the
        // request still carries both fields.
        if (sharedpreferences.getString("password", null) != null) {
            shared_pass = sharedpreferences.getString("password", null);
        }
        access_key = sharedpreferences.getString("accesskey", "");
        api_token = sharedpreferences.getString("token", "");
    }

    /**
     * SHA-256 of a password as hex. The "password" preference keeps only this, never the password.
     */
    public static String hashPassword(String password) {
        try {
            // Each digest byte becomes two lowercase hex digits, so the 32-byte SHA-256 result
            // gives 64 characters; for example, byte 0x0a becomes "0a". Any exception yields null,
            // which never equals a stored hash in the check below.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void initial() {
        // Preferences load first because the click handler reads sharedpreferences directly.
        getSharedPrecesValue();
        ShowToolbar();
        edit_newPass = findViewById(R.id.new_pass);
        edit_confirm = findViewById(R.id.confirm_pass);
        btn_submit = findViewById(R.id.btn_confirm);
        linear_rel_parent = findViewById(R.id.rel_parent);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                new_pass = edit_newPass.getText().toString();
                confirm_pass = edit_confirm.getText().toString();
                // The stored hash is re-read on every tap, so a hash written by an earlier success
                // is seen.
                local_password = sharedpreferences.getString("password", null);
                // Whitespace-only input counts as empty here. The length test on the next branch
                // uses the untrimmed text, so spaces count toward it.
                if (new_pass.trim().equalsIgnoreCase("")) {
                    Toast.makeText(ChangePasswordActivity.this, "Please enter new password field!", Toast.LENGTH_SHORT).show();
                } else if (new_pass.length() >= 7 && new_pass.length() <= 64) {
                    // Reached only for lengths 7 to 64: a 6- or 65-character entry falls to the
                    // final else. The entry is rejected when its SHA-256 hex equals the stored
                    // hash, so only hashes are compared and never plain text.
                    if (local_password != null && local_password.equals(hashPassword(new_pass))) {
                        Toast.makeText(ChangePasswordActivity.this, "Its seems like your old password.", Toast.LENGTH_SHORT).show();
                    } else if (confirm_pass.equalsIgnoreCase("")) {
                        Toast.makeText(ChangePasswordActivity.this, "Please enter confirm password field!", Toast.LENGTH_SHORT).show();
                    } else if (!confirm_pass.equals(new_pass)) {
                        Toast.makeText(ChangePasswordActivity.this, "new and confirm password does not match", Toast.LENGTH_SHORT).show();
                    } else if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")) {
                        Toast.makeText(getApplicationContext(),
                                "Not connected to internet !", Toast.LENGTH_LONG).show();

                    } else {
                        getChangePasswordParamter();
                    }
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "Password strength 8 character!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getChangePasswordParamter() {
        pDialog = new ProgressDialog(ChangePasswordActivity.this);
        pDialog.setMessage("Loading...");
        // Both Volley listeners dismiss this dialog.
        pDialog.show();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        // The password is sent as entered; only the local copy is hashed.
        map.put("password", new_pass);
        GetChangePasswordReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/password/update", map);

    }

    /**
     * Volley sends the map returned by getParams as a form-encoded POST body.
     */
    public void GetChangePasswordReponseFromServer(String url, final HashMap<String, String> urlParams) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("password suucees res", response.toString());
                        System.out.println();
                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        // Validation made confirm_pass equal new_pass, so this stores the new
                        // password's hash. Volley delivers only 2xx responses here, and the body
                        // is not inspected.
                        editor.putString("password", hashPassword(confirm_pass));
                        // commit writes synchronously, so the hash is saved before the screen
                        // navigates away.
                        editor.commit();
                        pDialog.dismiss();
                        edit_confirm.setText("");
                        edit_newPass.setText("");
                        notifyChangePasssword();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            pDialog.dismiss();
                            // networkResponse is null for timeouts or lost connections. The
                            // resulting exception, like a body that is not JSON or lacks
                            // "errormsg", goes to the catch and shows the generic CommonUtils
                            // toast.
                            Log.e("password error response", new String(error.networkResponse.data));
                            JSONObject jsonObj = new JSONObject(new String(error.networkResponse.data));
                            String errormsg = jsonObj.getString("errormsg");
                            Toast.makeText(ChangePasswordActivity.this, errormsg, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            CommonUtils.showToast(getApplicationContext());
                        }

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                return urlParams;
            }
        };

        // Each attempt waits up to 300000 ms (five minutes), with one retry and the default
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up arrow opens ProfileSettingActivity and closes this screen with a left slide.
            case android.R.id.home:
                Intent intent = new
                        Intent(getApplicationContext(), ProfileSettingActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
                break;
        }
        return onContextItemSelected(item);
    }

    public void notifyChangePasssword() {
        Toast.makeText(ChangePasswordActivity.this, "Password Changed Successfully!",Toast.LENGTH_LONG).show();
        Snackbar snackbar = Snackbar.make(linear_rel_parent, "Password Changed Successfully!", Snackbar.LENGTH_LONG);
        // The white text colour is applied by looking up the snackbar_text view inside the
        // Snackbar's own layout.
        TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();

        // Navigation starts right after the messages, and finish() removes this screen from the
        // back stack.
        Intent intent = new
                Intent(getApplicationContext(), ProfileSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so the queue does no further work once
        // the activity is destroyed.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The settings screen is started explicitly with the same slide animation, rather than
        // returning to whatever screen opened this one.
        Intent intent = new
                Intent(getApplicationContext(), ProfileSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
        finish();

    }
}
