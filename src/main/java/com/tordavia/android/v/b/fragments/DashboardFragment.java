/*
 * Shows a dashboard of counts for unread messages, new endorsements, skills and pending requests,
 * and turns each tile into a way to navigate elsewhere. The message count comes from the local
 * database, and the other counts come as strings from the "Connect" shared preferences. A
 * broadcast receiver is registered on the host activity in onCreateView and unregistered in
 * onDestroy. While the fragment is alive, it rewrites the count views as new messages, requests or
 * endorsements arrive. Every tile click starts another activity and finishes the host activity.
 */
package com.tordavia.android.v.b.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.PendingRequestsActivity;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.drawerActivity.MySkillActivity;
import com.tordavia.android.v.b.drawerActivity.TopSkillActivity;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.FontClass;

public class DashboardFragment extends Fragment {


    /**
     * Action the receiver's IntentFilter matches. Senders broadcast an Intent with this action
     * plus a "new_msg" extra that ReceieveNewEndorsemenet switches on.
     */
    public static String RECEIVE_ENDORSEMENT = "receieve.endoresement";

    String str_new_endorsement;
    private DrawerLayout drawer;
    private View rootview;
    private LinearLayout linearLayout;
    private ReceieveNewEndorsemenet receieveNewEndorsemenet;
    private SharedPreferences sharedPreferences;
    private Typeface fontAwesomeFont;
    private String str_skill_count;
    private String str_pending_req;
    private RelativeLayout rel_unread_msg, rel_new_endorsement, rel_skill_count, rel_pending_req, rel_profile, rel_skill, rel_buddies;
    private TextView txt_unread_count, txt_endo_count, txt_skil_count, txt_request_count;
    private TextView txt_right_skil, txt_right_profile, txt_right_buddies, txt_fa_job, txt_fa_budies, txt_fa_profile;
    /**
     * Unread chat count from the database. It is set by GetSharedPRefrencesValues and re-read by
     * the receiver when a "chat" broadcast arrives.
     */
    int totalUnreadMsg = 0;
    TordaviaDatabase tordaviaDatabase;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_dashboard, container, false);
        linearLayout = rootview.findViewById(R.id.linear_main);
        FontClass.overrideFonts(getActivity(), linearLayout);


        //broadcaste receiever
        receieveNewEndorsemenet = new ReceieveNewEndorsemenet();
        // The receiver is registered on the host activity, not the fragment, so onDestroy must
        // unregister this same instance from that activity.
        getActivity().registerReceiver(receieveNewEndorsemenet, new IntentFilter(RECEIVE_ENDORSEMENT));
        init(rootview);
        return rootview;

    }


    public void GetSharedPRefrencesValues()
    {
        // All three counts are stored as strings. A missing key falls back to "", which init
        // renders as "No".
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        str_new_endorsement = sharedPreferences.getString("new_Endorsement", "");
        str_skill_count = sharedPreferences.getString("myskill_Count", "");
        str_pending_req = sharedPreferences.getString("pending_Request", "");
        tordaviaDatabase = new TordaviaDatabase(getActivity());
        // The unread count is queried from the database rather than read from preferences.
        totalUnreadMsg = tordaviaDatabase.getTotalUnreadMsg();
    }

    /**
     * init depends on GetSharedPRefrencesValues running first, because the count text below is
     * built from the fields it fills. Click listeners are wired last, after every tile view has
     * been found.
     */
    public void init(View view) {

        GetSharedPRefrencesValues();

        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        txt_right_skil = view.findViewById(R.id.fa_right_skill);
        txt_right_profile = view.findViewById(R.id.fa_right_profile);
        txt_right_buddies = view.findViewById(R.id.fa_right_angle);

        rel_unread_msg = view.findViewById(R.id.rel_unread_msg);
        rel_new_endorsement = view.findViewById(R.id.rel_new_endorsement);
        rel_skill_count = view.findViewById(R.id.rel_skill_count);
        rel_pending_req = view.findViewById(R.id.rel_pending_req);
        rel_profile = view.findViewById(R.id.rel_profile);
        rel_skill = view.findViewById(R.id.rel_jobs);
        rel_buddies = view.findViewById(R.id.rel_buddies);

        txt_unread_count = view.findViewById(R.id.unread_count);

        txt_endo_count = view.findViewById(R.id.endo_count);


        txt_skil_count = view.findViewById(R.id.skil_count);

        txt_request_count = view.findViewById(R.id.request_count);



        // A zero count shows the word "No" and any other count shows the number, so 3 shows "3".
        if(totalUnreadMsg == 0)
        {
            txt_unread_count.setText("No");

        }else {

            txt_unread_count.setText("" + totalUnreadMsg);
        }


        // Both an absent value ("") and "0" show "No", and any other stored string, such as "5",
        // is shown unchanged.
        if(str_new_endorsement.equalsIgnoreCase("") || str_new_endorsement.equalsIgnoreCase("0"))
        {
            txt_endo_count.setText("No");


        }else {


            txt_endo_count.setText("" + str_new_endorsement);
        }
        // The skill count is shown as stored, with no "No" substitution, so a missing key leaves
        // the view empty.
        txt_skil_count.setText(str_skill_count);

        if(str_pending_req.equalsIgnoreCase("") || str_pending_req.equalsIgnoreCase("0"))
        {
            txt_request_count.setText("No");


        }else {
            txt_request_count.setText(str_pending_req);
        }

        txt_right_profile = view.findViewById(R.id.fa_right_profile);
        txt_right_buddies = view.findViewById(R.id.fa_right_angle);

        // These three indicator views draw their glyphs with the Font Awesome typeface loaded at
        // the start of init.
        txt_right_skil.setTypeface(fontAwesomeFont);
        txt_right_profile.setTypeface(fontAwesomeFont);
        txt_right_buddies.setTypeface(fontAwesomeFont);

        onClickListener();
    }


    /**
     * Each tile launches exactly one destination and then finishes the host activity. The
     * endorsement, unread-message and buddies tiles all go through openMainScreenTab with
     * different tab names.
     */
    public void onClickListener() {

        rel_new_endorsement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainScreenTab("notification");
            }
        });

        rel_unread_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainScreenTab("group_create");
            }
        });

        rel_skill_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), MySkillActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                getActivity().finish();
            }
        });

        rel_pending_req.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent intent = new Intent(getActivity(), PendingRequestsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                getActivity().finish();

            }
        });

        rel_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records "BackProfile" = "Dashboard" before leaving. commit writes synchronously,
                // so the value is stored before ProfileSettingActivity starts and can read it.
                SharedPreferences.Editor editor1 = sharedPreferences.edit();
                editor1.putString("BackProfile", "Dashboard");
                editor1.commit();

                Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                getActivity().finish();
            }
        });

        rel_skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), TopSkillActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                getActivity().finish();

            }
        });

        rel_buddies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainScreenTab("friend_profile");
            }
        });

    }

    /** Opens the main screen on the tab that its "main_screen" extra names. */
    private void openMainScreenTab(String tab) {
        Intent intent = new Intent(getActivity(), MainScreenActivity.class);
        intent.putExtra("main_screen", tab);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        // Finishing the host activity removes it from the back stack, so pressing back in the
        // opened screen does not return to the dashboard.
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering goes through getActivity() to mirror the registration in onCreateView,
        // using the same receiver instance.
        getActivity().unregisterReceiver(receieveNewEndorsemenet);


    }

    /**
     * Broadcast receiever to receive new endorsement
     */
    public class ReceieveNewEndorsemenet extends BroadcastReceiver {
        /**
         * Dispatches on the "new_msg" extra. "chat" re-queries the database, "pending" shows the
         * "pending_request_inrement" extra, and anything else shows the "new_endor" extra. Unlike
         * init, these branches show the value as received, so a count of 0 appears as "0" rather
         * than "No". If "new_msg" is missing, equalsIgnoreCase throws, and the catch prints the
         * exception and leaves the views unchanged.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String NewMSg=intent.getStringExtra("new_msg");

                if(NewMSg.equalsIgnoreCase("chat"))
                {
                    // The chat count is re-read in full from the database rather than incremented,
                    // so repeated broadcasts cannot drift from the stored total.
                    totalUnreadMsg=tordaviaDatabase.getTotalUnreadMsg();
                    txt_unread_count.setText(""+totalUnreadMsg);
                }
                else if(NewMSg.equalsIgnoreCase("pending"))
                {


                   String new_pending_request_parameter= intent.getStringExtra("pending_request_inrement");
                    txt_request_count.setText(new_pending_request_parameter);
                }

                else {
                    String new_endor = intent.getStringExtra("new_endor");

                    txt_endo_count.setText(new_endor);
                }

            } catch (Exception e) {
                System.out.println("exception in receiver==" + e);

            }
        }
    }
}
