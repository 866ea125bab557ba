/*
 * Shows the skills screen: it applies the app font to the root layout, reads the saved token from
 * the "Connect" preferences and opens SearchSkillsActivity when the add button is tapped. The
 * Volley queue created in onCreate is stopped in onDestroy, before the superclass teardown.
 */
package com.tordavia.android.v.b.skill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.utils.FontClass;

import java.util.HashMap;

public class SkillsActivity extends AppCompatActivity {
    private RequestQueue queue;
    private RelativeLayout relativeLayoutMain;
    private Button btn_add;
    private String str_search;
    private HashMap<String, String>map = new HashMap<String,String>();
    private SharedPreferences sharedpreferences;
    private String access_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills);
        queue = Volley.newRequestQueue(this);
        relativeLayoutMain = findViewById(R.id.rel_main);
        FontClass.overrideFonts(getApplicationContext(),relativeLayoutMain);
        initial();
    }

    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy so that the queue dispatches no further requests once the
        // activity is going away.
        queue.stop();
        super.onDestroy();
    }

    public void initial() {
        sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // A token that was never saved leaves access_token null; no other code in this class reads
        // it.
        access_token = sharedpreferences.getString("token", null);
        btn_add = findViewById(R.id.add_new);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SearchSkillsActivity.class);
                startActivity(intent);
            }
        });
    }
}
