/*
 * Waits on the splash screen, then chooses the next screen from values saved in the "Connect"
 * preferences. The values are read once in onCreate, before the delayed task is posted.
 */
package com.tordavia.android.v.b.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;

/**
 * Shows the splash for 2000 ms, then routes. With no token it goes to MainActivity. With a token
 * and fewer than 5 skills (no saved count counts as none) it goes to SearchSkillsActivity with
 * "login" = "1". Otherwise it goes to MainScreenActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private String api_token, str_skill_count;
    /**
     * The delay is given in milliseconds and passed to postDelayed.
     */
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initial();
        // The Handler is created on the main thread, so run() executes there once the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if (api_token != null) {
                    // The stored count must be a decimal integer string; Integer.parseInt throws
                    // on anything else.
                    if(Integer.parseInt(str_skill_count)<5){
                        Log.d("logger - LoginActivity", "Skills < 5. Sending to Choose Skills Activity.");
                        Intent skillIntent = new Intent(SplashActivity.this, SearchSkillsActivity.class);
                        skillIntent.putExtra("login", "1");
                        startActivity(skillIntent);
                        finish();
                    }
                    else {

                        Intent intent = new Intent(SplashActivity.this, MainScreenActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {

                    // The no-token path launches with the application context instead of this
                    // activity.
                    Intent mainIntent = new Intent(getApplicationContext(), com.tordavia.android.v.b.activity.MainActivity.class);
                    SplashActivity.this.startActivity(mainIntent);
                    SplashActivity.this.finish();
                }

            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * Runs before the delayed task is posted, so any preference change made during the wait is not
     * seen.
     */
    public void initial() {

        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("token", null);
        System.out.println("api_token----"+ (api_token != null));
        // The "0" default sends a user who has a token but no saved count to skill selection.
        str_skill_count = sharedPreferences.getString("myskill_Count","0");
        Log.d("skill count==",str_skill_count);
    }
}
