/*
 * Shows another student's profile. On creation it reads the viewer's credentials and the friend's
 * details from the "Connect" shared preferences, records a profile view with the server, fills the
 * header, loads the photo and builds Skills, Projects and Basics tabs. The "relation" intent extra
 * decides whether those tabs and the chat button stay visible or give way to
 * AddRemoveFriendFragment in the frame container. Removing a friend goes through a confirm dialog,
 * a Volley POST and local database cleanup. A broadcast receiver, registered during setup and
 * unregistered in onDestroy, updates the relation when request events for this same profile
 * arrive.
 */
package com.tordavia.android.v.b.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import com.tordavia.android.v.b.adapter.Adapter;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.fragments.AddRemoveFriendFragment;
import com.tordavia.android.v.b.fragments.AddSkillsFragment;
import com.tordavia.android.v.b.fragments.BasicFragment;
import com.tordavia.android.v.b.groups.AllGroupMemberActivity;
import com.tordavia.android.v.b.project.ProjectFragment;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Listens for clicks itself, so the remove, back and chat views all route through the single
 * onClick switch below.
 */
public class FriendProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView text_back,text_remove,text_add,text_college,text_course,text_name;
    private Typeface fontAwesomeFont;
    private SharedPreferences sharedPreferences;
    /**
     * Of these strings, str_id (the friend's id), access_key and api_token are set in
     * getSharedPrecesValue. The str_* profile fields are set in initial and reused by the dialog,
     * the chat intent and the remove request.
     */
    private String access_key,str_id,api_token,str_pic,str_name,str_lastname,str_clg_name,str_course,str_batch,budies_profile,home_back_screen_tab=null,all_student;
    //Volley
    private RequestQueue queue;
    /**
     * Tag for every AddRemoveFriendFragment placed in the frame, whether from the relation check
     * or the receiver.
     */
    public static final String Tag="1";
    /**
     * Shared by createViewUser and getRemoveFriendParameter and never cleared. After a view is
     * logged, a later remove request also carries the student_id key alongside friend_id.
     */
    private HashMap<String,String> map=new HashMap<String,String>();
    private FloatingActionButton floating_chat_Button;
    private ProgressDialog pDialog;
    private TordaviaDatabase connectDatabase;
    RelativeLayout relativeLayout_main;
    /**
     * Non-null only when the launching intent had a "student_tab" extra. onClick then forwards it
     * to ChatActivity.
     */
    private String from_student_tab=null;
    private AcceptRejectRequestReceiever acceptRejectRequestReceiever;
    /**
     * Broadcast action the receiver filters on. Senders must use this exact string for the
     * receiver to hear them.
     */
    public static String Accept_Reject_Receiver="CHAT_UPDATE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);
        // Created before initial() so the remove flow can delete the friend and chat rows.
        connectDatabase = new TordaviaDatabase(getApplicationContext());
        // Created before initial() because initial reaches createViewUser, which adds to this
        // queue.
        queue = Volley.newRequestQueue(getApplicationContext());
        initial();

    }



    /*
        get values from shared preference
   */
    public void getSharedPrecesValue() {
        // Registered here and unregistered in onDestroy. If this method never ran, the unregister
        // call would get a null receiver.
        acceptRejectRequestReceiever=new AcceptRejectRequestReceiever();
        registerReceiver(acceptRejectRequestReceiever,new IntentFilter(Accept_Reject_Receiver));
        // Loaded here because initial applies it to the back, remove and add views right after
        // calling this method.
        fontAwesomeFont= Typeface.createFromAsset( getAssets(), "fontawesome-webfont.ttf" );
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // Defaults to an empty string, not null, so the equalsIgnoreCase calls later in backPress
        // flow, the dialog and the receiver never run on a null str_id.
        str_id = sharedPreferences.getString("frnd_id", "");
        api_token = sharedPreferences.getString("token", null);
        access_key = sharedPreferences.getString("accesskey", null);
        System.out.println("str_id==="+str_id);
       // Copies the friend id into "skill_id" with a synchronous commit, so the value is stored
       // before the tabs are created later in initial.
       SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("skill_id", str_id);
        editor.commit();
        // createViewUser runs first inside the try. When the activity is started with no extras,
        // getExtras() returns null, the exception is swallowed and from_student_tab stays null.
        try {
            createViewUser();
             from_student_tab=getIntent().getExtras().getString("student_tab");
        } catch (Exception e) {
        }
    }
    /*
add fragments methods and setup view patger
 */
    private void setupViewPager(ViewPager viewPager) {
        // Tab order follows insertion order: index 0 Skills, 1 Projects, 2 Basics. TabLayout takes
        // its titles from these strings.
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new AddSkillsFragment(), "Skills");
        adapter.addFragment(new ProjectFragment(), "Projects");
        adapter.addFragment(new BasicFragment(), "Basics");
        viewPager.setAdapter(adapter);
    }
    public void initial(){
        relativeLayout_main= findViewById(R.id.relative_main);
        FontClass.overrideFonts(getApplicationContext(),relativeLayout_main);
        // Must run before the text views are styled and before the preference reads below, because
        // it sets fontAwesomeFont and sharedPreferences.
        getSharedPrecesValue();
        text_name = findViewById(R.id.txt_name);
        text_course = findViewById(R.id.txt_course);
        text_college = findViewById(R.id.txt_collge);
        text_back = findViewById(R.id.txt_back);
        text_add = findViewById(R.id.txt_add_friend);
        text_remove = findViewById(R.id.txt_remove_friend);
        floating_chat_Button = findViewById(R.id.fab_chat);

      /*
      get friend values from shared preference
       */
        str_name = sharedPreferences.getString("frnd_name", "");
        str_lastname = sharedPreferences.getString("last_name", "");
        // A missing last name still leaves a trailing space: first "X" with an empty last name
        // becomes "X ". The same combined string goes to the header, the remove dialog and
        // ChatActivity.
        str_name = str_name + " " + str_lastname;
        System.out.println("str_name==" + str_name + "str_lastname==" + str_lastname);
        str_batch = sharedPreferences.getString("frnd_branch", "");
        str_clg_name = sharedPreferences.getString("frnd_clg", "");
        str_course = sharedPreferences.getString("frnd_course", "");
        str_pic = sharedPreferences.getString("frnd_profile", "");

        /*
        set values
         */
        text_name.setText(str_name);
        // Course and branch are joined with a space. If both are empty, the view shows a single
        // space.
        text_course.setText(str_course + " " + str_batch);
        text_college.setText(str_clg_name);

        text_back.setTypeface(fontAwesomeFont);
        text_remove.setTypeface(fontAwesomeFont);
        text_add.setTypeface(fontAwesomeFont);

        /*
        get profile image
         */
        try {
            ImageView img_background = findViewById(R.id.img_profile);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Initialises the global ImageLoader with default settings each time the screen is
            // opened, before the first displayImage call.
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
            imageLoader.displayImage(str_pic, img_background, options);
            /*
           open the profile image in full screen
             */
            img_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picture URL is handed to ShowFullProfileImageActivity through the
                    // "full_img" preference rather than an intent extra.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("full_img", str_pic);
                    editor.commit();
                    Intent intent = new Intent(getApplicationContext(), ShowFullProfileImageActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            System.out.println("exception in drawable do in background--" + e);
        }

        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        setupViewPager(viewPager);
        if (viewPager != null) {
            setupViewPager(viewPager);
        }
        // Links the tabs to the pager's adapter titles. It needs setupViewPager to have set an
        // adapter first.
        tabLayout.setupWithViewPager(viewPager);

       text_back.setOnClickListener(this);
        text_remove.setOnClickListener(this);
        floating_chat_Button.setOnClickListener(this);
        // Runs last because it hides or shows the views and the pager found above.
        hideUnhideLayout();

    }
/*
show or hide views depending on the relation with this user
 */

    public void hideUnhideLayout() {
        // Stays null when there are no extras, and then none of the branches below runs and the
        // default layout is kept.
        String relation=null;
        try {
            relation = getIntent().getExtras().getString("relation");
        } catch (Exception e) {

        }
        System.out.println("relation==" + relation);
        if (relation != null && (!relation.equalsIgnoreCase(""))) {
            // Every non-empty relation is saved under "sharedRelation" before a fragment is
            // placed, so it can be read back from the shared preferences.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("sharedRelation", relation);
            editor.commit();
            // REQUEST_RECEIVED, NO_RELATION and any unrecognised value all hide tabs, pager, chat
            // button and both friend buttons, and show AddRemoveFriendFragment. Only
            // ALREADY_FRIENDS keeps the profile content and shows the remove button.
            if (relation.equalsIgnoreCase("REQUEST_RECEIVED")) {
                replaceFragment(R.id.frame, new AddRemoveFriendFragment(), Tag, "");
                text_add.setVisibility(View.GONE);
                text_remove.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                floating_chat_Button.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);

            } else if (relation.equalsIgnoreCase("NO_RELATION")) {
                text_add.setVisibility(View.GONE);
                text_remove.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                floating_chat_Button.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                replaceFragment(R.id.frame, new AddRemoveFriendFragment(), Tag, "");
                if(str_id.equalsIgnoreCase(str_id)){
                }

            } else if (relation.equalsIgnoreCase("ALREADY_FRIENDS")) {
                text_add.setVisibility(View.GONE);
                text_remove.setVisibility(View.VISIBLE);

            } else {
                text_add.setVisibility(View.GONE);
                text_remove.setVisibility(View.GONE);
                replaceFragment(R.id.frame, new AddRemoveFriendFragment(), Tag, "");
                floating_chat_Button.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
            }
        }
    }

    /*
    remove from friend list
     */
    public void RemoveFriendDailog(){
        // The confirmation text uses the full name built in initial. Only REMOVE starts the
        // request, and CANCEL just closes the dialog.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("Are you sure to  Remove "+str_name+" from friend list?");
        alertDialogBuilder.setPositiveButton("REMOVE",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface arg0,
                            int arg1) {
                        getRemoveFriendParameter(str_id,str_name);
                    }
                });

        alertDialogBuilder.setNegativeButton("CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    /*
    replace frament
     */
    public void replaceFragment(@IdRes int containerViewId, @NonNull Fragment fragment,
                                @NonNull String fragmentTag, @Nullable String backStackStateName) {
        // Replaces whatever is in the container and pushes the transaction on the back stack under
        // the given name. Any exception from commit, such as Android's IllegalStateException after
        // state is saved, is swallowed and the fragment simply is not shown.
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(containerViewId, fragment, fragmentTag)
                    .addToBackStack(backStackStateName)
                    .commit();
        }catch (Exception e){
        }
    }
    /*
    set remove friend paramters
     */
    void getRemoveFriendParameter(String id,String name){
        // Kept in the field so the response and error listeners can dismiss it. It must be
        // assigned before the request is queued.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("friend_id", id);
        // The request goes to BASE_URL + "/api_mobile/friends/remove", with name and id passed
        // through for the toast and the database cleanup.
        RemoveFriendFromServer(GlobalConstants.BASE_URL + "/api_mobile/friends/remove", map,name,id);

    }

    /*
    call remove friend api
     */
    public void RemoveFriendFromServer(String url, final HashMap<String, String> map, final String str_name, final String id) {
        // Sends the map as form parameters via getParams. The response body is not inspected, so
        // any successful response counts as a completed removal.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
               pDialog.dismiss();
                // Local cleanup mirrors the server change. The friend row is always deleted, but
                // the chat row only when CheckRecentChatExists reports one.
                connectDatabase.deleteFriend(id);
                    if (connectDatabase.CheckRecentChatExists(id)) {
                        connectDatabase.deleteCHATWith(id);
                    }
                // Navigates away first. The toast uses FriendProfileActivity.this, which is still
                // valid because finishing does not destroy the activity at once.
                backPress();
                Toast.makeText(FriendProfileActivity.this,"Now You are not friend with "+str_name+" !",Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    pDialog.dismiss();
                    // When Volley gets no HTTP response, as on a timeout or with no network,
                    // networkResponse is null. This line then throws, and the catch falls back to
                    // CommonUtils.showToast.
                    Log.e("Friend error response", new String(error.networkResponse.data));
                    // The server error body is expected to be JSON with an "errormsg" field. A
                    // missing field or non-JSON body also lands in the fallback toast.
                    JSONObject jsnobject = new JSONObject(new String(error.networkResponse.data));
                    String errormsg = jsnobject.getString("errormsg");
                    Toast.makeText(FriendProfileActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
        // The timeout is 300000 ms, so each attempt may wait up to 300 seconds, with Volley's
        // default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /*
                onclik event
            */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_remove_friend:
                RemoveFriendDailog();
                break;
            case R.id.txt_back:
                backPress();
                break;
            case R.id.fab_chat:
                Intent intent1 = new Intent(this, ChatActivity.class);
                // The chat screen receives the friend's id, name and picture, plus "student_tab"
                // only when this screen was opened with it. This activity then finishes, so back
                // from chat does not return here.
                if(from_student_tab!=null){
                    intent1.putExtra("student_tab","1");
                }
                intent1.putExtra("recent_type", "1");
                intent1.putExtra("friend_id", str_id);
                intent1.putExtra("recent_name", str_name);
                intent1.putExtra("recent_url", str_pic);
                startActivity(intent1);
                finish();
                break;

        }
    }

    /**
     * Logs that the viewer opened this profile. It runs during setup, using the access key, token
     * and friend id just read from preferences.
     */
    public void createViewUser() {
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("student_id", str_id);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/profile/view/create", map);
    }

    /**
     * The reply is only logged, and no screen state depends on it. Errors are logged when a
     * network response exists and otherwise ignored.
     */
    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("createViewUser res", response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    Log.e("Skill error response", new String(error.networkResponse.data));
                } catch (Exception e) {
                }
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Chooses the next screen from "shared_previous_screen". AllBuddies and BuddiesFragment both
     * open MainScreenActivity with main_screen=friend_profile. Any other value, including the
     * empty default, starts nothing and finishes nothing.
     */
    public void backPress(){
        String string_back_screen =sharedPreferences.getString("shared_previous_screen", "");
        System.out.println("string_back_screen==="+string_back_screen);
              if(string_back_screen.equalsIgnoreCase("AllBuddies")){
                  Intent intent = new Intent(getApplicationContext(),MainScreenActivity.class);
                  intent.putExtra("main_screen","friend_profile");
                  startActivity(intent);
                  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                  finish();
              }
            else if(string_back_screen.equalsIgnoreCase("AllStudent")){
                  Intent intent1 = new Intent(getApplicationContext(),AllStudentActivity.class);
                  startActivity(intent1);
                  finish();
                  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
              }
            else if(string_back_screen.equalsIgnoreCase("PendingRequest")){
                  Intent intent1 = new Intent(getApplicationContext(),PendingRequestsActivity.class);
                  startActivity(intent1);
                  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                  finish();
              }
            else if(string_back_screen.equalsIgnoreCase("AllGroup")){
                  Intent intent1 = new Intent(getApplicationContext(),AllGroupMemberActivity.class);
                  startActivity(intent1);
                  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                  finish();
              }
            else if(string_back_screen.equalsIgnoreCase("BuddiesFragment")){
                  Intent intent = new Intent(getApplicationContext(),MainScreenActivity.class);
                  intent.putExtra("main_screen","friend_profile");
                  startActivity(intent);
                  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                  finish();
              }
    }
    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in getSharedPrecesValue.
        super.onDestroy();
        unregisterReceiver(acceptRejectRequestReceiever);
    }
    @Override
    public void onBackPressed() {
        // super runs first, popping a fragment back-stack entry if there is one, or else finishing
        // the activity. backPress then runs in either case and may start the stored previous
        // screen.
        super.onBackPressed();
        backPress();
    }
    /*
	  handle friend request and request accepted broadcasts for this profile
	 */
    public class AcceptRejectRequestReceiever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type=intent.getStringExtra("type");
            String request_id=intent.getStringExtra("request_id");
            String profile_id=intent.getStringExtra("profile_id");
            System.out.println("profile_i==="+str_id+"==="+profile_id);
            try {
                // A broadcast without profile_id or type throws NullPointerException here or
                // below, and the empty catch drops it.
                if(profile_id.equalsIgnoreCase(str_id)){
                if(type.equalsIgnoreCase("FRIEND_REQUEST")){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // An incoming request stores its id under "shared_request_id" and re-places
                    // AddRemoveFriendFragment with the REQUEST_RECEIVED relation.
                    editor.putString("sharedRelation", "REQUEST_RECEIVED");
                    editor.putString("shared_request_id", request_id);
                    editor.commit();
                    replaceFragment(R.id.frame, new AddRemoveFriendFragment(), Tag, "");

                }
                else if(type.equalsIgnoreCase("REQUEST_ACCEPTED")){
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("sharedRelation", "ALREADY_FRIENDS");
                    // On acceptance, "skill_id" is overwritten with the broadcast's request_id,
                    // replacing the friend id written in getSharedPrecesValue.
                    editor.putString("skill_id", request_id);
                    editor.commit();
                    replaceFragment(R.id.frame, new AddRemoveFriendFragment(), Tag, "");
                    // Only the remove button and chat button are made visible. Tabs and pager
                    // hidden by hideUnhideLayout stay hidden until the screen is reopened.
                    text_remove.setVisibility(View.VISIBLE);
                    floating_chat_Button.setVisibility(View.VISIBLE);
                }
                }
            }catch (Exception e){}
        }
    }
}
