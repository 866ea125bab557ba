/*
 * Collects and confirms a new password as the last signup step, then posts the whole signup record
 * to the server's create endpoint. Mobile, nonce, email, roll, gender and name are read once from
 * the "Connect" shared preferences during init, so an earlier screen must have committed them
 * before this activity starts. A tap on next runs its checks in order (non-empty password, length,
 * non-empty confirmation, exact match, connectivity). Only when every check passes does it build
 * the parameter map and queue a Volley POST. A response whose status is "ok" moves on to the login
 * screen; any other outcome stays here with a toast.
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

// Activity for inputting password and confirm password 
public class ConfirmPasswordActivity extends Activity implements View.OnClickListener {
	private EditText new_editText, confirm_edittext;
	private String str_password, str_confirm_pass;
	private ProgressDialog progressDialog;
	private Button forgot_next_imageView;
	private GifImageView loader_image;
	private RequestQueue queue;
	private Global global;
	/**
	 * Reused for every submission; each put overwrites the same eight keys, so a retry after a
	 * failure sends the latest typed password.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private RelativeLayout conf_pass_main_relative_layout;
	/**
	 * Filled from preferences in getSharedPrefrencesValue, except first_name and last_name, which
	 * init derives by splitting str_name.
	 */
	private String str_mob_no, str_nonce, str_email, str_roll_no, str_gender,
			str_name, first_name, last_name;
	private SharedPreferences sharedpreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_password);
		// The application object is cast to Global, so the app must run with Global as its
		// Application class; it keeps the last server response body.
		global = (Global) getApplicationContext();
		// This queue belongs to this activity alone and is stopped in onDestroy.
		queue = Volley.newRequestQueue(this);
		conf_pass_main_relative_layout=findViewById(R.id.conf_pass_main_relative_layout);
		FontClass.overrideFonts(this, conf_pass_main_relative_layout);
		init();

	}

	/**
	 * A key missing from preferences leaves its field null, and that null is later put into the
	 * POST map as is.
	 */
	public void getSharedPrefrencesValue() {
		sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
		str_mob_no = sharedpreferences.getString("mobile", null);
		str_nonce = sharedpreferences.getString("nonce", null);
		str_email = sharedpreferences.getString("email", null);
		str_roll_no = sharedpreferences.getString("roll", null);
		str_gender = sharedpreferences.getString(CommonUtils.GENDER, null);
		str_name = sharedpreferences.getString("name", null);

	}

	public void init() {
		loader_image = findViewById(R.id.loader_image);
		loader_image.setVisibility(View.INVISIBLE);
		// getGifImage must run after loader_image is found, since it sets the drawable on that
		// view; the preference read must come before the split below, which uses str_name.
		getGifImage();
		getSharedPrefrencesValue();
		new_editText = findViewById(R.id.new_password_editText);
		confirm_edittext = findViewById(R.id.retype_password_editText);
		TextView Cancel = findViewById(R.id.cancel);
		forgot_next_imageView = findViewById(R.id.forgot_next_imageView);
		// The limit of 2 splits only at the first space: "Asha Rani Kumar" gives first name "Asha"
		// and last name "Rani Kumar".
		String[] get_name = str_name.split(" ", 2);
		first_name = get_name[0];
		// a name without a space has no last name
		last_name = get_name.length > 1 ? get_name[1] : "";
		forgot_next_imageView.setOnClickListener(this);
		Cancel.setOnClickListener(this);

	}

	
	 // GIF image loader
	public void getGifImage() {
		// If the loader resource is missing or unreadable, the stack trace is printed and the view
		// simply shows no animation.
		try {
			GifDrawable gifFromResource = new GifDrawable(getResources(),
					R.drawable.loader);

			loader_image.setImageDrawable(gifFromResource);

		} catch (Resources.NotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgot_next_imageView:

			// hide your keyboard
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// The tapped button's window token is used, since no view may hold focus.
			inputManager
					.hideSoftInputFromWindow(
							v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			str_password = new_editText.getText().toString();
			str_confirm_pass = confirm_edittext.getText().toString();
			// Trimming makes an all-space entry count as empty, so seven spaces get this toast
			// instead of passing the length check.
			if (str_password.trim().equalsIgnoreCase("")) {

				Toast.makeText(ConfirmPasswordActivity.this,
						"Please enter password!", Toast.LENGTH_SHORT).show();
			}
			else if (str_password.length() >= 7 && str_password.length() <= 64)
			{
				// The two entries must match exactly, since the new password is sent as typed.
				if (str_confirm_pass.trim().equalsIgnoreCase("")) {

					Toast.makeText(ConfirmPasswordActivity.this,
							"Please enter confirm password!",
							Toast.LENGTH_SHORT).show();
				}
				else if(str_password.equals(
							str_confirm_pass))
				{
					// Only the exact status string "unavailable" blocks the request; any other
					// status lets it proceed.
					if (NetworkUtil.getConnectivityStatusString(getApplicationContext())
							.equals("unavailable")) {

						Toast.makeText(getApplicationContext(),
								"Not connected to internet !", Toast.LENGTH_LONG)
								.show();
					}

					else {
						// Only the error listener hides the loader again; a delivered response
						// either leaves the screen or keeps it showing.
						loader_image.setVisibility(View.VISIBLE);
						getPasswordParamter();
					}
				}
				else
				{
					Toast.makeText(ConfirmPasswordActivity.this,
							"Password did not match!",
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// Reached when the untrimmed length falls outside 7 to 64 inclusive: a 6-character
				// password lands here, while 7 characters pass.
				Toast.makeText(ConfirmPasswordActivity.this,
						"Password strength 8 character!", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.cancel:

			// Cancel abandons signup and returns to the main screen, and finish removes this
			// screen from the back stack.
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();
			break;

		}
	}

	// generate parameter for password to server for creating password
	public void getPasswordParamter() {

		// showing the progress dialog
		progressDialog = new ProgressDialog(ConfirmPasswordActivity.this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	
		// The server receives eight fields; first_name and last_name come from init's split of the
		// stored name.
		map.put("nonce", str_nonce);
		map.put("roll_number", str_roll_no);
		map.put("first_name", first_name);
		map.put("last_name", last_name);
		map.put("email", str_email);
		map.put("mobile_number", str_mob_no);
		map.put("gender", str_gender);
		map.put("password", str_password);
		GetPasswordReponseFromServer(GlobalConstants.BASE_URL+ "/api_mobile/signup/create", map);
		

	}

	// Posts the signup parameters to the server
	public void GetPasswordReponseFromServer(String url,
			HashMap<String, String> param) {
		// Volley delivers both listeners on the main thread, so they can touch views and start
		// activities directly.
		StringRequest stringrequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Showing the response data in log
						Log.d("response ConfirmPass", response.toString());
						progressDialog.dismiss();
						try {

							// A body that is not JSON or lacks a "status" key throws into the
							// empty catch, so no toast shows, though the body is still stored
							// below.
							JSONObject obj = new JSONObject(response);
							String status = obj.getString("status");
							if (status.equalsIgnoreCase("ok")) {

							

								// On "ok" signup is complete and the user goes to the login
								// screen; finish keeps this screen off the back stack.
								Intent intent = new Intent(
										getApplicationContext(),
										LoginActivity.class);
								startActivity(intent);
								finish();
								overridePendingTransition(
										R.anim.slide_in_right,
										R.anim.slide_out_right);
								finish();
							}

							else {
								Toast.makeText(ConfirmPasswordActivity.this,
										"Try Again", Toast.LENGTH_SHORT).show();
							}

						} catch (Exception e) {

						}
						// Runs for every delivered response, ok or not, after any navigation
						// above.
						global.setResponse(response);

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						progressDialog.dismiss();
						try {
							// networkResponse is null when no HTTP response arrived, such as on a
							// timeout; that throws here and falls through to the generic toast in
							// the catch.
							JSONObject obj = new JSONObject(new String(
									error.networkResponse.data));
							// A body without an "errormsg" field also throws and drops to the
							// catch.
							String error_message = obj.getString("errormsg");
						

							Toast.makeText(ConfirmPasswordActivity.this, error_message,
									Toast.LENGTH_SHORT).show();
							Log.e("Friend error response", new String(
									error.networkResponse.data));
							global.setResponse(new String(
									error.networkResponse.data));

						} catch (Exception e) {

							CommonUtils
									.showToast(getApplicationContext());

						}
						// Shows the next button again and hides the loader so the user can retry.
						forgot_next_imageView.setVisibility(View.VISIBLE);
						loader_image.setVisibility(View.GONE);

					}

				}) {

			/**
			 * Passing the POST parameters
			 * */
			@Override
			protected Map<String, String> getParams() {

				// Volley form-encodes this map as the POST body.
				return param;
			}

		};
		// Retry policy with a long timeout
		stringrequest.setRetryPolicy(new DefaultRetryPolicy(300000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Adding request to request queue

		queue.add(stringrequest);

	}

	@Override
	protected void onDestroy() {
		// The queue was created for this activity in onCreate, so it is stopped together with it.
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back action already finishes this screen; MainActivity is then started
		// explicitly, so back always leads to the main screen rather than the previous signup
		// step.
		super.onBackPressed();
		Intent signup_intent = new Intent(
				getApplicationContext(), MainActivity.class);
		startActivity(signup_intent);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
		finish();
	}
}
