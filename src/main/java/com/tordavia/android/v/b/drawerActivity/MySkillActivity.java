/*
 * Shows the signed-in user's own skills with their endorsement counts. On creation it empties the
 * local skills table and then, if online, posts the access key and token to the skills list
 * endpoint. Each returned skill is written back to the local table and added to the list as a
 * numbered SkillEndorsements row. The floating button appears only after a successful reply and
 * opens SearchSkillsActivity to add skills. A "Credentials Invalid" error wipes the local database
 * and preferences and returns to MainActivity.
 */
package com.tordavia.android.v.b.drawerActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.adapter.MySkillAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySkillActivity extends AppCompatActivity {

	private FloatingActionButton fab;
	private ListView list_skill;
	/**
	 * Backing list for MySkillAdapter; ParseMySkillList appends one row for each returned skill.
	 */
	private List<SkillEndorsements> skill_endo = new ArrayList<SkillEndorsements>();
	private SkillEndorsements skillEndorsements;
	private RequestQueue queue;
	private ProgressBarCircular pbc;
	private MySkillAdapter mySkillAdapter;
	int skill_remove_value = 0;
	private TextView noSkill;
	private List<String> aarr_skill = new ArrayList<String>();
	String access_key;
	String api_token,str_my_id;
    private String friend_id;
	private SharedPreferences sharedPreferences;
	private TextView textView_no_friend;
	private int barstatus = 1;
	private TordaviaDatabase connectDatabase;
	/**
	 * Form fields for the skills request; getAllskill overwrites the same two keys on each call.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private List<String> list_add_skill = new ArrayList<String>();
	private ProgressDialog pDialog;
	private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;
	private float mPrevX;
	private float mPrevY;
	private String scroll_direction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_skill);
		queue = Volley.newRequestQueue(getApplicationContext());
		connectDatabase = new TordaviaDatabase(getApplicationContext());
		// The table is emptied before the fetch so that afterwards it holds only the skills from
		// this reply.
		DeleteSkills();
		// pbc must be found before getAllskill, which shows it at once.
		pbc = findViewById(R.id.img_progress);
		initializeView();

		// When offline, the label's own text is replaced with the message, no request is sent and
		// the floating button stays hidden.
		if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")) {
			noSkill.setVisibility(View.VISIBLE);
			noSkill.setText("Not connected to internet !");
		} else {
			getAllskill();
		}

		list_skill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

			}
		});

        Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);


	}

	public void initializeView() {
		sharedPreferences = getApplicationContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
		access_key = sharedPreferences.getString("accesskey", null);
		api_token = sharedPreferences.getString("token", null);
		//Get user from local storage data
		str_my_id = sharedPreferences.getString("user", null);
        // Storing own user id in shared preferences for adding skill
        SharedPreferences.Editor edite = sharedPreferences.edit();
        // If no "user" value exists, null is stored, which SharedPreferences treats as removing
        // "skill_id".
        edite.putString("skill_id", str_my_id);
        edite.commit();

		fab = findViewById(R.id.fab);
		// The button is hidden until a skills reply arrives, so adding is offered only after the
		// list has loaded.
		fab.setVisibility(View.GONE);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent push = new Intent(getApplicationContext(),SearchSkillsActivity.class);
                // Both extras are set to "1" for SearchSkillsActivity, and this screen is finished
                // when it opens.
                push.putExtra("skill_fr", "1");
                push.putExtra("my_skill_activity", "1");
				startActivity(push);
				finish();
			}
		});
		noSkill = findViewById(R.id.textView1);
		list_skill = findViewById(R.id.list_skill);
	}


	public void getAllskill() {
		pbc.setVisibility(View.VISIBLE);
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		readPost(GlobalConstants.BASE_URL+"/api_mobile/skills/list", map);
	}

	/**
	 * Sends a POST with map as the form body on this activity's own queue, without a tag, so
	 * earlier requests are not cancelled.
	 */
	public void readPost(String url, final HashMap<String, String> map) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("Skill list res", response.toString());
				fab.setVisibility(View.VISIBLE);
				// parsing json data and put values in the adapter

				ParseMySkillList(response);
                pbc.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// With no HTTP response, networkResponse is null and the exception goes to the
					// catch, which shows the CommonUtils toast. Server messages other than
					// "Credentials Invalid" are only logged.
					Log.e("Skill error response",new String(error.networkResponse.data)); // the error response

					JSONObject jsonObject = new JSONObject(new String(error.networkResponse.data));
					String str_error_msg = jsonObject.getString("errormsg");

					if (str_error_msg.equalsIgnoreCase("Credentials Invalid")) {

						//delete database if token is invalid
						deleteDatabase("TordaviaDB");
						SharedPreferences settings = getSharedPreferences("Connect", Context.MODE_PRIVATE);
						settings.edit().clear().commit();
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
                    }

				} catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
				}

				// This runs on every error path, so the spinner hides and the "no skills" label
				// shows even after a credentials reset.
				pbc.setVisibility(View.GONE);
				noSkill.setVisibility(View.VISIBLE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		queue.add(stringRequest);
		// Timeout is 5 * 60 * 1000 = 300000 ms per attempt, with Volley's default retry count and
		// backoff.
		RetryPolicy policy = new DefaultRetryPolicy(5 * 60 * 1000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);
	}

	// parsing json data and put values in the adapter
	public void ParseMySkillList(String response) {

		try {
			// Expects a JSON array of objects with "id", "name", "endorsements" and "can_endorse",
			// all read as strings. count gives a 1-based position, so the third skill gets "3".
			JSONArray jsonArray = new JSONArray(response);
			int count = 0;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("id");
				String skill = jsonObject.getString("name");
				String endorsements = jsonObject.getString("endorsements");
				String can_endorse = jsonObject.getString("can_endorse");
				count = count + 1;
				
				// Each skill name is written to the local table, which DeleteSkills emptied in
				// onCreate.
				connectDatabase.insertSkill(new Skill(skill));

				skill_endo.add(new SkillEndorsements(String.valueOf(count),skill, endorsements, can_endorse, id));
			}

			// Rereads the local table so list_add_skill matches what was just inserted.
			list_add_skill = connectDatabase.getSearchSkill();

			if (skill_endo.size() == 0) {
				noSkill.setVisibility(View.VISIBLE);
			} else
				noSkill.setVisibility(View.GONE);

			mySkillAdapter = new MySkillAdapter(getApplicationContext(),R.layout.skill_remove_items, skill_endo);
			list_skill.setAdapter(mySkillAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the local skills table and deletes its contents only when it is non-empty, then
	 * rereads it so list_add_skill ends up empty.
	 */
	public void DeleteSkills() {
		list_add_skill = connectDatabase.getSearchSkill();
		if (list_add_skill.size() != 0) {
			connectDatabase.deleteSkills();
			list_add_skill = connectDatabase.getSearchSkill();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch  (id) {
			// The home case does nothing of its own; every item falls through to
			// onContextItemSelected.
			case android.R.id.home:
			break;
		}
		return onContextItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
