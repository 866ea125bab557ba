/*
 * Lets the user finish a password reset by entering a one-time code and a new password typed
 * twice. onClick checks the inputs locally, and getForgotPassword then posts the roll number held
 * in Global, the code and the new password through readPost to the forgotpassword/confirm
 * endpoint. A status of "ok" in the JSON reply opens LoginActivity. The entered strings live in
 * fields that onClick fills and getForgotPassword reads, and the shared map is what the request
 * later sends as its form body. onCreate creates the queue and runs init, which registers the
 * receiver, and onDestroy undoes both.
 */
package com.tordavia.android.v.b.signupprocess;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.tordavia.android.v.b.activity.LoginActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

    private Button forgot_next_imageView;
    private Global global;
    private EditText otp_editText, pass_editText, confirm_pass_edittext;
    private String str_otp, str_pass, str_conf_pass, str_roll_no;
    private SharedPreferences sharedpreferences;

    private RecieveForgotOtpAutomatically messageRec;
    private HashMap<String, String> map = new HashMap<String, String>();
    private RequestQueue queue;
    ProgressDialog progressDialog;

    /**
     * Action string the inner receiver is registered for in init, so only broadcasts with this
     * action reach messageRec.
     */
    public static final String RECEIVER_OTP_FORGOT = "com.otp.forgot";
    public static Context context;
    private RelativeLayout forgot_pass_main_relative_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_pass);
        // The static field holds the application context rather than the activity, so it does not
        // pin this screen in memory after finish.
        context = getApplicationContext();
        global = (Global) getApplicationContext();
        queue = Volley.newRequestQueue(this);

        forgot_pass_main_relative_layout = findViewById(R.id.forgot_main_relative_layout);
        FontClass.overrideFonts(this, forgot_pass_main_relative_layout);

        // The permission prompt is asynchronous and does not hold up init, so the screen is wired
        // whether or not the user grants it.
        requestSmsPermission();
        init();
    }


    public void init() {
        messageRec = new RecieveForgotOtpAutomatically();
        // Paired with unregisterReceiver in onDestroy, so init must run exactly once per instance
        // for the two calls to balance.
        registerReceiver(messageRec, new IntentFilter(RECEIVER_OTP_FORGOT));
        otp_editText = findViewById(R.id.otp_editText);
        pass_editText = findViewById(R.id.pass_editText);
        confirm_pass_edittext = findViewById(R.id.retype_pass_editText);

        TextView Cancel = findViewById(R.id.cancel);
            Cancel.setOnClickListener(this);
            TextView forgot_resend_otp_link = findViewById(R.id.forgot_resend_otp_link);
        forgot_resend_otp_link.setOnClickListener(this);


        sharedpreferences = getSharedPreferences("Connect",
                Context.MODE_PRIVATE);

        forgot_next_imageView = findViewById(R.id.forgot_next_imageView);
        forgot_next_imageView.setOnClickListener(this);
    }

    /**
     * Replaces this screen with the code-request screen; finish removes this one so back does not
     * return to it.
     */
    public void resendOTP() {
        Intent otpIntent = new Intent(getApplicationContext(), GenerateOtpActivity.class);
        startActivity(otpIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_next_imageView:
                InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // The tapped button's window token is used, since no view may hold focus.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The roll number is not typed here; it is read from Global, the same value
                // GenerateOtpActivity shows in its field.
                str_roll_no = global.getRollNo();
                str_otp = otp_editText.getText().toString();
                str_pass = pass_editText.getText().toString();
                str_conf_pass = confirm_pass_edittext.getText().toString();
                // Checks run in order and the first failure shows its toast and stops; for
                // example, a blank code reports "Please enter otp!" even when both password fields
                // are also blank.
                if (str_otp.trim().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please enter otp!", Toast.LENGTH_SHORT).show();
                } else if (str_pass.trim().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please enter password!", Toast.LENGTH_SHORT).show();
                } else if (str_pass.length() < 7 || str_pass.length() > 64) {
                    Toast.makeText(this, "Password too small!", Toast.LENGTH_SHORT)
                            .show();
                } else if (str_conf_pass.trim().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please enter confirm password!", Toast.LENGTH_SHORT).show();
                } else if (!str_pass.equals(str_conf_pass)) {
                    Toast.makeText(this, "Password did not match!", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Only the exact string "unavailable" from NetworkUtil blocks the request; any
                    // other status lets it through.
                    if ((NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals
                            ("unavailable"))) {
                        Toast.makeText(getApplicationContext(), "Not connected to internet !", Toast.LENGTH_LONG).show();
                    } else {
                        getForgotPassword(str_otp);
                    }
                }
                break;
            case R.id.cancel:
                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(loginIntent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;

            case R.id.forgot_resend_otp_link:
                resendOTP();
                break;

            default:
                break;
        }
    }


    /**
     * Shows the progress dialog, fills the shared map and hands it to readPost. new_password takes
     * the confirm field, which equals the password field here because validation already passed.
     * put overwrites earlier keys, so a second submit sends only the latest values.
     */
    public void getForgotPassword(String otp) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        } catch (Exception e) {

        }
        map.put("roll_number", str_roll_no);
        map.put("otp", otp);
        map.put("new_password", str_conf_pass);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/forgotpassword/confirm", map);

    }

    /**
     * Builds a form POST whose body is the map returned from getParams. On success it reads
     * "status" and opens LoginActivity for "ok" in any letter case, or shows "Try Again". On
     * failure it shows the server's "errormsg" text.
     */
    public void readPost(String url, final HashMap<String, String> map) {

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response ConfirmPass",
                                response.toString());
                        try {
                            // Dismissing first means the dialog closes even when the JSON parse
                            // below throws into the empty catch.
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            String responseStatus = jsonObject.getString("status");
                            if (responseStatus.equalsIgnoreCase("ok")) {
                                Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(loginIntent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                                finish();

                            } else {
                                Toast.makeText(ForgotPasswordActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                        // Runs after the try, so Global keeps the raw reply whatever its status or
                        // whether it parsed.
                        global.setResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // When Volley fails without a server reply, such as a timeout,
                            // networkResponse is null. The dereference then throws, and the catch
                            // falls back to CommonUtils' toast.
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(new String(
                                    error.networkResponse.data));
                            String message = jsonObject.getString("errormsg");
                            Toast.makeText(ForgotPasswordActivity.this, message, Toast.LENGTH_SHORT).show();
                            Log.e("Friend error response",
                                    new String(error.networkResponse.data));

                            global.setResponse(new String(error.networkResponse.data));
                        } catch (Exception e) {
                            CommonUtils.showToast(getApplicationContext());
                        }
                        // Reached on every error path, including when the body could not be read.
                        forgot_next_imageView.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        // Each attempt may wait up to 300000 ms (five minutes) before Volley retries or reports a
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Asks for RECEIVE_SMS only when it is not already granted, using request code 1.
     */
    private void requestSmsPermission() {
        String permission = Manifest.permission.RECEIVE_SMS;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, 1);
        }
    }

    /**
     * Registered in init for RECEIVER_OTP_FORGOT and unregistered in onDestroy. onReceive leaves
     * the screen unchanged.
     */
    public class RecieveForgotOtpAutomatically extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Stops the queue created in onCreate so its dispatcher threads end with the activity.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(messageRec);
        queue.stop();
        super.onDestroy();
    }

    /**
     * Back always leads to LoginActivity instead of the previous screen, and finish drops this
     * screen from the stack.
     */
    @Override
    public void onBackPressed() {
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

}
