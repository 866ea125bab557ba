/*
 * Fills the roll number and email of a profile from the "Connect" preferences, choosing the user's
 * own values or the viewed friend's by comparing the stored skill_id with the user id.
 */
package com.tordavia.android.v.b.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.utils.FontClass;

public class BasicFragment extends Fragment {

    View roootview;
    TextView text_email, text_roll_number, text_gender;
    SharedPreferences sharedPreferences;
    String str_roll_no, str_email, str_my_email, str_friend_roll_no, str_friend_name;
    private String str_my_id, student_id;
    RelativeLayout relativeLayout_main;


    public BasicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        roootview = inflater.inflate(R.layout.fragment_basic, container, false);
        initial(roootview);
        return roootview;
    }

    public void initial(View view) {
        relativeLayout_main = view.findViewById(R.id.relative_main);
        FontClass.overrideFonts(getActivity(), relativeLayout_main);
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        str_my_id = sharedPreferences.getString("user", null);
        // Unlike AddSkillsFragment, no fallback to the user id is used here, so with no skill_id
        // stored this is null.
        student_id = sharedPreferences.getString("skill_id", null);

        text_email = view.findViewById(R.id.txt_email);
        text_gender = view.findViewById(R.id.txt_gender);
        text_roll_number = view.findViewById(R.id.txt_roll);

        str_email = sharedPreferences.getString("email", "");
        str_roll_no = sharedPreferences.getString("roll", "");
        str_friend_name = sharedPreferences.getString("frnd_name", "");
        str_friend_roll_no = sharedPreferences.getString("frnd_roll_no", "");

        // Only the own-profile branch below replaces this fixed text; for a friend it stays, since
        // no friend email is read.
        text_email.setText("user@mail.example");

        str_my_email = sharedPreferences.getString("email", "");
        // The own profile shows the stored roll and email; otherwise the roll number comes from
        // frnd_roll_no.
        if (student_id.equalsIgnoreCase(str_my_id)) {
            text_roll_number.setText("Roll # " + str_roll_no);
            text_email.setText(str_my_email);
        } else {
            text_roll_number.setText("Roll # " + str_friend_roll_no);
        }
    }

}
