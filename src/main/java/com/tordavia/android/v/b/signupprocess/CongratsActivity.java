/*
 * Collects the user's mobile number and email, saves them with the nonce from the launching intent
 * into the "Connect" shared preferences, and asks the server to send an OTP. The nonce arrives as
 * an intent extra, and the roll number is read from preferences during init. The OTP request
 * itself takes its roll number from the Global application object. A tap on next writes
 * preferences first, then validates the mobile and email, checks connectivity, and posts. An "ok"
 * status opens OTPActivity, and ConfirmPasswordActivity later reads back the mobile, email and
 * nonce saved here.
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
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

// activity for enter mobile number and email address
public class CongratsActivity extends Activity implements View.OnClickListener {

	private EditText edit_mob, edit_email;
	private String str_mob, str_email, encPassword_mString,str_roll_number;
	private Button congrts_next_imageView;
	/**
	 * Taken from the launching intent's "nonce" extra rather than from preferences, and copied
	 * into preferences on each next tap.
	 */
	private String str_nonce;
	private HashMap<String, String> map = new HashMap<String, String>();
	private Global global;
	private RequestQueue queue;
	private RelativeLayout congrts_main_relative_layout;
	private SharedPreferences sharedpreferences;
	/**
	 * Created only when getOTP runs; both response listeners read it to dismiss the dialog.
	 */
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.congrts_layout);
		global = (Global) getApplicationContext();
		queue = Volley.newRequestQueue(this);
		congrts_main_relative_layout=findViewById(R.id.congrts_main_relative_layout);
		FontClass.overrideFonts(this, congrts_main_relative_layout);
		init();
	}
	/**
	 * Retrieving the values from Shared Preference and the intent
	 */
	public void GetSharedPreferncesValues(){
		Intent intent = getIntent();
		sharedpreferences = getSharedPreferences(
				"Connect",Context.MODE_PRIVATE);
		str_roll_number = sharedpreferences.getString("roll", null);
		// An intent without a "nonce" extra leaves str_nonce null, and that null is then stored in
		// preferences and posted.
		str_nonce = intent.getStringExtra("nonce");
		
	}
	// initialization
	public void init() {
		GetSharedPreferncesValues();
		congrts_next_imageView = findViewById(R.id.congrts_next_imageView);
		edit_mob = findViewById(R.id.mobileno_editText);
		edit_email = findViewById(R.id.email_address_editText);
		TextView Cancel = findViewById(R.id.cancel);
		Cancel.setOnClickListener(this);
		congrts_next_imageView.setOnClickListener(this);
		getGifImage();
	}
	
	

	// loading gif image
	public void getGifImage() {
		
		try {
			new GifDrawable(getResources(),
					R.drawable.loader);
		
		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	// on click listener
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:

			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();
			break;
		case R.id.congrts_next_imageView:

			// hide your keyboard
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// Hides the keyboard using the window token of the view that currently holds focus.
			inputManager
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

			str_email = edit_email.getText().toString();
			str_mob = edit_mob.getText().toString();
			// Preferences are written before validation, so even rejected input replaces the
			// stored mobile and email; commit writes synchronously, so the values are saved before
			// any later screen reads them.
			SharedPreferences.Editor editor = sharedpreferences.edit();
			editor.putString("mobile", str_mob);
			editor.putString("email", str_email);
			editor.putString("nonce", str_nonce);
			editor.commit();

		

			// Exactly ten digits after trimming: "9876543210" passes, while "98765 43210" or an
			// eleven-digit number fails.
			String regex_mobile = "^[0-9]{10,10}$";
			String regex_email = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			// The checks run as an else-if chain and stop at the first failure, so each tap shows
			// at most one toast.
			if (str_mob.trim().equalsIgnoreCase("")) {
				Toast.makeText(CongratsActivity.this,
						"Please enter your mobile no!", Toast.LENGTH_SHORT)
						.show();
			} else if (!str_mob.trim().matches(regex_mobile)) {
				Toast.makeText(CongratsActivity.this,
						"Please enter your correct mobile no!",
						Toast.LENGTH_SHORT).show();
			} else if (str_email.trim().equalsIgnoreCase("")) {
				Toast.makeText(CongratsActivity.this,
						"Please enter your email id!", Toast.LENGTH_SHORT)
						.show();
			} else if (!str_email.trim().matches(regex_email)) {
				Toast.makeText(CongratsActivity.this,
						"Please enter your correct email id!",
						Toast.LENGTH_SHORT).show();
			} else {

				// Only the exact status string "unavailable" blocks the request.
				if (NetworkUtil.getConnectivityStatusString(getApplicationContext())
						.equals("unavailable")) {

					Toast.makeText(getApplicationContext(),
							"Not connected to internet !", Toast.LENGTH_LONG)
							.show();
				}

				else {

					getOTP();
				}
			}

			break;

		}
	}

	// Generate OTP parameter as mobile number and email

	public void getOTP() {

		try {
			// The dialog stays up until one of the request listeners dismisses it.
			progressDialog = new ProgressDialog(CongratsActivity.this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		} catch (Exception e) {
		}
		map.put("nonce", str_nonce);
		map.put("mobile_number", str_mob);
		// The roll number comes from the Global application object, not from the str_roll_number
		// read in GetSharedPreferncesValues.
		map.put("roll_number", global.getRollNo());
		map.put("email", str_email);

		// Posts nonce, mobile_number, roll_number and email to the OTP endpoint under BASE_URL.
		GenerateOtpFromServer(GlobalConstants.BASE_URL
				+ "/api_mobile/signup/otp", map);

	}

	// sending otp parameter to server

	public void GenerateOtpFromServer(String url, HashMap<String, String> param) {
		Log.d("logger - NotificationD", "Read from: " + url);

		StringRequest stringrequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

					
						System.out.println("response===" + response);

						// isShowing guards against dismissing a dialog that is no longer on
						// screen.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						try {

							// Malformed JSON or a missing "status" key throws into the empty
							// catch, so no toast appears; the body is still stored in Global
							// below.
							JSONObject obj = new JSONObject(response);
							String status = obj.getString("status");
							if (status.equalsIgnoreCase("ok")) {

								// On "ok" the OTP step follows, and finish keeps this screen off
								// the back stack.
								Intent intent = new Intent(CongratsActivity.this,
										OTPActivity.class);

								startActivity(intent);

								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_right);
								finish();

							}

							else {
								Toast.makeText(CongratsActivity.this,
										"Try Again", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {

						}
						global.setResponse(response);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						try {
							// With no HTTP response, networkResponse is null, so this throws and
							// the catch shows the generic toast from CommonUtils instead.
							JSONObject obj = new JSONObject(new String(
									error.networkResponse.data));
							String error_message = obj.getString("errormsg");

							Toast.makeText(CongratsActivity.this, error_message,
									Toast.LENGTH_SHORT).show();
							Log.e("sendingotp", new String(
									error.networkResponse.data));
							global.setResponse(new String(
									error.networkResponse.data));

						} catch (Exception e) {

							CommonUtils
									.showToast(getApplicationContext());

						}
						// Shows the next button again so the user can resend.
						congrts_next_imageView.setVisibility(View.VISIBLE);
					}

				}) {

			/**
			 * Passing the POST parameters
			 * */
			@Override
			protected Map<String, String> getParams() {

				// Volley form-encodes this map as the POST body, with the values getOTP put into
				// it.
				return param;
			}

		};
		// Adding request to request queue

		queue.add(stringrequest);
		// Retry policy with a long timeout
		stringrequest.setRetryPolicy(new DefaultRetryPolicy(300000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}


	@Override
	public void onBackPressed() {
		// The default back action finishes this screen; the main screen is then started explicitly
		// with a left slide.
		super.onBackPressed();
		Intent intent_home = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(intent_home);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);

		finish();
	}
}
