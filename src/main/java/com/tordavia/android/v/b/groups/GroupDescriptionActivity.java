/*
 * First step of creating a group: takes a group name typed by the user and forwards it to
 * GroupImageActivity. The friend_id and member_prof extras from the launching intent are passed
 * along unchanged. onCreate reads those extras before initial wires the next button. Back
 * navigation returns to MainScreenActivity with main_screen set to "friend_profile".
 */
package com.tordavia.android.v.b.groups;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;

public class GroupDescriptionActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText edt_grp_name;
    private TextView btn_next;
    private Typeface fontAwesomeFont;
    private SharedPreferences sharedPreferences;
    private String str_grpName,str_member_prof,str_friend_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_description);
        Intent a = getIntent();
        // Either extra is null when the launching intent omits it, and it is forwarded as null.
        str_friend_id = a.getStringExtra("friend_id");
        str_member_prof = a.getStringExtra("member_prof");
        initial();
    }
    public void initial(){
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        edt_grp_name = findViewById(R.id.grpName);
        btn_next = findViewById(R.id.next_imageView);
        btn_next.setOnClickListener(this);
        // The icon font lets the next button's glyph text render as an icon.
        btn_next.setTypeface(fontAwesomeFont);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.next_imageView:
                str_grpName = edt_grp_name.getText().toString();
                // Only a fully empty name is rejected; a name of spaces such as " " passes this
                // check.
                if(!str_grpName.equalsIgnoreCase("")){
                    Log.d("logger - GroupDescAct", "Sending to Group Profile Pic Activity. Details: Group Name" + str_grpName + " | Friend ID: " + str_friend_id + " | Member Profile: " + str_member_prof);
                    Intent a = new Intent(getApplicationContext(), GroupImageActivity.class);
                    a.putExtra("group_name", str_grpName);
                    a.putExtra("friend_id", str_friend_id);
                    a.putExtra("member_prof", str_member_prof);
                    startActivity(a);
                    // This screen finishes after launching the next step, so going back from the
                    // image screen does not return here.
                    finish();
                }else{
                    // The user stays on this screen to type a name.
                    Toast.makeText(this,"Please enter group name!",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent a = new Intent(getApplicationContext(), MainScreenActivity.class);
        a.putExtra("main_screen", "friend_profile");
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
