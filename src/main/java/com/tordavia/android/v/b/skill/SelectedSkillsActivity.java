/*
 * Shows the skills stored in the local database and requires at least five before Done posts all
 * of them, with the stored credentials, to the update endpoint. On success the returned count is
 * saved to preferences and MainScreenActivity opens. The floating button and the back key both
 * return to the search screen with login set to "1". Without skill_fr, a skill tapped there is
 * saved and this screen opens again with the longer list.
 */
package com.tordavia.android.v.b.skill;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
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
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectedSkillsActivity extends AppCompatActivity {
	private ListView list_selected;
	private SearchSkillAdapter searchSkillAdapter;
	private List<Skill> arr_skill = new ArrayList<Skill>();
	
	/**
	 * Skills loaded from the local database; Done checks its size and sends its contents.
	 */
	private List<String> aarr_skill = new ArrayList<String>();

	private TordaviaDatabase connect_db;
	private SharedPreferences sharedpreferences;
	private String access_key, api_token;
	private RequestQueue queue;
	private TextView txt_done;
	private ProgressDialog pDialog;
	
	/**
	 * Kept across Done presses; skills[i] keys are overwritten by index, and the list loads only
	 * once per screen, so a repeat press sends the same fields again.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();

	private RelativeLayout relativeLayoutMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_skills);
		getSkillsFromDb();
	}
	
	//function to get skill from database
	public void getSkillsFromDb()
	{
		// Both setup calls must come before the query and the adapter: the database is created in
		// CreatingObjectOfClass and list_selected is found in initial.
		CreatingObjectOfClass();
		initial();
		aarr_skill=connect_db.getSearchSkill();
		// The adapter gets the application context, so its rows use that context for inflation and
		// fonts.
		searchSkillAdapter = new SearchSkillAdapter(
				getApplicationContext(), aarr_skill);
		list_selected.setAdapter(searchSkillAdapter);
	}
	
	public void CreatingObjectOfClass()
	{
		connect_db = new TordaviaDatabase(
				getApplicationContext());
		queue = Volley.newRequestQueue(getApplicationContext());
		relativeLayoutMain = findViewById(R.id.rel_main);
		FontClass.overrideFonts(getApplicationContext(), relativeLayoutMain);
		
	}
	public void initial() {
		sharedpreferences = getSharedPreferences("Connect",
				getApplicationContext().MODE_PRIVATE);
		access_key = sharedpreferences.getString("accesskey", null);
		api_token = sharedpreferences.getString("token", null);
		list_selected = findViewById(R.id.search_list);
		txt_done = findViewById(R.id.done);
		txt_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Fewer than five stored skills, for example four, shows the toast and sends
				// nothing.
				if (aarr_skill.size() < 5) {
					Toast.makeText(SelectedSkillsActivity.this,
							"Please select atleast 5 skills", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (NetworkUtil.getConnectivityStatusString(
							getApplicationContext()).equals("unavailable")) {
						Toast.makeText(getApplicationContext(),
								"Not connected to internet !",
								Toast.LENGTH_LONG).show();
					} else {
						sendSearchResponseParameter();
					}
				}
			}
		});

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SelectedSkillsActivity.this,
						SearchSkillsActivity.class);

				// With login "1", back on the search screen goes to MainActivity, and the missing
				// skill_fr extra makes a tapped result reopen this screen.
				intent.putExtra("login", "1");
				startActivity(intent);
				finish();

			}
		});
	}

	public void sendSearchResponseParameter() {
		// Dismissed by whichever response handler runs.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.show();

		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		for (int i = 0; i < aarr_skill.size(); i++) {
			map.put("skills[" + i + "]", aarr_skill.get(i));
		}

		GetReponseFromServer(GlobalConstants.BASE_URL
				+ "/api_mobile/skills/update", map);
	}

	public void GetReponseFromServer(String url,
			final HashMap<String, String> map) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Dismissed before parsing, so the dialog closes even when the body lacks
						// count.
						pDialog.dismiss();
						Log.d("Search list res", response.toString());
						try {
							JSONObject jobject = new JSONObject(response);
							String str_count = jobject.getString("count");
							SharedPreferences.Editor editor = sharedpreferences.edit();
							editor.putString("myskill_Count", str_count);
							editor.commit();

						} catch (Exception e) {
							System.out
									.println("exception in search list response---"
											+ e);
						}
						// Opens MainScreenActivity whether or not the count was stored.
						Intent intent = new Intent(getApplicationContext(),
								MainScreenActivity.class);

						startActivity(intent);

						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_right);
						finish();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// When the error has a response body, the dialog closes and the error is
						// only logged, leaving the user here to try again. With no response,
						// building the log text throws and the catch shows the generic toast. In
						// both cases the dialog is dismissed first.
						try {
							pDialog.dismiss();
							Log.e("skill error response",
									new String(error.networkResponse.data));
						} catch (Exception e) {
							CommonUtils
									.showToast(SelectedSkillsActivity.this
											.getApplicationContext());

						}

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		queue.add(stringRequest);
		// Five-minute (300000 ms) timeout with one retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	public void onBackPressed() {
		// Back opens the search screen with login "1" instead of returning to the screen below.
		super.onBackPressed();
		Intent intent = new Intent(this, SearchSkillsActivity.class);
		intent.putExtra("login", "1");
		startActivity(intent);
		finish();
	}
}
