/*
 * Shows the server's list of top skills and opens the institute list for a tapped skill. onCreate
 * runs initializeViews, which sets up the toolbar, the click handler, the stored credentials and
 * the Volley queue. It then runs getTopSkillsList, which posts the access key and token. The reply
 * must be a top-level JSON array whose entries hold skill_name and count. These entries fill
 * ALTopSkills, which backs the adapter and the click handler. Up and Back both start
 * MainScreenActivity with the extra "main_screen" set to "notification", then finish. The queue is
 * stopped in onDestroy.
 */
package com.tordavia.android.v.b.drawerActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.TopSkillsAdapter;
import com.tordavia.android.v.b.model.TopSkillsModel;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.skill.SkillInstituteList;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopSkillActivity extends AppCompatActivity{
	private Global global;
	private RequestQueue queue;
	private SharedPreferences sharedPreferences;
	private String access_key, api_token;
	private ProgressBarCircular loader_image;
	private ListView listView_topskills;
	private TextView noTopSkill;
	/**
	 * Only appended to, never cleared; it is filled once per onCreate by the single fetch.
	 */
	private List<TopSkillsModel> ALTopSkills = new ArrayList<TopSkillsModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_skill);
		global = (Global) getApplicationContext();
		initializeViews();
		// Must follow initializeViews, which sets the queue and the credentials that this call
		// reads.
		getTopSkillsList();
	}

	public void ShowToolbar() {

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		FontClass.overrideFonts(getApplicationContext(), toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	public void initializeViews() {

		ShowToolbar();
		noTopSkill = findViewById(R.id.textView1);
		listView_topskills = findViewById(R.id.list_topskills);
		// A tap opens the institutes for that skill; their Up and Back start this screen again.
		listView_topskills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), SkillInstituteList.class);
				intent.putExtra("skill", ALTopSkills.get(position).getSkillName());
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				finish();
			}
		});
		loader_image = findViewById(R.id.loader_image);
		sharedPreferences = getApplicationContext().getSharedPreferences(
				"Connect", Context.MODE_PRIVATE);
		// Missing keys come back null and are sent as null parameters.
		access_key = sharedPreferences.getString("accesskey", null);
		api_token = sharedPreferences.getString("token", null);
		queue = Volley.newRequestQueue(getApplicationContext());
	}

	public void getTopSkillsList(){
		// A new parameter map is built for each call, unlike the notification screen's shared
		// field.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		String url = GlobalConstants.BASE_URL + "/api_mobile/skills/top";
		GetResponseOfSkilList(url, map);
	}

	public void GetResponseOfSkilList(String url,
			final HashMap<String, String> map) {

		Log.d("logger - TopSkills", "Fetching Top Skills @ " + url);
		final StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d("logger - TopSkills", "TopSkills API Response: " + response.toString());
						// Parse errors are already caught inside the parser. This catch covers the
						// rest of the callback, and if it fires the loader stays visible.
						try{
							ParseTopSkillsReponse(response);
							loader_image.setVisibility(View.GONE);

						}catch (Exception e){

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// With no HTTP response, networkResponse is null. The exception lands
							// in the catch, which shows the generic toast instead of the server's
							// message.
							String errormsg = new JSONObject(new String(
									error.networkResponse.data))
									.getString("errormsg");
							Toast.makeText(TopSkillActivity.this, errormsg,
									Toast.LENGTH_SHORT).show();
							Log.e("response confirm error", new String(
									error.networkResponse.data));
							global.setResponse(new String(
									error.networkResponse.data));
						} catch (Exception e) {
							CommonUtils
									.showToast(getApplicationContext());
						}

						// On any error the loader is hidden and the empty-state text is shown.
						loader_image.setVisibility(View.GONE);
						noTopSkill.setVisibility(View.VISIBLE);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}

		};

		queue.add(stringRequest);
		// 2000 * 150 = 300000 ms per attempt with one retry; the default multiplier of 1 doubles
		// the timeout to 600000 ms for the retry.
		int socketTimeout = 2000 * 150; // 300 seconds
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		stringRequest.setRetryPolicy(policy);
	}

	public void ParseTopSkillsReponse(String response) {
		try {
			// The reply is parsed as a bare array, so a reply that is a JSON object throws and
			// ends up in the catch below.
			JSONArray topskillsArray = new JSONArray(response);
			for (int i = 0; i < topskillsArray.length(); i++) {
				JSONObject obj = topskillsArray.getJSONObject(i);
				// A count that is not numeric makes getInt throw, which ends the loop before the
				// adapter is set.
				ALTopSkills.add(new TopSkillsModel(obj.getString("skill_name"),
						obj.getInt("count")));
			}
			if (ALTopSkills.size() == 0)
				noTopSkill.setVisibility(View.VISIBLE);
			else
				noTopSkill.setVisibility(View.GONE);
			TopSkillsAdapter adapter = new TopSkillsAdapter(getApplicationContext(), R.layout.skill_remove_items, ALTopSkills);
			listView_topskills.setAdapter(adapter);

		} catch (Exception e) {
			// Any parse failure is swallowed here, so onResponse still hides the loader. Entries
			// added before the failure are not shown, since the adapter is never set; the empty
			// text is shown instead.
			Log.e("logger - TopSkillsAct", "Cannot Parse Top Skills Response!");
			noTopSkill.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		int id = item.getItemId();
		// Only the home arrow is handled here; any other item goes straight to the return below.
		switch (id) {
			case android.R.id.home:

				Intent intent = new Intent(getApplicationContext(),
						MainScreenActivity.class);
				intent.putExtra("main_screen", "notification");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
				finish();
				break;
			default:
				break;

		}

		// Even after the home case has navigated away, the result of onContextItemSelected is
		// still returned.
		return onContextItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Stops the queue's dispatcher threads so no further requests are processed after the
		// screen is destroyed.
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen first; the main screen is then started
		// with the same extra that Up uses.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(),
				MainScreenActivity.class);
		intent.putExtra("main_screen", "notification");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();

	}

}
