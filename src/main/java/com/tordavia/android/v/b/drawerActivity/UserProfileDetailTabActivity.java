/*
 * Shows a profile screen either for the signed-in user or for another student, filling the header
 * from the "Connect" shared preferences and the local database and putting a skills or
 * add/remove-friend fragment into the viewpager container. onCreate builds the request queue and
 * calls initial, which binds views and then runs MyDataAndFriendProfileDetails; that method reads
 * intent extras to pick the mode, sets which buttons show, and writes "skill_id" and
 * "sharedRelation" to preferences. Removing a friend runs from the confirmation dialog through
 * getRemoveFriendParameter to a Volley POST whose success callback resets the relation, swaps the
 * fragment and deletes local friend and chat rows. Back navigation reads "shared_previous_screen"
 * to choose the screen to open.
 */
package com.tordavia.android.v.b.drawerActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.tordavia.android.v.b.activity.AllStudentActivity;
import com.tordavia.android.v.b.activity.PendingRequestsActivity;
import com.tordavia.android.v.b.activity.ProfileSettingActivity;
import com.tordavia.android.v.b.activity.ShowFullProfileImageActivity;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.fragments.AddRemoveFriendFragment;
import com.tordavia.android.v.b.fragments.SkillsFragment;
import com.tordavia.android.v.b.groups.AllGroupMemberActivity;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserProfileDetailTabActivity extends AppCompatActivity {

    private FrameLayout fram_layout;
    private ImageView img_profile;
    private TextView txt_nmae, txt_course, txt_edit_profile;
    private RelativeLayout relativeLayout;
    private SharedPreferences sharedPreferences;
    private String api_token, access_key;
    private RequestQueue queue;
    /**
     * Profile values for whichever person is shown; str_id and str_name are also read later by the
     * remove-friend dialog and the chat button, so they hold the last values assigned in
     * MyDataAndFriendProfileDetails.
     */
    private String str_name, str_batch, str_clg_name, str_id, str_pic;
    private String str_course, str_lastname;
    private ProgressDialog pDialog;
    private String all_student, budies_profile, home_back_screen_tab;
    private Toolbar toolbar;
    private TextView txt_college;
    private TordaviaDatabase connectDatabase;
    /**
     * Stays null unless the "student_tab" extra is present; only whether it is null matters when
     * chat is started.
     */
    private String from_student_tab = null;
    /**
     * Used both as the tag of every fragment placed in the container and as the value of the
     * "student_tab" extra sent to ChatActivity.
     */
    public static final String Tag = "1";
    private CoordinatorLayout coordinatorLayout;
    private TextView txt_remove_friend;
    private Typeface fontAwesomeFont;
    private FloatingActionButton floating_chat_Button;
    private FloatingActionButton floating_Skill_Button;
    private String profile_pic;
    private Intent intent;
    /**
     * Shared by every remove request; each call overwrites the same three keys, so it never holds
     * more than those keys.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        // The queue is built before initial, so it exists before the remove dialog can send a
        // request.
        queue = Volley.newRequestQueue(getApplicationContext());
        initial();
    }

    public void ShowToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void getSharedPrecesValue() {
        // All reads and writes in this class use the "Connect"
        // file.
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
    }

    public void initial() {

        ShowToolbar();
        getSharedPrecesValue();
        // One database helper per activity, used to look up the student record and later to delete
        // friend and chat rows.
        connectDatabase = new TordaviaDatabase(getApplicationContext());
        fram_layout = findViewById(R.id.viewpager);
        img_profile = findViewById(R.id.img_profile);
        txt_nmae = findViewById(R.id.name_dr);
        txt_course = findViewById(R.id.course);
        txt_edit_profile = findViewById(R.id.txt_edit_profile);
        relativeLayout = findViewById(R.id.linearLayout1);
        txt_college = findViewById(R.id.college_name);
        txt_remove_friend = findViewById(R.id.txt_remove_friend);
        coordinatorLayout = findViewById(R.id.main_layout);
        floating_chat_Button = findViewById(R.id.fab_chat);
        floating_Skill_Button = findViewById(R.id.fab_skill);

        FontClass.overrideFonts(getApplicationContext(), coordinatorLayout);

        // Set after overrideFonts, so this later setTypeface is the one that holds for the remove
        // icon; the edit icon gets the same font further down.
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        txt_remove_friend.setTypeface(fontAwesomeFont);
        txt_remove_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveFriendDailog();
            }
        });
        // Must run last, since it reads sharedPreferences and every view bound above.
        MyDataAndFriendProfileDetails();
    }

    public void MyDataAndFriendProfileDetails() {

        String profile_intent = null, relation = null;

        // If the intent has no extras bundle, getExtras() returns null and the call throws; the
        // catch leaves all four locals null, which selects the own-profile branch below.
        try {
            profile_intent = getIntent().getExtras().getString("profile_intent");
            relation = getIntent().getExtras().getString("relation");
            budies_profile = getIntent().getExtras().getString("buddies_profile");
            home_back_screen_tab = getIntent().getExtras().getString("home_screen");
        } catch (Exception e) {

        }
        // Read in its own try, so a failure in the block above does not stop this extra from being
        // read.
        try {
            from_student_tab = getIntent().getExtras().getString("student_tab");
        } catch (Exception e) {

        }
        // Loaded here for use only by the remove-friend request.
        api_token = sharedPreferences.getString("token", null);
        access_key = sharedPreferences.getString("accesskey", null);
        txt_remove_friend.setVisibility(View.VISIBLE);
        // A non-null profile_intent means another student's profile; null means the signed-in
        // user's own profile.
        if (profile_intent != null) {
            txt_remove_friend.setVisibility(View.VISIBLE);
            txt_edit_profile.setVisibility(View.GONE);
            Log.d("logger - FriendProfile", "Profile ID INTENT IS SET TO " + profile_intent);
            // Batch, college and course taken from this record stay in use unless a relation is
            // given; name, id and picture are overwritten from preferences below.
            AllFriend studRecord = connectDatabase.getStudentRecord(profile_intent);

            str_name = studRecord.getFirst_name() + " " + studRecord.getLast_name();
            str_batch = Integer.toString(studRecord.getBatch());
            str_clg_name = studRecord.getClg();
            str_course = studRecord.getCourse();
            str_id = profile_intent;
            str_pic = sharedPreferences.getString("frnd_profile", "");
            floating_Skill_Button.setVisibility(View.GONE);
            floating_chat_Button.setVisibility(View.VISIBLE);
            // The listener reads str_id, str_name and str_pic when tapped, so it sends the values
            // left at the end of this method, not those assigned just above.
            floating_chat_Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserProfileDetailTabActivity.this, ChatActivity.class);
                    if (from_student_tab != null) {
                        intent.putExtra("student_tab", Tag);
                    }
                    intent.putExtra("recent_type", "1");
                    intent.putExtra("friend_id", str_id);
                    intent.putExtra("recent_name", str_name);
                    intent.putExtra("recent_url", str_pic);
                    startActivity(intent);
                    // Finishing here means back from the chat does not return to this profile.
                    finish();
                }
            });
            // Friend details stored in the preferences take over from the database record
            str_name = sharedPreferences.getString("frnd_name", null);
            str_lastname = sharedPreferences.getString("last_name", null);
            System.out.println(str_name + "str_lastname===" + str_lastname);
            // A missing key becomes the text "null" in the join, so first name "Ana" with no last
            // name gives "Ana null".
            str_name = str_name + " " + str_lastname;
            str_id = sharedPreferences.getString("frnd_id", null);
            str_pic = sharedPreferences.getString("frnd_profile", null);

            // A non-empty relation reloads every field from the friend keys, including batch from
            // "frnd_branch".
            if (relation != null && !relation.equalsIgnoreCase("")) {

                str_name = sharedPreferences.getString("frnd_name", null);
                str_lastname = sharedPreferences.getString("last_name", null);
                str_name = str_name + " " + str_lastname;
                str_batch = sharedPreferences.getString("frnd_branch", null);
                str_clg_name = sharedPreferences.getString("frnd_clg", null);
                str_course = sharedPreferences.getString("frnd_course", null);
                str_id = sharedPreferences.getString("frnd_id", null);
                str_pic = sharedPreferences.getString("frnd_profile", null);

                String str_my_id = sharedPreferences.getString("user", null);
                txt_remove_friend.setVisibility(View.GONE);
                // The add/remove fragment is the default for every relation; ALREADY_FRIENDS and
                // viewing oneself with NO_RELATION replace it with skills below.
                replaceFragment(R.id.viewpager, new AddRemoveFriendFragment(), Tag, "");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("sharedRelation", relation);
                editor.commit();
                if (relation.equalsIgnoreCase("REQUEST_RECEIVED")) {
                    floating_chat_Button.setVisibility(View.GONE);
                    floating_Skill_Button.setVisibility(View.GONE);
                } else if (relation.equalsIgnoreCase("NO_RELATION")) {
                    // Compares the shown id with the signed-in user's id; a match gets the
                    // own-profile controls even though a friend profile was requested.
                    if (str_id.equalsIgnoreCase(str_my_id)) {
                        // This second replace takes the place of the AddRemoveFriendFragment added
                        // just above.
                        replaceFragment(R.id.viewpager, new SkillsFragment(), Tag, "");
                        txt_remove_friend.setVisibility(View.GONE);
                        floating_chat_Button.setVisibility(View.GONE);
                        floating_Skill_Button.setVisibility(View.VISIBLE);
                        txt_edit_profile.setVisibility(View.VISIBLE);
                    } else {
                        floating_chat_Button.setVisibility(View.GONE);
                        floating_Skill_Button.setVisibility(View.GONE);
                    }
                } else if (relation.equalsIgnoreCase("ALREADY_FRIENDS")) {

                    replaceFragment(R.id.viewpager, new SkillsFragment(), Tag, "");
                    txt_remove_friend.setVisibility(View.VISIBLE);
                    floating_chat_Button.setVisibility(View.VISIBLE);
                    floating_Skill_Button.setVisibility(View.GONE);


                } else {
                    // Any other relation value keeps the add/remove fragment and hides both
                    // floating buttons.
                    floating_chat_Button.setVisibility(View.GONE);
                    floating_Skill_Button.setVisibility(View.GONE);
                }
            } else {
                // A profile opened with no relation extra shows skills and allows chat.
                floating_chat_Button.setVisibility(View.VISIBLE);
                floating_Skill_Button.setVisibility(View.GONE);
                replaceFragment(R.id.viewpager, new SkillsFragment(), Tag, "");
            }
            try {
                // Names longer than 25 characters are cut to their first 20 plus "..", so a
                // 30-character name becomes 22 characters; names of 21 to 25 stay whole. An
                // exception, such as a null course, is logged and the setText calls after it are
                // skipped.
                if (str_name.length() > 25)
                    str_name = str_name.substring(0, 20) + "..";
                System.out.println("str_name2===" + str_name);

                txt_nmae.setText(str_name.toUpperCase());
                txt_course.setText(str_course.toUpperCase() + ", " + str_batch);
                txt_college.setText(str_clg_name);
            } catch (Exception e) {
                Log.e("logger - FriendProfile", "Exception: " + e.toString());
            }
        } else {
            // Own profile: values come from the signed-in user's keys, with the picture URL under
            // "server".
            addFragment(R.id.viewpager, new SkillsFragment(), Tag);
            str_name = sharedPreferences.getString("first", null);
            str_lastname = sharedPreferences.getString("last", null);
            str_name = str_name + " " + str_lastname;
            str_batch = sharedPreferences.getString("batch", null);
            str_clg_name = sharedPreferences.getString("clg", null);
            str_course = sharedPreferences.getString("course", null);
            str_id = sharedPreferences.getString("user", null);
            str_pic = sharedPreferences.getString("server", null);
            txt_edit_profile.setVisibility(View.VISIBLE);
            txt_remove_friend.setVisibility(View.GONE);
            floating_chat_Button.setVisibility(View.GONE);
            floating_Skill_Button.setVisibility(View.VISIBLE);
        }

        ImageLoader imageLoader1 = ImageLoader.getInstance();
        // Initialised again before the background image below; both use the same singleton and
        // default configuration.
        imageLoader1.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        DisplayImageOptions options1 = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().
                build();
        // The same picture URL is shown here and in the background image further down.
        imageLoader1.displayImage(str_pic, img_profile, options1);
        // Tapping the toolbar opens the full-size picture; the URL is passed through the
        // "full_img" key, not as an intent extra.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(getApplicationContext(), ShowFullProfileImageActivity.class);
                startActivity(a);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("full_img", str_pic);
                editor.commit();
            }
        });


        // Runs for both modes; a name already cut above is 22 characters, so it is not cut again.
        try {
            if (str_name.length() > 25)
                str_name = str_name.substring(0, 20) + "..";

            txt_nmae.setText(str_name.toUpperCase());
            txt_course.setText(str_course.toUpperCase() + ", " + str_batch);
            txt_college.setText(str_clg_name);

        } catch (Exception e) {
            Log.e("logger - FriendProfile", "Exception: " + e.toString());
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Records the id of the profile shown, own or friend's, so each visit overwrites it;
        // commit writes synchronously before the method goes on.
        editor.putString("skill_id", str_id);
        editor.commit();

        try {
            // Failures loading the background are printed and do not stop the listeners below from
            // being set.
            ImageView img_background = findViewById(R.id.img_background);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().
                    build();
            imageLoader.displayImage(str_pic, img_background, options);

        } catch (Exception e) {
            System.out.println("exception in drawable do in background--" + e);
        }
        txt_edit_profile.setTypeface(fontAwesomeFont);
        txt_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens profile settings with "user_profile_detail" set to "1" and finishes this
                // screen, so back does not return here.
                Intent a = new Intent(getApplicationContext(), ProfileSettingActivity.class);
                a.putExtra("user_profile_detail", "1");
                startActivity(a);
                UserProfileDetailTabActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                finish();
            }
        });
        floating_Skill_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens skill search with "skill_fr" set to "1" and finishes this screen in the
                // same way as the edit button.
                Intent intent = new Intent(getApplicationContext(), SearchSkillsActivity.class);
                intent.putExtra("skill_fr", "1");
                startActivity(intent);
                UserProfileDetailTabActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the home arrow is handled; it runs the same navigation as the back key.
        switch (id) {
            case android.R.id.home:
                backPressScreen();
                break;
        }
        // Every item, home included, then goes through onContextItemSelected, and its result is
        // returned.
        return onContextItemSelected(item);
    }

    /**
     * The progress dialog is shown before sending and is dismissed in both response callbacks; the
     * str_name parameter is only used in the success toast.
     */
    void getRemoveFriendParameter(String id, final String str_name) {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("friend_id", id);
        // The endpoint is BASE_URL followed by "/api_mobile/friends/remove"; id is passed on so
        // the callback can delete local rows.
        RemoveFriendFromServer(GlobalConstants.BASE_URL + "/api_mobile/friends/remove", map, str_name, id);

    }

    public void RemoveFriendFromServer(String url, final HashMap<String, String> map, final String str_name, final String id) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful response is treated as removal without reading its body.
                        pDialog.dismiss();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Resets the stored relation so the add/remove fragment placed next sees
                        // no relation.
                        editor.putString("sharedRelation", "NO_RELATION");
                        editor.commit();
                        replaceFragment(R.id.viewpager, new AddRemoveFriendFragment(), Tag, "");
                        txt_remove_friend.setVisibility(View.GONE);
                        floating_chat_Button.setVisibility(View.GONE);
                        floating_Skill_Button.setVisibility(View.GONE);
                        connectDatabase.deleteFriend(id);
                        // The recent chat is deleted only when one exists for this id; the friend
                        // row is deleted in every case.
                        if (connectDatabase.CheckRecentChatExists(id)) {
                            connectDatabase.deleteCHATWith(id);
                        }
                        Toast.makeText(UserProfileDetailTabActivity.this, "Now You are not friend with " + str_name + " !", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed first so it closes even when the body cannot be
                        // parsed.
                        try {
                            pDialog.dismiss();
                            // With no network response, such as after a timeout, networkResponse
                            // is null and this throws; the catch then shows the generic toast from
                            // CommonUtils, as it also does when the body has no "errormsg".
                            Log.e("Friend error response", new String(error.networkResponse.data));
                            String json = new String(error.networkResponse.data);
                            JSONObject obj = new JSONObject(json);
                            String errormsg = obj.getString("errormsg");
                            Toast.makeText(UserProfileDetailTabActivity.this, errormsg, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            CommonUtils.showToast(getApplicationContext());
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the POST form body.
                return map;
            }
        };
        // The first attempt times out after 300000 ms, which is 5 minutes. There is one retry, and
        // with a backoff of 1.0 its timeout is 300000 + 300000 × 1.0 = 600000 ms. The request can
        // run up to 15 minutes in all. The policy is set before the request is queued.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // backPressScreen may start another screen and finish this one; super.onBackPressed then
        // runs in every case, so back always leaves this screen.
        backPressScreen();
        super.onBackPressed();
    }
    public void backPressScreen() {
        // The empty default matches no branch, so with no stored value nothing is started.
        String string_back_screen = sharedPreferences.getString("shared_previous_screen", "");
        // "AllBuddies", "GCM" and "ChatActivity" start nothing; for them and for unknown values,
        // leaving depends on the caller.
        if (string_back_screen.equalsIgnoreCase("AllBuddies")) {
        } else if (string_back_screen.equalsIgnoreCase("AllStudent")) {
            // This branch finishes before setting the slide animation, while the two below set it
            // first.
            Intent a = new Intent(getApplicationContext(), AllStudentActivity.class);
            startActivity(a);
            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_left);

        } else if (string_back_screen.equalsIgnoreCase("GCM")) {

        } else if (string_back_screen.equalsIgnoreCase("PendingRequest")) {
            Intent a = new Intent(getApplicationContext(), PendingRequestsActivity.class);
            startActivity(a);
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_left);
            finish();
        } else if (string_back_screen.equalsIgnoreCase("AllGroup")) {
            Intent a = new Intent(getApplicationContext(), AllGroupMemberActivity.class);
            startActivity(a);
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_left);
            finish();
        } else if (string_back_screen.equalsIgnoreCase("ChatActivity")) {


        }
    }

    public void RemoveFriendDailog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The message uses str_name as displayed, so a long name appears cut with "..".
        alertDialogBuilder.setMessage("Are you sure to  Remove " + str_name + " from friend list?");
        alertDialogBuilder.setPositiveButton("REMOVE",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Reads str_id and str_name when REMOVE is tapped, after
                        // MyDataAndFriendProfileDetails has set them.
                        getRemoveFriendParameter(str_id, str_name);
                    }
                });
        // CANCEL only closes the dialog.
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Used only for the own-profile skills fragment; an exception from the commit, such as the
     * IllegalStateException raised after state is saved, is swallowed, leaving the container
     * without the fragment.
     */
    protected void addFragment(@IdRes int containerViewId, @NonNull Fragment fragment, @NonNull String fragmentTag) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(containerViewId, fragment, fragmentTag)
                    .disallowAddToBackStack()
                    .commit();

        } catch (Exception e) {

        }
    }

    /**
     * The fragment takes the place of the only content, so like addFragment it goes on no back
     * stack and back leaves the screen. Exceptions from the commit are swallowed.
     */
    public void replaceFragment(@IdRes int containerViewId, @NonNull Fragment fragment, @NonNull String fragmentTag, @Nullable String backStackStateName) {

        try {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerViewId, fragment, fragmentTag)
                    .disallowAddToBackStack().commit();
        } catch (Exception e) {

        }
    }

}
