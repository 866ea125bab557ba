/*
 * Lists the training institutes for one skill, named in the "skill" extra, by fetching them from
 * the server. onCreate reads the extras, then init builds the toolbar, which also loads the access
 * key, token and friend ID from the "Connect" preferences, and finds the views. If the network is
 * available, getSKilInstituteList posts those values, and the response handler parses the
 * "institutes" array into the list adapter. The up arrow and the back button both finish this
 * screen after starting another one: up always opens TopSkillActivity, while back returns to a
 * friend's profile when the "skill_fr" extra is "1".
 */
package com.tordavia.android.v.b.skill;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.InstitutesAdapter;
import com.tordavia.android.v.b.drawerActivity.TopSkillActivity;
import com.tordavia.android.v.b.drawerActivity.UserProfileDetailTabActivity;
import com.tordavia.android.v.b.model.InstitutesModel;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillInstituteList extends AppCompatActivity {
    /**
     * Volley queue owned by this activity and created in onCreate; the institute request is added
     * to it.
     */
    private RequestQueue queue;
    private String str_friend_id, str_skill, access_key, api_token, skill_fragment;
    private String value;
    private Intent getintent;
    private ImageView img_back;
    private ListView list_institute;
    private SharedPreferences sharedPreferences;
    private TextView textView_no_friend, txt_institute;
    /**
     * InstitutesAdapter is built over this same list object in ParseResponseInstitueData, so the
     * adapter and this field share one list.
     */
    private List<InstitutesModel> listarrinstitute = new ArrayList<InstitutesModel>();
    private InstitutesAdapter institutesAdapter;
    private TextView mTitle;
    private ProgressBarCircular progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_institute_list);
        queue = Volley.newRequestQueue(this);
        getintent = getIntent();
        // The "skill" extra must be present. init upper-cases it for the title and it is posted as
        // the "skill" parameter, so a missing extra throws inside init, which runs outside the try
        // below.
        str_skill = getintent.getStringExtra("skill");
        // Only read in onBackPressed, where it chooses which screen back returns to.
        skill_fragment = getintent.getStringExtra("skill_fr");
        // Runs before the network check so that the progress bar, the empty-state text and the
        // stored credentials are ready before the request is built.
        init();
        try
        {
            //If network not available
            if(NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")) {

                textView_no_friend.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                textView_no_friend.setText("Not connected to internet !");
            }
            else{
                getSKilInstituteList();
            }
        }
        catch (Exception e)
        {
            // Exceptions from the connectivity check or from building the request are only logged,
            // and the views stay as they were left.
            Log.d("logger - SkillInstitute", "Exception while fetching Institutes list. "+ e.toString());
        }
    }

    /**
     * Called from init. It must run before init's setText call because it is what assigns mTitle,
     * and it ends by loading the stored credentials.
     */
    public void ShowToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(),toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle=toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden; the custom toolbar_title view shows the skill name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        GetSharedPReferncesValue();
    }

    /**
     * Reads from the "Connect" file using keys that match CommonUtils.sharedPrefaccesskey,
     * sharedPreftoken and shared_friend_id; a key that was never saved leaves its field null.
     */
    public void GetSharedPReferncesValue() {
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_friend_id=sharedPreferences.getString("frnd_id",null);
    }

    public void init(){

        ShowToolbar();
        textView_no_friend = findViewById(R.id.textView1);
        // Example: a "skill" extra of "java" shows "JAVA" in the toolbar.
        mTitle.setText(str_skill.toUpperCase());
        progressBar=findViewById(R.id.img_progress);
        list_institute=findViewById(R.id.list);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up always goes to TopSkillActivity, whereas back may go to a profile instead.
                Intent intent = new Intent(getApplicationContext(), TopSkillActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;

        }
        return onContextItemSelected(item);
    }

    /**
     * Shows the progress bar, then posts the stored access key and token with the screen's skill to
     * the institute list path under BASE_URL.
     */
    public void getSKilInstituteList(){
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("accesskey",access_key);
        params.put("apitoken",api_token);
        params.put("skill",str_skill);
        String Instiate_url = GlobalConstants.BASE_URL + "/api_mobile/institute/list";
        GetInstituteListReponseFromServer(Instiate_url, params);
    }

    /**
     * Sends parms as the POST form body through getParams. On success the spinner is hidden and
     * the raw body goes to ParseResponseInstitueData; on failure the spinner is hidden and the
     * empty-state view is shown.
     */
    public void GetInstituteListReponseFromServer(String URL,
                                                  final HashMap<String, String> parms) {
        Log.d("logger - SkillInstitute", "Fetching from: "+URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                //    Dismissing the progress dialog
                progressBar.setVisibility(View.GONE);
                Log.d("logger - SkillInstitute", "Institute fetch response: "+response.toString());
                ParseResponseInstitueData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // networkResponse is null when no HTTP reply arrived, for example after a timeout.
                // The line then throws and the catch logs that instead, and the empty-state view
                // below is shown in either case.
                try{
                    //Dismissing the progress dialog
                    progressBar.setVisibility(View.GONE);
                    Log.e("logger - SkillInstitute", new String(error.networkResponse.data));
                }

                catch (Exception h)
                {
                    Log.e("logger - SkillInstitute", "Error while parsing error. "+ h.toString() );
                }
                //      Showing error message if something goes wrong
                textView_no_friend.setVisibility(View.VISIBLE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return parms;
            }
        };

        queue.add(stringRequest);
        // The timeout is 300000 ms with one retry. Because DEFAULT_BACKOFF_MULT is 1, Volley grows
        // the timeout to 300000 + 300000 × 1 = 600000 ms for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Rows are appended to listarrinstitute without clearing it, so each call adds to earlier
     * results. A missing "institutes", "name", "phone" or "address" key aborts silently before the
     * adapter is set.
     */
    public void ParseResponseInstitueData(String response)
    {
        try {
            // "institutes" is read as a string and parsed again, so it must hold a JSON array or
            // its text; each element is likewise parsed again as an object.
            String str_institue = new JSONObject(response).getString("institutes");
            JSONArray jsonArray = new JSONArray(str_institue);
            for (int y = 0; y < jsonArray.length(); y++) {
                JSONObject instObj = new JSONObject(jsonArray.getString(y));
                // The middle model field is the phone number that the call icon dials.
                listarrinstitute.add(new InstitutesModel(instObj.getString("name"), instObj.getString("phone"), instObj.getString("address")));
            }

            // A new adapter is created and set on every successful parse.
            institutesAdapter = new InstitutesAdapter(SkillInstituteList.this, listarrinstitute);
            list_institute.setAdapter(institutesAdapter);
            // Example: on a first call, {"institutes":[]} adds no rows, so the empty-state view
            // shows; a single row hides it.
            if (listarrinstitute.size() == 0) {
                textView_no_friend.setVisibility(View.VISIBLE);
            } else {
                textView_no_friend.setVisibility(View.GONE);
            }
        } catch (Exception o) {
        }
    }

    @Override
    public void onBackPressed ()
    {
        // The default back handling runs first, and a new screen is then started in every branch
        // below.
        super.onBackPressed();

        if(skill_fragment!=null)
        {
            // The match ignores case and accepts only "1"; any other non-null value takes the else
            // branch to TopSkillActivity, the same as a null value.
            if(skill_fragment.equalsIgnoreCase("1"))
            {
                Intent in=new Intent(getApplicationContext(), UserProfileDetailTabActivity.class);
                in.putExtra("buddies_profile", "0");
                in.putExtra("profile_intent", str_friend_id);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();

            }else
            {
                Intent in=new Intent(getApplicationContext(), TopSkillActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();

            }
        }else
        {
            Intent in=new Intent(getApplicationContext(), TopSkillActivity.class);
            startActivity(in);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();

        }
    }
}
