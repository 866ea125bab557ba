/*
 * First sign-in screen: takes a roll number and asks the server whether a profile exists for it.
 * onCreate deletes the local "TordaviaDB" database and opens the "Connect" preferences. Tapping
 * next checks the input and connectivity, stores the number in Global and posts it. A successful
 * reply saves the student's name, course, batch and semester and opens UserVerifiyActivity. An
 * error of "Profile already exists" opens LoginActivity, which reads the same roll number back
 * from Global.
 */
package com.tordavia.android.v.b.activity;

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
import com.tordavia.android.v.b.signupprocess.UserVerifiyActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends Activity implements View.OnClickListener{
    /**
     * Static application context, assigned in creatingObjectClasses each time this screen is
     * created.
     */
    public static Context context_public;
	private EditText enter_roll_number_editText;
	private TextView create_and_public_txtView;
	private Button next_imageView;
	private String str_roll_no;
	private Global global;
	private SharedPreferences sharedpreferences;
	private RequestQueue queue;
	private LinearLayout main_relative_layout;
	private boolean clickable = true;
	private ProgressDialog progressDialog;
	private final Context context = this;
	/**
	 * Request parameters shared across taps; "roll_number" is overwritten on each request.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        // Runs on every creation of this screen, so the database is removed before any roll number
        // is entered.
        context.deleteDatabase("TordaviaDB");
        
		creatingObjectClasses();
	}
	
	public void creatingObjectClasses(){
	    context_public = getApplicationContext();
		global = (Global) getApplicationContext();
		queue = Volley.newRequestQueue(this);
		init();
	}
	
	public void init() {
	    storeAndGetValueInSharedPRefrence();
		main_relative_layout = findViewById(R.id.main_relative_layout);
		FontClass.overrideFonts(this, main_relative_layout);
		enter_roll_number_editText = findViewById(R.id.enter_roll_number_editText);
		create_and_public_txtView = findViewById(R.id.create_and_public_txtView);
		next_imageView = findViewById(R.id.next_imageView);
		enter_roll_number_editText.setOnClickListener(this);
		next_imageView.setOnClickListener(this);
	    getGifImage();
	}
	
	public void getGifImage(){
		try {
			new GifDrawable( getResources(), R.drawable.loader );
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Reads "mobile" into str_roll_no and blanks the "notifi" entry, committing at once.
	 */
	public void storeAndGetValueInSharedPRefrence(){
	    sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        str_roll_no = sharedpreferences.getString("mobile", null);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("notifi", "");
        editor.commit();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_imageView:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// Only a zero-length field is rejected; whitespace-only input is sent.
			if (enter_roll_number_editText.length() == 0) {
				Toast.makeText(this, "Please Enter Roll Number",Toast.LENGTH_SHORT).show();
			}
	        else if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")) {
                Toast.makeText(getApplicationContext(),"Not connected to internet !", Toast.LENGTH_LONG).show();
            }
			
			else{
				 CheckProfileExist();
			}
			break;
		}
	}
	
	public void CheckProfileExist() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		} catch (Exception e) {
		}
        // Set before the request so LoginActivity can show this number if the profile already
        // exists.
        global.setRollNo(enter_roll_number_editText.getText().toString());
        map.put("roll_number", global.getRollNo());
        GetCheckProfileExistReponseFromServer(GlobalConstants.BASE_URL+"/api_mobile/signup/rollnumber", map);
	}

	/**
	 * Sends the roll number as a form POST; the success path stores profile fields and the error
	 * path decides between login and a not-found toast.
	 */
	public void GetCheckProfileExistReponseFromServer(String url, final HashMap<String, String> map) {
        Log.d("logger - MainActivity", "Sending Request to: "+url+"\nParameters: "+map);
	   StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("logger - MainActivity", response.toString());
                SharedPreferences.Editor editor = sharedpreferences.edit();
				// Queued before parsing but committed only inside the try, so a parse failure
				// saves nothing from this response.
				editor.putString("roll", enter_roll_number_editText.getText().toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String name = jsonObject.getString("name");
					String course = jsonObject.getString("course");
					String batch = jsonObject.getString("batch");
					String scores = jsonObject.getString("scores");
					System.out.println("scores=="+scores);
					JSONArray jsonArray = new JSONArray(scores);
					// Each entry overwrites "semester", so the last one wins:
					// [{"semester":"1"},{"semester":"2"}] stores "2".
					for(int i=0;i<jsonArray.length();i++){
						JSONObject object = jsonArray.getJSONObject(i);
						String semester = object.getString("semester");
						System.out.println("semester=="+semester);
						editor.putString("semester", semester);
					}

					editor.putString("name", name);
					// Course and batch are stored under "scourse" and "sbatch", apart from the
					// "course" and "batch" keys LoginActivity writes.
					editor.putString("scourse", course);
					editor.putString("sbatch", batch);
					editor.commit();
					Intent verifyIntent = new Intent(MainActivity.this,UserVerifiyActivity.class);
			      	startActivity(verifyIntent);
			      	finish();
                } catch (Exception e) {
                }
                // Global receives the raw body whether or not parsing succeeded.
                global.setResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // If networkResponse is null the log line throws and CommonUtils.showToast runs
                // instead.
                try {
                	progressDialog.dismiss();
                    Log.e("logger - MainActivity", new String(error.networkResponse.data));
                } catch (Exception e) {
                	CommonUtils.showToast(getApplicationContext());
                }

				// Any message other than "Profile already exists", in any letter case, is shown as
				// "Roll Number Not Found". An unreadable body shows nothing further.
				try {
					String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
					if (errormsg.equalsIgnoreCase("Profile already exists")) {
						Intent loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
						startActivity(loginIntent);
						finish();
					} else {
						Toast.makeText(MainActivity.this, "Roll Number Not Found", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){}

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return map;
            }

        };
        queue.add(stringRequest);
       	// Sets a 300000 ms initial timeout with one retry and Volley's default backoff multiplier.
       	stringRequest.setRetryPolicy(new DefaultRetryPolicy( 300000 , 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
