/*
 * Runs the identity-check step of signup: it shows the name, course and batch from the last server
 * reply held in Global and asks the user to confirm by tapping one of two buttons. The same
 * reply's scores array becomes a list of subject-and-semester maps, which is stored back in
 * Global. Each confirm button writes a gender code to the "Connect" preferences and opens
 * SecurityActivity, while Cancel and Back return to MainActivity.
 */
package com.tordavia.android.v.b.signupprocess;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserVerifiyActivity extends Activity implements View.OnClickListener {
    private RelativeLayout verify_main_relative_layout;
    private TextView user_name_txtView, user_info_txt;
    private SharedPreferences sharedPreferences;
    private TextView thats_me_boy, thats_me_girl;
    private Global global;
    /**
     * Filled once from the reply in userData and then handed to Global.
     */
    private ArrayList<HashMap<String, String>> sem_listing = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_verify_layout);
        creatingObjectOfClasses();
    }

    /**
     * Preferences and Global must be set before init, because init ends by calling userData, which
     * reads Global.
     */
    public void creatingObjectOfClasses() {
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        global = (Global) getApplicationContext();
        init();
    }

    public void init() {
        verify_main_relative_layout = findViewById(R.id.user_verify_relative_layout);
        FontClass.overrideFonts(UserVerifiyActivity.this, verify_main_relative_layout);
        thats_me_boy = findViewById(R.id.thats_me_guy);
        thats_me_girl = findViewById(R.id.thats_me_girl);
        thats_me_boy.setOnClickListener(this);
        thats_me_girl.setOnClickListener(this);
        user_name_txtView = findViewById(R.id.user_name_txtView);
        user_info_txt = findViewById(R.id.user_info_txt);
        TextView Cancel = findViewById(R.id.cancel);
        Cancel.setOnClickListener(this);
        userData();
    }

    public void userData() {
        try {
            // Parses whatever Global last stored. A reply with name "asha", course "bsc" and batch
            // "B2" shows "ASHA", then "BSC" with "Batch B2" on the next line.
            JSONObject res = new JSONObject(global.getResponse());
            user_name_txtView.setText(res.getString("name").toUpperCase());
            user_info_txt.setText(res.getString("course").toUpperCase() + "\nBatch " + res.getString("batch"));

            // Every scores entry needs both subject and semester; their values are kept as
            // strings.
            JSONArray arr = res.getJSONArray("scores");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", obj.getString("subject"));
                map.put("semester", obj.getString("semester"));
                sem_listing.add(map);
            }
            // Reached only when every field parsed. On a JSONException the list is not published
            // to Global, and text already set before the failure stays on screen.
            global.setSem_listing(sem_listing);
            Log.e("ffsff", global.getSem_listing() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.thats_me_guy:
                // Stores "M" here and "F" for the other button; commit() writes synchronously, so
                // the gender is saved before SecurityActivity opens.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(CommonUtils.GENDER, "M");
                editor.commit();
                Intent intent = new Intent(this, SecurityActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                finish();
                break;

            case R.id.thats_me_girl:
                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                editor1.putString(CommonUtils.GENDER, "F");
                editor1.commit();
                Intent intent1 = new Intent(this, SecurityActivity.class);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                finish();
                break;

            case R.id.cancel:
                // Leaves signup for the main screen with a left slide.
                Intent intent2 = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent2);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen and MainActivity is then started, so Back exits the signup
        // flow.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }

}
