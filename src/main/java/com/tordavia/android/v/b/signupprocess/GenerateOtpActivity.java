/*
 * Starts a password reset by sending a roll number to the forgotpassword/generate endpoint. The
 * field is pre-filled from Global, and onClick rejects a blank value or a missing connection
 * before getOtp fills the shared map and calls readPost. A JSON status of "ok" opens
 * ForgotPasswordActivity, where the received code is entered. An animated loader is hidden at
 * start, shown when a request is sent and removed on error. Cancel and back lead to LoginActivity,
 * and tapping the roll number field leads to MainActivity.
 */
package com.tordavia.android.v.b.signupprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GenerateOtpActivity extends Activity implements View.OnClickListener {

    private Button forgot_next_imageView;
    private Global global;
    private TextView rollno_editText;
    /**
     * str_rollNo keeps the Global value shown at start, while str_roll_no is read from the field
     * at submit time.
     */
    private String str_rollNo, str_roll_no, str_otp, str_enter_roll_no;
    private SharedPreferences sharedpreferences;

    private HashMap<String, String> map = new HashMap<>();
    private RequestQueue queue;
    ProgressDialog progressDialog;
    private GifImageView loader_image;

    private RelativeLayout otp_main_relative_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generate_otp);
        global = (Global) getApplicationContext();
        queue = Volley.newRequestQueue(this);

        otp_main_relative_layout = findViewById(R.id
                .otp_main_relative_layout);
        FontClass.overrideFonts(this, otp_main_relative_layout);

        init();
    }

    /**
     * Loads the loader animation into loader_image, which must already be found, so init calls it
     * after findViewById. If the resource is missing or unreadable, the trace is printed and the
     * view is left without the animation.
     */
    public void getGIFImage() {
        try {
            GifDrawable gifDrawable = new GifDrawable(getResources(), R
                    .drawable.loader);
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void init() {
        loader_image = findViewById(R.id.loader_image);
        // INVISIBLE keeps the loader's layout space while hidden; the error path later uses GONE,
        // which removes it from layout.
        loader_image.setVisibility(View.INVISIBLE);
        getGIFImage();
        rollno_editText = findViewById(R.id.rollno_editText);
        TextView Cancel = findViewById(R.id.cancel);
        Cancel.setOnClickListener(this);
        sharedpreferences = getSharedPreferences("Connect",
                Context.MODE_PRIVATE);
        str_rollNo = global.getRollNo();
        rollno_editText.setText(str_rollNo);
        forgot_next_imageView = findViewById(R.id.forgot_next_imageView);
        forgot_next_imageView.setOnClickListener(this);
        // Clicks on the roll number view also go to onClick, which treats them as a request to
        // leave for MainActivity.
        rollno_editText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_next_imageView:
                str_roll_no = rollno_editText.getText().toString();
                // A value of only spaces counts as blank, but the untrimmed text is what gets
                // sent.
                if (str_roll_no.trim().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please enter your roll number!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if ((NetworkUtil
                            .getConnectivityStatusString(getApplicationContext())
                            .equals("unavailable"))) {
                        Toast.makeText(getApplicationContext(),
                                "Not connected to internet !", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The loader is shown before the request and hidden again only by the
                        // error listener.
                        loader_image.setVisibility(View.VISIBLE);
                        getOtp(str_roll_no);
                    }
                }
                break;
            case R.id.cancel:
                Intent loginIntent = new Intent(getApplicationContext(),
                        LoginActivity.class);
                startActivity(loginIntent);
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
                finish();
                break;
            case R.id.rollno_editText:
                Intent mainIntent = new Intent(getApplicationContext(),
                        MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog inside a try so a failure to show it does not stop the request. put
     * overwrites the earlier roll_number, so repeated submits send the latest value.
     */
    public void getOtp(String roll_number) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception e) {
        }
        map.put("roll_number", roll_number);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/forgotpassword/generate", map);
    }

    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response Generate otp", response.toString());
                        try {
                            progressDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            String responseStatus = jsonObject.getString("status");
                            // Matches "ok" in any letter case. ForgotPasswordActivity then reads
                            // the roll number from Global, not from this screen's field.
                            if (responseStatus.equalsIgnoreCase("ok")) {
                                Intent forgotIntent = new Intent(
                                        getApplicationContext(),
                                        ForgotPasswordActivity.class);
                                startActivity(forgotIntent);
                                finish();
                                overridePendingTransition(R.anim.slide_in_right,
                                        R.anim.slide_out_right);
                                finish();
                            } else {
                                Toast.makeText(GenerateOtpActivity.this,
                                        "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                        // Outside the try, so Global stores the raw reply even when parsing fails
                        // or the status is not "ok".
                        global.setResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A failure with no server reply leaves networkResponse null. The dereference
                    // throws and CommonUtils' generic toast is shown instead of the server's
                    // errormsg.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(new String(
                            error.networkResponse.data));
                    String message = jsonObject.getString("errormsg");
                    Toast.makeText(GenerateOtpActivity.this, message,
                            Toast.LENGTH_SHORT).show();
                    Log.e("Otp error response",
                            new String(error.networkResponse.data));
                    global.setResponse(new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
                // Runs after the try/catch, so the button is shown and the loader removed on every
                // error path.
                forgot_next_imageView.setVisibility(View.VISIBLE);
                loader_image.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        // 300000 ms (five minutes) per attempt, default retry count, and no timeout growth between
        // retries (multiplier 1.0). Set before the request is queued, so it is sent under it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate so its dispatcher threads end with the activity.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to LoginActivity rather than the previous screen.
        Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(loginIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

}
