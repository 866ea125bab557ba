/*
 * Runs the one-time-code step of signup: the user types the code sent to their phone, and the
 * screen posts it to the server, with a link that asks for a fresh code. Mobile number, email and
 * nonce are read from the "Connect" shared preferences at start, and the roll number comes from
 * the application-wide Global object. Both requests share one field map, one Volley queue and one
 * progress dialog field, and each reply body, success or error, is copied into Global. An "ok"
 * confirm reply stores the returned nonce and moves on to ConfirmPasswordActivity, while Cancel
 * and Back both return to MainActivity.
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
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OTPActivity extends Activity implements View.OnClickListener {
    private RelativeLayout otp_main_relative_layout;
    private EditText otp_edit;
    private SharedPreferences sharedpreferences;
    private RequestQueue queue;
    /**
     * Profile values are read once by initial(); str_edt_otp holds the code entered most recently.
     */
    private String str_mob_no, str_nonce, str_email, str_edt_otp;
    /**
     * Shared by resendOTP and confirmOTP and never cleared, so keys accumulate: after a resend, a
     * later confirm request still carries nonce and email, and each key sends whatever was put
     * last.
     */
    private HashMap<String, String> map = new HashMap<>();
    private GifImageView loader_image;
    private Button otp_next_imageView;
    /**
     * A new dialog is created for every request, and the reply handlers dismiss whichever one was
     * created last.
     */
    ProgressDialog progressDialog;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_layout);
        // The cast holds only if Global is the application class; it supplies the roll number and
        // keeps the last server reply.
        global = (Global) getApplicationContext();
        queue = Volley.newRequestQueue(this);
        otp_main_relative_layout = findViewById(R.id.otp_main_relative_layout);
        FontClass.overrideFonts(OTPActivity.this, otp_main_relative_layout);
        initial();
    }

    /**
     * Any key not yet written comes back null and goes into the request map as null.
     */
    public void getSharedPrefrencesValue() {
        // This is the same "Connect" file that the verify and security screens of signup read and
        // write.
        sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        str_mob_no = sharedpreferences.getString("mobile", null);
        str_email = sharedpreferences.getString("email", null);
        str_nonce = sharedpreferences.getString("nonce", null);
    }

    public void initial() {
        getSharedPrefrencesValue();
        otp_edit = findViewById(R.id.otp_mobileno_editText);
        otp_next_imageView = findViewById(R.id.otp_next_imageView);
        otp_next_imageView.setOnClickListener(this);

        loader_image = findViewById(R.id.loader_image);
        // Stays hidden until a resend starts; the confirm path never shows it.
        loader_image.setVisibility(View.INVISIBLE);

        TextView Cancel = findViewById(R.id.cancel);
        Cancel.setOnClickListener(this);
        TextView resendotplink = findViewById(R.id.resend_otp_link);
        resendotplink.setOnClickListener(this);
        getGifImage();
    }


    public void getGifImage()
    {
        GifDrawable gifDrawable;
        try {
            // Decodes the animated loader resource. If it cannot be read, the stack trace is
            // printed and the view keeps no drawable, but the rest of the screen still works.
            gifDrawable = new GifDrawable( this.getResources(), R.drawable.loader);
            loader_image.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resend_otp_link:
                resendOTP();
                break;

            case R.id.otp_next_imageView:
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() returns null when no view has focus; the empty catch
                    // swallows that and any other failure, so hiding the keyboard never blocks the
                    // submit.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Exception e) {
                }
                str_edt_otp = otp_edit.getText().toString();

                // Only a completely empty field is refused; spaces count as input and are sent to
                // the server as typed.
                if (!str_edt_otp.equalsIgnoreCase("")) {
                    confirmOTP();
                } else {
                    Toast.makeText(this, "Please enter otp", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.cancel:
                // Leaves the signup flow and returns to the main screen with a left slide.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;
        }
    }

    public void resendOTP() {
        progressDialog= new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Shows both the blocking dialog and the GIF loader; both reply handlers clear them.
        loader_image.setVisibility(View.VISIBLE);
        map.put("nonce", str_nonce);
        map.put("mobile_number", str_mob_no);
        map.put("roll_number", global.getRollNo());
        map.put("email", str_email);
        GetResendOtpResponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/signup/otp", map);
    }


    public void GetResendOtpResponseFromServer(String url, HashMap<String, String> map) {
        Log.d("logger - NotificationD", "Read from: " + url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");
                           // The comparison ignores case, so "OK" also counts; any other status
                           // shows "Try Again".
                           if(status.equalsIgnoreCase("ok")) {
                               Toast.makeText(OTPActivity.this, "Successfully sent the otp", Toast.LENGTH_SHORT).show();
                           }
                           else
                           {
                               Toast.makeText(OTPActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                           }
                        } catch (Exception e) {
                        }
                        // Reached even when the body is not JSON or has no status, because that
                        // exception is silently dropped; the loader is still hidden and the raw
                        // text still stored.
                        loader_image.setVisibility(View.GONE);
                        global.setResponse(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // networkResponse is null when no HTTP reply arrived, for example on a
                    // timeout. That exception, like a non-JSON body or a missing errormsg, falls
                    // to CommonUtils.showToast.
                    JSONObject jsonErrObj = new JSONObject(new String(error.networkResponse.data));
                    String errormsg = jsonErrObj.getString("errormsg");
                    Toast.makeText(OTPActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                    Log.e("resend", new String(error.networkResponse.data));
                    // Global receives the error body only when it parsed and contained errormsg.
                    global.setResponse(new String(error.networkResponse.data));

                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
                loader_image.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the shared map, which Volley sends as url-encoded POST form fields.
                return map;
            }
        };
        // Sets a 300 000 ms timeout with one retry. With the default multiplier of 1, the retry's
        // timeout grows to 600 000 ms, so at most two attempts are made.
        request.setRetryPolicy(new DefaultRetryPolicy(300 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }


    public void confirmOTP() {

        try {
            // Wrapped in a try so that a dialog failure, which the empty catch ignores, still lets
            // the code be sent.
            progressDialog= new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }
        catch(Exception e)
        {}

        // Overwrites any earlier entry under "otp", so a second attempt sends only the latest
        // code.
        map.put("otp", str_edt_otp);
        map.put("roll_number", global.getRollNo());
        map.put("mobile_number", str_mob_no);
        ConfirmOTPReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/signup/otp/confirm", map);

    }


    public void ConfirmOTPReponseFromServer(String url, HashMap<String, String> map) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response confirm otp", "Response received");
                        try {
                            progressDialog.dismiss();
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");
                            if(status.equalsIgnoreCase("ok")) {
                                // Only an "ok" reply's nonce replaces the stored one.
                                String nonce = jsonObj.getString("nonce");
                                // commit() writes synchronously, so the new nonce is on disk
                                // before the next screen starts.
                                SharedPreferences.Editor editor = sharedpreferences.edit();
                                editor.putString("nonce", nonce);
                                editor.commit();
                                Intent intent = new Intent(OTPActivity.this, ConfirmPasswordActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                                // finish() removes this screen, so Back from the next one does not
                                // return here.
                                finish();
                            }
                            else
                            {
                                Toast.makeText(OTPActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Any parse failure, including an "ok" reply without a nonce, shows
                            // the generic toast and keeps the user on this screen.
                            CommonUtils.showToast(getApplicationContext());
                        }
                        // Stored whatever the outcome, even after navigation has started.
                        global.setResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();
                    JSONObject jsonErrObj = new JSONObject(new String(error.networkResponse.data));
                    String errormsg = jsonErrObj.getString("errormsg");
                    Toast.makeText(OTPActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                    Log.e("response confirm error", new String(error.networkResponse.data));
                    global.setResponse(new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
                // Makes the submit button visible after an error; the loader is hidden even though
                // this path never showed it.
                otp_next_imageView.setVisibility(View.VISIBLE);
                loader_image.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(300 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that pending requests are not processed once the screen
        // is destroyed.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first and MainActivity is then started, so Back leaves the
        // signup flow instead of returning to the previous screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
