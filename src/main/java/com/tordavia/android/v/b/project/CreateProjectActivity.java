/*
 * Collects a project name, language and description from a form, checks them, and posts them with
 * the stored access key and token to the project-creation endpoint through a Volley queue.
 * onCreate builds the queue, and initial() reads credentials from the "Connect" preferences and
 * wires the submit button. Only when every check passes does the click call createProject().
 * createProject() shows a blocking progress dialog, fills the shared map and hands it to
 * readPost(), whose listeners dismiss that dialog. A "Successfully Added." status, the up arrow
 * and the back key each open MainScreenActivity and finish this screen.
 */
package com.tordavia.android.v.b.project;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateProjectActivity extends AppCompatActivity {
    /**
     * Snapshot of the three fields, taken on each submit click; createProject reads these copies
     * rather than the views.
     */
    String str_description, str_pro_name, str_language;
    EditText edt_description, edt_project_name, edt_language;
    Button btn_submit;
    /**
     * Created in createProject and dismissed by whichever readPost listener fires, so it must
     * exist before any response can arrive.
     */
    ProgressDialog progressDialog;
    RequestQueue queue;
    private SharedPreferences sharedPreferences;
    /**
     * Read once in initial() from the "Connect" preferences; access_key and api_token go into
     * every create request.
     */
    private String access_key, api_token, str_my_id, student_id;
    /**
     * Request body reused across submits; each put overwrites the same five keys, so a repeated
     * submit sends only the latest values.
     */
    private HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_project);
        // The queue is built before initial() so it exists by the time a submit click reaches
        // readPost.
        queue = Volley.newRequestQueue(getApplicationContext());
        initial();
        ShowToolbar();
    }


    /**
     * Installs the layout's toolbar as the action bar, applies FontClass fonts to it, enables the
     * up arrow (handled as android.R.id.home in onOptionsItemSelected) and hides the default
     * title.
     */
    public void ShowToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FontClass.overrideFonts(getApplicationContext(), toolbar);
        // getSupportActionBar() returns the toolbar only after setSupportActionBar has run, so
        // this must stay below the first setSupportActionBar call.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void initial() {
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        student_id = sharedPreferences.getString("skill_id", null);
        edt_language = findViewById(R.id.language);
        edt_description = findViewById(R.id.description);
        edt_project_name = findViewById(R.id.project_name);

        btn_submit = findViewById(R.id.submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so edits made since the last click are the ones checked and
                // sent.
                str_description = edt_description.getText().toString();
                str_pro_name = edt_project_name.getText().toString();
                str_language = edt_language.getText().toString();
                System.out.println("str_description==" + str_description);
                System.out.println("str_pro_name==" + str_pro_name);
                System.out.println("str_language==" + str_language);
                // Checks run in the order name, language, description, and only the first failing
                // one is shown; nothing is sent until all pass. Example: an empty name with a
                // 60-character description shows only "Please enter project name!". Lengths count
                // Java chars, so a 30-character name passes and 31 fails; a whitespace-only field
                // is not empty and passes.
                if (str_pro_name.equalsIgnoreCase("")) {
                    Toast.makeText(CreateProjectActivity.this, "Please enter project name!", Toast.LENGTH_SHORT).show();
                } else if (str_pro_name.length() > 30) {
                    Toast.makeText(CreateProjectActivity.this, "Project name must be 30 characters or less in length", Toast.LENGTH_SHORT).show();
                } else if (str_language.equalsIgnoreCase("")) {
                    Toast.makeText(CreateProjectActivity.this, "Please enter language name!", Toast.LENGTH_SHORT).show();
                } else if (str_language.length() > 30) {
                    Toast.makeText(CreateProjectActivity.this, "Language must be 30 characters or less in length", Toast.LENGTH_SHORT).show();
                } else if (str_description.equalsIgnoreCase("")) {
                    Toast.makeText(CreateProjectActivity.this, "Please enter description!", Toast.LENGTH_SHORT).show();
                } else if (str_description.length() > 50) {
                    Toast.makeText(CreateProjectActivity.this, "Description must be 50 characters or less in length", Toast.LENGTH_SHORT).show();
                } else {
                    createProject();
                }
            }
        });
    }

    public void createProject() {
        progressDialog = new ProgressDialog(CreateProjectActivity.this);
        progressDialog.setMessage("Loading...");
        // Not cancelable, so the form stays blocked until a listener in readPost dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();


        map.put("accesskey", access_key);
        // The preference stored as "token" is sent under the "apitoken" parameter name.
        map.put("apitoken", api_token);
        map.put("project", str_pro_name);
        map.put("description", str_description);
        map.put("language", str_language);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/projects/create", map);
    }

    /**
     * POSTs the map as form parameters through the getParams override. On success it expects a
     * JSON object with a "status" field; only a case-insensitive match of "Successfully Added."
     * navigates away, while any other status or an unparseable body is swallowed, leaving the user
     * on the form with the dialog closed.
     */
    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("Create Project res", response.toString());
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getString("status").equalsIgnoreCase("Successfully Added.")) {
                        Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
                        intent.putExtra("main_screen", "search_skill");
                        // Same extra as the up and back paths, plus project_screen "1", which only
                        // a successful create sends.
                        intent.putExtra("project_screen", "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                        finish();
                    }
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    // If the error carries no network response, dereferencing it throws and the
                    // catch shows the generic CommonUtils toast instead; a server error body is
                    // only logged.
                    String res = new String(error.networkResponse.data);
                    Log.e("Skill error response", res);
                } catch (Exception e) {
                    CommonUtils.showToast(CreateProjectActivity.this);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                return map;
            }


        };

        queue.add(stringRequest);
        // 300000 ms (five minutes) initial timeout per attempt, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in ShowToolbar.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
                intent.putExtra("main_screen", "search_skill");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up arrow: after the default handling it opens MainScreenActivity
        // with the same extra and slide animation and finishes.
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
        intent.putExtra("main_screen", "search_skill");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }


}
