/*
 * Second step of sign-in: shows the roll number already held in Global, takes a password, obtains
 * a push registration id and then posts the credentials to the login endpoint. A login tap starts
 * the RegisterGcmId task. Its onPostExecute saves the id in the "Connect_gcm" preferences and
 * calls getLoginResponse, which reads that id back and sends the request that
 * getLoginReponseFromTheServer builds. A successful response replaces the "Connect" preferences
 * with the user's profile and opens either the skill picker or the main screen. Failures restore
 * the default icons and show a toast.
 */
package com.tordavia.android.v.b.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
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
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.signupprocess.GenerateOtpActivity;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * This class helps the user to log in. It has an Edit Text
 * Field to enter password, a Login button and a Forgot Password link.
 * Forgot Password navigates to GenerateOtpActivity.
 *
 */
public class LoginActivity extends Activity implements View.OnClickListener{

    private TextView txt_rollNo,forgot_txtView;
    private EditText edit_password;
    private Button login_next_imageView;
    private View view_line;
    private RelativeLayout login_main_relative_layout;
    /**
     * "Connect_gcm" holds only the push id; "Connect" holds the logged-in profile and is wiped and
     * rewritten on each successful login.
     */
    private SharedPreferences sharedpreferences,sharedpreferences_gcm;
    private Global global;
    private RequestQueue queue;
    private GifImageView loader_image;
    private GoogleCloudMessaging gcm;
    /**
     * regid is assigned by getGcm_id on the background thread; str_rollNo is copied from Global in
     * init and is sent as the username.
     */
    private String regid,gcm_id,str_edt_pass,str_rollNo;
    ProgressDialog progressDialog;
    /**
     * Number of failed id lookups in the current RegisterGcmId run; doInBackground resets it to
     * zero at the start.
     */
    private int retryCount = 0;
    /**
     * Request parameters reused across attempts: each login overwrites the same four keys rather
     * than adding new ones.
     */
    private HashMap<String,String> map = new HashMap<String, String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_layout);
        // The application object is cast to Global; it carries the roll number entered on
        // MainActivity.
        global = (Global) getApplicationContext();
        queue = Volley.newRequestQueue(this);
        login_main_relative_layout = findViewById(R.id.sign_in_main_relative_layout);
        FontClass.overrideFonts(this, login_main_relative_layout);
        // Must come after setContentView, because init looks up views from the inflated layout.
        init();
    }
    
    /**
     * Opens both preference stores; init calls it first so the response handlers and
     * getLoginResponse find them set.
     */
    public void getSharedPrefrencesValue(){
        sharedpreferences_gcm = getSharedPreferences("Connect_gcm", Context.MODE_PRIVATE);
        sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
    }
    
    public void init(){
        getSharedPrefrencesValue();
        // Must run before loader_image.setVisibility below, since this call is what assigns
        // loader_image.
        getGifImage(); 
        view_line = findViewById(R.id.viewLine);
        txt_rollNo = findViewById(R.id.email_editText);
        edit_password = findViewById(R.id.password_editText);
        login_next_imageView = findViewById(R.id.login_next_imageView);
        forgot_txtView = findViewById(R.id.forgot_txtView);
        // The loader stays hidden until a login attempt passes validation.
        loader_image.setVisibility(View.INVISIBLE);
        str_rollNo = global.getRollNo();
        txt_rollNo.setText(str_rollNo);
        login_next_imageView.setOnClickListener(this);
        forgot_txtView.setOnClickListener(this);
        txt_rollNo.setOnClickListener(this);
    }
    
    /**
     * Loads the animated loader into loader_image; if the resource is missing or unreadable the
     * stack trace is printed and the view gets no image.
     */
    public void getGifImage(){
        loader_image = findViewById(R.id.loader_image);
		try {
			GifDrawable gifFromResource = new GifDrawable( getResources(), R.drawable.loader );
			loader_image.setImageDrawable( gifFromResource );
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
        // Tapping the roll number returns to MainActivity so a different number can be entered,
        // and this screen is finished.
        case R.id.email_editText:
        	Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
        	
	        	break;
	        
            case R.id.login_next_imageView:
            // Trimmed only for the emptiness check; getLoginResponse reads the field again
            // untrimmed, so surrounding spaces are still sent.
            String et_pass = edit_password.getText().toString().trim();
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); inputManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            // After trimming, input such as "   " becomes "" and matches, so the user gets a toast
            // and nothing is sent.
            if (et_pass.matches("")) {
                 Toast.makeText(LoginActivity.this,"Please enter password!",Toast.LENGTH_SHORT).show();
                    return;
                }
            try {
                // Only an "unavailable" status skips the request; in that case the loader stays
                // hidden.
                if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")) {
                    Toast.makeText(getApplicationContext(),"Not connected to internet !", Toast.LENGTH_LONG).show();
                } else {
                    loader_image.setVisibility(View.VISIBLE);
                    // Starts the asynchronous chain: push id lookup, then the login request from
                    // onPostExecute.
                    new RegisterGcmId().execute();
                }
                Log.d("logger - LoginActivity", "Registering new GCM");
            }
            catch (Exception ex)
            {
                // Reached if the connectivity check or starting the task throws.
                Toast.makeText(LoginActivity.this, "Cannot Register you on GCM!", Toast.LENGTH_SHORT).show();
            }
			break;
			
            case R.id.forgot_txtView:
            Intent otpIntent = new Intent(LoginActivity.this,GenerateOtpActivity.class);
            startActivity(otpIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            finish();
            break;
        }
    }

    /**
     * Resets the screen after a failed step by hiding the loader and showing the login button; any
     * exception thrown here is swallowed.
     */
    public void error_DefaultIcons(){
        try {
        	loader_image.setVisibility(View.INVISIBLE); login_next_imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Called from RegisterGcmId.onPostExecute after the push id is committed, so the "gcm_id" read
     * below is the value just stored.
     */
    public void getLoginResponse(){
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception e) {
        }
        gcm_id = sharedpreferences_gcm.getString("gcm_id", null);
        str_edt_pass = edit_password.getText().toString();
        map.put("username", str_rollNo);
        map.put("password", str_edt_pass);
        map.put("pushid", gcm_id);
        map.put("pushtype", "0");
        getLoginReponseFromTheServer(GlobalConstants.BASE_URL+"/api_mobile/login/credentials", map);
    }


	/**
	 * Posts the map as form fields through a Volley StringRequest; both callbacks run on the main
	 * thread and close the dialog opened in getLoginResponse.
	 */
	public void getLoginReponseFromTheServer(String url, final HashMap<String, String> map) {
        Log.d("logger - LoginActivity", "Trying to Login. Sending Request @ "+url+"\nParameters: "+map.keySet());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("logger - LoginActivity", "Login API Response received");
                try {
                    // Every key read below must be present. A missing key, or a non-numeric
                    // unread_endorsement_count, throws into the catch, which leaves the
                    // preferences untouched and keeps the user here.
                    JSONObject jsonObject = new JSONObject(response);
                    String id = jsonObject.getString("id");
                    String first_name = jsonObject.getString("first_name");
                    String last_name = jsonObject.getString("last_name");
                    String email = jsonObject.getString("email");
                    String mobile_number = jsonObject.getString("mobile");
                    String api_token = jsonObject.getString("apitoken");
                    String access_key = jsonObject.getString("accesskey");
                    String profile_picture = jsonObject.getString("picture_loc");
                    String batch = jsonObject.getString("batch");
                    String course = jsonObject.getString("course");
                    String skill_count = jsonObject.getString("skill_count");
                    String pending_request = jsonObject.getString("request_count");
                    // The value is discarded, but the key must still exist or parsing fails.
                    jsonObject.getString("unread_message_count");
                    String gender = jsonObject.getString("gender");
                    jsonObject.getInt("unread_endorsement_count");
                    String college = jsonObject.getString("college_name");
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    // Clearing first removes everything MainActivity stored, such as "name",
                    // "semester" and "notifi", before the profile is written.
                    editor.clear();
                    editor.putString("roll", global.getRollNo());
                    editor.putString("token", api_token);
                    editor.putString("accesskey", access_key);
                    editor.putString("user", id);
                    editor.putString("user_gender", gender);
                    // Stores the result of ChangePasswordActivity.hashPassword on the entered text
                    // rather than the raw text.
                    editor.putString("password", ChangePasswordActivity.hashPassword(str_edt_pass));
                    editor.putString("batch", batch);
                    editor.putString("course", course);
                    editor.putString("server", profile_picture);
                    editor.putString("phone", mobile_number);
                    editor.putString("clg", college);
                    editor.putString("email", email);
                    editor.putString("first", first_name);
                    editor.putString("last", last_name);
                    editor.putString("myskill_Count", skill_count);
                    editor.putString("pending_Request", pending_request);
                    // commit writes synchronously, so the next screen can read these values as
                    // soon as it starts.
                    editor.commit();

                    // A skill_count of "3" opens SearchSkillsActivity with extra login=1; "5" or
                    // more opens MainScreenActivity. A non-numeric count throws after the commit,
                    // so the profile is saved but no screen opens.
                    if (Integer.parseInt(skill_count) < 5) {
                        Log.d("logger - LoginActivity", "Skills < 5. Sending to Choose Skills Activity.");
                        Intent skillsIntent = new Intent(LoginActivity.this, SearchSkillsActivity.class);
                        skillsIntent.putExtra("login", "1");
                        startActivity(skillsIntent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        finish();
                    } else {
                        Log.d("logger - LoginActivity", "Everything done. Sending to Buddies Activity!");
                        Intent intent = new Intent(LoginActivity.this, MainScreenActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        finish();
                    }
                } catch (Exception e) {
                    error_DefaultIcons();
                    System.out.println("Login---"+e);
                }
                // Global receives the raw body even when parsing or navigation failed.
                global.setResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error_DefaultIcons();
                progressDialog.dismiss();
                try {
                    Log.e("logger - LoginActivity", "Error while calling Login API: "+new String(error.networkResponse.data));
                    final String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
                    edit_password.setText("");
                    Toast.makeText(LoginActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                    if(errormsg.equalsIgnoreCase("Authentication Failed")) {
                        Toast.makeText(LoginActivity.this, "Incorrect Password", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e) {
                    Log.d("logger - LoginActivity", "Error while parsing Login Error Response: "+e.toString());
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // The shared map becomes the POST form body.
                return map;
            }

        };
       	// Allows 300000 ms for the first attempt and one retry, scaled by Volley's default backoff
       	// multiplier.
       	stringRequest.setRetryPolicy(new DefaultRetryPolicy( 300000 , 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Blocking call, made only from doInBackground. It sets regid as a side effect and returns
     * null on IOException so the caller can retry.
     */
    public String getGcm_id(){
        try {
               gcm = GoogleCloudMessaging.getInstance(LoginActivity.this);
               regid = gcm.register("YOUR_GCM_SENDER_ID");
               return regid;
        } catch (IOException ex) {
            Log.e("logger - LoginActivity", "Cannot receive GCM ID of user. Error details: "+ex.getMessage());
            return null;
        }
    }
    
   @Override
   protected void onDestroy() {
       // Stops the queue created in onCreate so its dispatchers do not outlive the activity.
       queue.stop();
       super.onDestroy();
   }

   @Override
   public void onBackPressed() {
       // Back goes to the roll-number screen, replacing this one.
       super.onBackPressed();
       Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
       startActivity(mainIntent);
       overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
       finish();
   }

/**
 * Fetches the push id off the main thread, then hands control back to the login request on the
 * main thread.
 */
class RegisterGcmId extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            try {
                // Shown on the main thread before the lookup starts; getLoginResponse later opens
                // a new dialog in the same field.
                progressDialog = new ProgressDialog(LoginActivity.this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }
    
        @Override
        protected String doInBackground(String... arg0) {
            //wait until gcmId received from server
            retryCount = 0;
            Log.d("logger - LoginActivity", "Looping until GCM is received ...");
            // The call in the condition assigns regid when it succeeds, so leaving the loop leaves
            // regid holding that id.
            while(getGcm_id() == null){
                regid = getGcm_id();
                // With every lookup failing, retryCount climbs from 0 to 10 with a one-second
                // sleep each time, so the task gives up after about ten seconds and returns null.
                if(retryCount == 10) {
                    Log.e("logger - LoginActivity", "Made 10 retries. Exiting ...");
                    error_DefaultIcons();
                    return null;
                }
                try {
                	Thread.sleep(1000);
                } catch (Exception e) {
                    Log.e("logger - LoginActivity", "Cannot Sleep");
                }
                retryCount++;
            }
            Log.d("logger - LoginActivity", "Received GCM ID of user: "+regid);
            return regid;
        }
        
        /**
         * A null result means the retries ran out. Otherwise the id is committed before
         * getLoginResponse runs, because that method reads it back from "Connect_gcm".
         */
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if(result == null){
                error_DefaultIcons();
                Toast.makeText(LoginActivity.this, "Cannot Register you on GCM!", Toast.LENGTH_SHORT).show();
            }
            else{
                super.onPostExecute(result);
                SharedPreferences.Editor editor = sharedpreferences_gcm.edit();
                editor.putString("gcm_id", result);
                editor.commit();
                getLoginResponse();
            }            
        }
    }
}
