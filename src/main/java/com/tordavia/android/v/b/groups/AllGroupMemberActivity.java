/*
 * Shows the members of the group whose id, name and image URL are read from the "Connect"
 * preferences, and lets the user leave that group. onCreate builds a Volley queue, initial wires
 * the views and loads credentials, and getGrouMemberParameter then posts the access key, token and
 * group id to group/info. The reply is parsed into GroupMap rows that GroupMemberAdapter shows in
 * the list. The exit icon opens a confirmation dialog whose YES button posts the same three values
 * to group/leave. Both requests share the map field and the pDialog field, and back navigation
 * reopens ChatActivity for this group.
 */
package com.tordavia.android.v.b.groups;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.tordavia.android.v.b.activity.ShowFullProfileImageActivity;
import com.tordavia.android.v.b.adapter.GroupMemberAdapter;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllGroupMemberActivity extends AppCompatActivity {
    private TordaviaDatabase connectDatabase;
    private ProgressDialog pDialog;
    private ListView list_group_member;
    /**
     * Filled in initial and getSharedPrecesValue; the group values default to empty strings and
     * the credentials to null.
     */
    private String str_my_id,api_token,access_key,grp_id,grp_name,grp_image;
    private SharedPreferences sharedPreferences;
    private ImageView img_profile,imgBack;
    private TextView txt_grp_name,txt_remove_friend;
    private Toolbar toolbar;
    private Typeface fontAwesomeFont;
    private RequestQueue queue;
    /**
     * Rows are appended by ParseAllGroupMemberData and the list is never cleared here, so each
     * parse adds to what is already there.
     */
    private List<GroupMap> arrayList_members = new ArrayList<>();
    private GroupMemberAdapter groupMemberAdapter;
    /**
     * Request parameters shared by both server calls; each call puts the same three keys, so a
     * later put overwrites the earlier values.
     */
    private HashMap<String, String>  map = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_group_member);
        // The queue must exist and initial must have loaded grp_id and the credentials before the
        // member request is built below.
        this.connectDatabase = new TordaviaDatabase(getApplicationContext());
        queue = Volley.newRequestQueue(getApplicationContext());
        initial();
        getGrouMemberParameter();
    }
    public  void initial() {
        sharedPreferences = getSharedPreferences(
                "Connect", Context.MODE_PRIVATE);
        grp_id = sharedPreferences.getString("group_id_chat", "");
        grp_name = sharedPreferences.getString("group_name", "");
        grp_image = sharedPreferences.getString("group_url", "");
        list_group_member = findViewById(R.id.list_member);
        img_profile = findViewById(R.id.img_profile);
        txt_grp_name = findViewById(R.id.name_grp);
        toolbar = findViewById(R.id.toolbar);
        txt_grp_name.setText(grp_name);
        // Reloads the same preferences and reads the token, access key and user id, each null when
        // absent.
        getSharedPrecesValue();
        txt_remove_friend = findViewById(R.id.txt_remove_friend);

        // Image loading is wrapped so that any exception is only printed and the rest of the
        // screen setup still runs.
        try {
            ImageView img_background = findViewById(R.id.img_background);
            ImageLoader imageLoader2 = ImageLoader.getInstance();
            imageLoader2.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            // Caches the group image in memory and on disk so repeat visits need not fetch it
            // again.
            DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .build();
            imageLoader2.displayImage(grp_image, img_background, options2);

            ImageLoader imageLoader1 = ImageLoader.getInstance();
            imageLoader1.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            DisplayImageOptions options1 = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .build();
            // The same group image URL also fills the round profile view.
            imageLoader1.displayImage(grp_image, img_profile, options1);

        } catch (Exception e) {
            System.out.println("exception in drawable do in background--" + e);
        }

        // The icon font is needed so the glyph text in txt_remove_friend renders as an icon.
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        txt_remove_friend.setTypeface(fontAwesomeFont);
        txt_remove_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ExitGroupDailog();
            }
        });
        // Tapping the toolbar opens the full-image screen and stores the group image URL under
        // "full_img".
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(getApplicationContext(),ShowFullProfileImageActivity.class);
                startActivity(a);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("full_img",grp_image);
                editor.commit();
            }
        });
    }
    public  void getSharedPrecesValue(){
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        api_token = sharedPreferences.getString("token",null);
        access_key = sharedPreferences.getString("accesskey",null);
        str_my_id = sharedPreferences.getString("user",null);
    }
    /**
     * Only YES sends the leave request; NO closes the dialog with no action.
     */
    public void ExitGroupDailog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);
            alertDialogBuilder.setMessage("EXIT GROUP ?");
            alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface arg0,int arg1){
                    getExitConverParam();
                }

            });
            alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface arg0,int arg1){
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

    }
     /**
      * Opens a new progress dialog in the shared field, then posts the credentials and group id to
      * group/leave.
      */
     void getExitConverParam(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        map.put("accesskey",access_key);
        map.put("apitoken", api_token);
        map.put("group_id", grp_id);
        exitConversationFromServer(GlobalConstants.BASE_URL + "/api_mobile/group/leave", map);
    }
    /**
     * Volley sends the map as form parameters through getParams; a success reply only dismisses
     * the progress dialog and is not otherwise read.
     */
    public void exitConversationFromServer(String url,final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            pDialog.dismiss();
                            // If there is no network response, or the body is not JSON with an
                            // "errormsg" key, the exception falls to the catch and the generic
                            // CommonUtils toast is shown instead.
                            Log.e("Friend error response", new String(error.networkResponse.data));
                            JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                            String errormsg = jsonObject.getString("errormsg");
                            Toast.makeText(AllGroupMemberActivity.this, errormsg, Toast.LENGTH_SHORT).show();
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
        // 300000 ms gives each attempt a five-minute timeout, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Shows a progress dialog and requests the member list for grp_id.
     */
    public void getGrouMemberParameter(){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        map.put("accesskey",access_key);
        map.put("apitoken", api_token);
        map.put("group_id", grp_id);
        // grp_id is never null here because initial defaults it to an empty string.
        Log.d("group_id==", grp_id.toString());
        GetGroupMemberReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/group/info", map);
    }
    public void GetGroupMemberReponseFromServer(String url,final HashMap<String, String> map) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("member_res==",response.toString());
                        // The list is parsed and bound before the progress dialog is dismissed.
                        ParseAllGroupMemberData(response);
                        pDialog.dismiss();

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed first, so it closes even when reading the error body
                // throws.
                pDialog.dismiss();
                try {
                    Log.e("student error response", new String(error.networkResponse.data));
                    JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
                    String errormsg = jsonObject.getString("errormsg");
                    Toast.makeText(AllGroupMemberActivity.this, errormsg, Toast.LENGTH_SHORT).show();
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
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
    /**
     * Expects an object whose "group_members" value is a JSON array; getString returns its text,
     * which is parsed again. Each entry needs profile_id, first_name, last_name, profilepicture,
     * batch, course, college and relation; relation is itself an object holding status and id. Any
     * missing key throws JSONException, which is only printed, and then the adapter is not set.
     */
    public void ParseAllGroupMemberData(String response){
        try {
            JSONObject object = new JSONObject(response);
            String str_result = object.getString("group_members");
            JSONArray jsonArray = new JSONArray(str_result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String frind_id = obj.getString("profile_id");
                String frind_istName = obj.getString("first_name");
                String frind_lastName = obj.getString("last_name");
                String profile_picture = obj.getString("profilepicture");
                String batch = obj.getString("batch");
                String course = obj.getString("course");
                String college = obj.getString("college");
                String relation = obj.getString("relation");
                // relation arrives as a nested object; its string form is parsed again to read the
                // friendship status and relation id.
                JSONObject jsonObject = new JSONObject(relation);
                String status = jsonObject.getString("status");
                String relation_id = jsonObject.getString("id");
                // The group id is parsed to an int and the two names are joined with a space, so
                // "Ann" and "Lee" become "Ann Lee"; the fifth argument is always an empty string.
                arrayList_members.add(new GroupMap(Integer.parseInt(grp_id),frind_id,frind_istName+" "+frind_lastName,profile_picture,"",status,college,batch,course,relation_id));

            }
            System.out.println("arrayList_members="+arrayList_members.size());
            // The adapter is built once after the loop, over the whole accumulated list.
            groupMemberAdapter = new GroupMemberAdapter(AllGroupMemberActivity.this,arrayList_members);
            list_group_member.setAdapter(groupMemberAdapter);

        } catch ( JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reopens the chat for this group; recent_type "2" is the value sent for a group chat, and
        // the slide animation plays before this screen finishes.
        Intent a = new Intent(getApplicationContext(), ChatActivity.class);
        a.putExtra("friend_id",grp_id);
        a.putExtra("recent_name",grp_name);
        a.putExtra("recent_url",grp_image);
        a.putExtra("recent_type","2");
        startActivity(a);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
