/*
 * Runs the score-check step of signup: the user enters the percentage scored in the semester
 * stored in the "Connect" preferences, and the screen posts it with the roll number to the
 * score-verify endpoint. The semester read by userData fills the field's hint, and the typed value
 * plus the roll number from Global fill a field map that the request reuses. On an "ok" reply the
 * returned nonce goes to CongratsActivity as an intent extra; other replies and errors keep the
 * user here with a toast or nothing. The go-back link returns to UserVerifiyActivity, while Cancel
 * and the Back key return to MainActivity.
 */
package com.tordavia.android.v.b.signupprocess;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SecurityActivity extends Activity implements View.OnClickListener {
    private RelativeLayout security_main_relative_layout;
    /**
     * Swapped only when reading the semester from preferences throws.
     */
    private LinearLayout success_layout, e103_layout;
    private RequestQueue queue;
    /**
     * A field reused on every attempt, so each new request overwrites the earlier values key by
     * key.
     */
    private HashMap<String, String> map = new HashMap<>();
    SharedPreferences sharedpreferences;

    /**
     * str_semester comes from preferences and is sent to the server as the semester.
     */
    private String str_semester, s1_str_sem, s2_str_sem, s3_str_sem;
    private int success_check;
    private ProgressDialog progressDialog;
    private Button security_next_imageView;
    private EditText sem_txtView1, sem_txtView2, sem_txtView3;
    private String str_edt1_sem, str_edt2_sem, str_edt3_sem, str_sub_one, str_sub_two, str_sub_three;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_layout);
        global = (Global) getApplicationContext();
        queue = Volley.newRequestQueue(this);
        security_main_relative_layout = findViewById(R.id.security_main_relative_layout);
        FontClass.overrideFonts(SecurityActivity.this, security_main_relative_layout);
        // init must run first, because userData sets a hint on sem_txtView2 and toggles layouts
        // that init looks up.
        init();
        userData();
    }

    public void init() {
        security_next_imageView = findViewById(R.id.security_next_imageView);
        security_next_imageView.setOnClickListener(this);
        success_layout = findViewById(R.id.success_layout);
        e103_layout = findViewById(R.id.e103_layout);
        sem_txtView1 = findViewById(R.id.sem_txtView1);
        sem_txtView2 = findViewById(R.id.sem_txtView2);
        sem_txtView3 = findViewById(R.id.sem_txtView3);
        TextView security_gobackText = findViewById(R.id.security_gobackText);
        TextView Cancel = findViewById(R.id.cancel);
        Cancel.setOnClickListener(this);
        security_gobackText.setOnClickListener(this);
    }


    public void userData() {
        try {
            sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
            // getString returns null for a missing key, giving a hint of "SEM null(percentage)"; a
            // stored "4" gives "SEM 4(percentage)".
            str_semester = sharedpreferences.getString("semester", null);
            sem_txtView2.setHint("SEM " + str_semester + "(percentage)");
        } catch (Exception e) {
            // getString throws when the key holds a non-string value; the error layout then
            // replaces the success layout.
            Log.e("SecurityActivity", "Exception: " + e.toString());
            success_check = 0;
            success_layout.setVisibility(View.GONE);
            e103_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.security_gobackText:
                // Returns to the identity screen with a left slide.
                Intent intent = new Intent(getApplicationContext(), UserVerifiyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;

            case R.id.security_next_imageView:

                // Uses the clicked button's window token, so no focused view is needed.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                str_edt2_sem = sem_txtView2.getText().toString();
                // Trimmed only for this check: input made only of spaces is refused, but " 72 " is
                // sent with its spaces.
                if (str_edt2_sem.trim().equalsIgnoreCase("")) {
                    Toast.makeText(this, "Please enter your semester!", Toast.LENGTH_SHORT).show();
                } else {
                    getSemSubject();
                }
                break;
            case R.id.cancel:
                // Leaves signup for the main screen.
                Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;

        }
    }


    public void getSemSubject() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception e) {
        }
        System.out.println("roll_number===" + global.getRollNo());
        // The semester comes from preferences and the percentage from the typed text; the roll
        // number is read from Global at the moment of sending.
        map.put("roll_number", global.getRollNo());
        map.put("semester", str_semester);
        map.put("percentage", str_edt2_sem);
        GetReponseOfGeetSemSubjectValues(GlobalConstants.BASE_URL + "/api_mobile/signup/scores/verify", map);
    }

    public void GetReponseOfGeetSemSubjectValues(String url, HashMap<String, String> map) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog is gone on every reply path.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String status = jsonObj.getString("status");
                            // Only "ok", in any case, moves forward. The nonce is handed to
                            // CongratsActivity as an extra instead of being saved in preferences.
                            if(status.equalsIgnoreCase("ok"))
                            {
                                // The nonce is read only from an "ok" reply.
                                String Nonce = jsonObj.getString("nonce");
                                Log.d("marksverify", "Marks verified");
                                Intent intent = new Intent(getApplicationContext(), CongratsActivity.class);
                                intent.putExtra("nonce", Nonce);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                                finish();
                            }
                            else
                            {
                                Toast.makeText(SecurityActivity.this, "Try Again", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                        // A body that is not JSON, or that lacks status or nonce, is dropped
                        // silently with no toast; the raw reply is still stored in Global.
                        global.setResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // With no HTTP reply (networkResponse null), or a body without errormsg, the
                    // catch shows the generic toast and Global is left unchanged.
                    JSONObject jsonErrObj = new JSONObject(new String(error.networkResponse.data));
                    String errormsg = jsonErrObj.getString("errormsg");
                    Toast.makeText(SecurityActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                    global.setResponse(new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
                // Shows the next button again after any error.
                security_next_imageView.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        // 300 000 ms timeout with one retry; the retry waits up to 600 000 ms, so at most two
        // attempts are made.
        request.setRetryPolicy(new DefaultRetryPolicy(300 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that pending requests are not processed after the
        // screen is destroyed.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen and MainActivity is then opened, so Back leaves signup
        // instead of going to the previous step.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
