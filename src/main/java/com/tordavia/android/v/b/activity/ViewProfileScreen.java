/*
 * Lists the people who viewed the logged-in user's profile. onCreate calls initial, which finds
 * the views and then reads the "Connect" preferences. Reading the preferences immediately starts a
 * POST to the profile-view endpoint, carrying the access key and API token. The Volley response is
 * parsed into Student rows for a StudentListAdapter, and a count heading is set. Both the back key
 * and the toolbar home button go to MainScreenActivity with "main_screen" set to "search_skill".
 */
package com.tordavia.android.v.b.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.StudentListAdapter;
import com.tordavia.android.v.b.model.Student;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewProfileScreen extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    private String access_key, api_token,str_clg,str_course,str_batch;
    ListView  listview_profile;
    /**
     * The form parameters are put into this map and returned unchanged by the request's getParams.
     */
    private HashMap<String, String> map = new HashMap<>();
    private StudentListAdapter studentListAdapter;
    ProgressDialog progressDialog;
    TextView textView_count,text_no_views;

    /**
     * Parsed rows are appended here, and the adapter is built over this same list.
     */
    ArrayList<Student> arra_student = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile_screen);
        initial();
    }

    public void initial() {
        textView_count = findViewById(R.id.text_view_count);
        listview_profile = findViewById(R.id.list);
        text_no_views = findViewById(R.id.text_no);

        // The request starts here, before the toolbar is set up. The response arrives later on the
        // main thread, after the views are already bound.
        getSharedPrecesValue();
        ShowToolbar();
    }

    public void ShowToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // After backPress, the item is still passed on to onContextItemSelected, and its
                // result is returned.
                backPress();
                break;

            default:
                break;
        }
        return onContextItemSelected(item);
    }

    public void getSharedPrecesValue() {
        sharedPreferences = getApplicationContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_clg = sharedPreferences.getString("college", null);
        str_course = sharedPreferences.getString("scourse", null);
        str_batch = sharedPreferences.getString("sbatch", null);
        getViewProfileList();
    }

    public void getViewProfileList(){
        // The dialog stays up until either the response listener or the error listener dismisses
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        GetViewProfileReponseFromServer(GlobalConstants.BASE_URL+"/api_mobile/profile/view", map);
    }

    public void GetViewProfileReponseFromServer(String url, final HashMap<String, String> map) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("view_profile list res", response.toString());
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                parseProfileData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // networkResponse can be null, for example on a timeout. The resulting
                    // exception falls into the catch, which shows the generic CommonUtils toast.
                    Log.e("student error response", new String(error.networkResponse.data));
                    // A server error body is expected to be JSON with an "errormsg" field, and
                    // that message is shown to the user.
                    String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
                    Toast.makeText(ViewProfileScreen.this, errormsg, Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    CommonUtils.showToast(getApplicationContext());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };

        Global.getInstance().addToRequestQueue(stringRequest, "CustomTags:LIST_REQUESTS");
        // The timeout is 5 minutes, that is 300000 ms, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.MINUTES.toMillis(5), DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public void parseProfileData(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // "status" holds a nested object. getString returns its JSON text, which is parsed
            // again into object1.
            String str_result = object.getString("status");
            JSONObject object1 = new JSONObject(str_result);
            int  count = object1.getInt("count");
            // With a count of 0, the heading keeps whatever text the layout gives it.
            if(count > 0){
                textView_count.setText(""+count+" People view your profile!");
            }
           // "friends" is read as text and re-parsed as an array. Each element must contain every
           // field read below, or a JSONException ends the loop.
           String  result =  object1.getString("friends");
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String frind_id = obj.getString("id");
                String frind_istName = obj.getString("first_name");
                String frind_lastName = obj.getString("last_name");
                String profile_picture = obj.getString("profilepicture");
                String roll_number = obj.getString("roll_number");
                int batch = obj.getInt("batch");
                String course = obj.getString("course");
                String college = obj.getString("college");
                String relation = obj.getString("relation");
                String request_id = obj.getString("request_id");
                // The constructor's argument order differs from the order in which the fields are
                // read, so keep this call in step with Student.
                arra_student.add(new Student(frind_id, profile_picture, batch, course, frind_lastName, frind_istName, college, relation, request_id,roll_number));
            }
            // An empty "friends" array shows the text_no view instead of a list.
            if(arra_student.size()==0){
                text_no_views.setVisibility(View.VISIBLE);
            }else {
                text_no_views.setVisibility(View.GONE);
            }
            studentListAdapter = new StudentListAdapter(getApplicationContext(), arra_student);

            listview_profile.setAdapter(studentListAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. backPress then still opens MainScreenActivity.
        super.onBackPressed();
        backPress();
    }

    public void backPress() {
        Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
        // The "search_skill" extra is what MainScreenActivity receives when returning from this
        // screen.
        intent.putExtra("main_screen", "search_skill");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
