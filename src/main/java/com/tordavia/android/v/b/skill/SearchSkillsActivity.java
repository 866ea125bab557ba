/*
 * Lets the user search skills by typing. Each edit clears the shown results and posts the text
 * with the stored access key and token to the autocomplete endpoint, after canceling any search
 * still pending under the shared tag. The reply's skills array then fills the list. Tapping a
 * result saves it to the local database. If the skill_fr extra is "1", every stored skill is
 * posted to the update endpoint, the returned count goes to preferences and the screen exits. If
 * skill_fr is absent, the selection screen opens. checkBackPressScreen picks the exit screen from
 * the login extra.
 */
package com.tordavia.android.v.b.skill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSkillsActivity extends AppCompatActivity {
	/**
	 * skill_fragment and login_activity hold the skill_fr and login extras; each stays null when
	 * its extra is absent, which selects the fallback branches in the item click handler and
	 * checkBackPressScreen.
	 */
	private String skill_fragment, login_activity, api_token, access_key, value;
	private EditText edit_search;
	private ListView listView;
	private TextView txt_noContact;
	private String str_search_text;
	/**
	 * Holds the current search results; the adapter is built on this same list, so clearing it and
	 * notifying the adapter empties the visible rows.
	 */
	private List<String> arr_skillList = new ArrayList<String>();
	private TordaviaDatabase connectDatabase;
	private RelativeLayout relativeLayoutMain;
	private RequestQueue queue;
	private Intent get_intent;
	private TextView mTitle;
	private ProgressBarCircular loader_image;
	private SharedPreferences sharedpreferences;
	/**
	 * Filled from the local database just before an update request; its order sets the skills[i]
	 * indexes that are sent.
	 */
	private List<String> list_add_skill = new ArrayList<String>();
	private SearchSkillAdapter searchSkillAdapter;
	private Global global;
	private String skill;
	/**
	 * Tag put on every search request, so a still-pending search can be canceled before a new one
	 * is queued.
	 */
	public static final String SKILL_LIST_REQUESTS = "CustomTags:SKILLLIST_REQUESTS";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_skills);
		global = (Global) getApplicationContext();
		get_intent = getIntent();
		try {
			skill_fragment = get_intent.getStringExtra("skill_fr");
			login_activity = get_intent.getStringExtra("login");
		} catch (Exception e) {
			System.out.println("excption in intent value----" + e);
		}
		// initial() runs before creatingObjectOFClass(); this works because the database and the
		// local queue are only used from the click handler and the update request, both of which
		// come later.
		initial();
		creatingObjectOFClass();
	}

	public void creatingObjectOFClass() {
		queue = Volley.newRequestQueue(this);
		connectDatabase = new TordaviaDatabase(getApplicationContext());
		relativeLayoutMain = findViewById(R.id.rel_main);
		FontClass.overrideFonts(getApplicationContext(), relativeLayoutMain);

	}

	/**
	 * Reads the credentials from the private Connect preferences; a missing key yields null, which
	 * then goes into the request maps unchanged.
	 */
	public void getValuesFromShared() {
		sharedpreferences = getSharedPreferences("Connect",
				getApplicationContext().MODE_PRIVATE);
		access_key = sharedpreferences.getString("accesskey", null);
		api_token = sharedpreferences.getString("token", null);
	}

	// this function to get id from xml
	public void initial() {
		ShowToolbar();
		getValuesFromShared();
		txt_noContact = findViewById(R.id.textView1);
		edit_search = findViewById(R.id.search_edt);
		listView = findViewById(R.id.list);
		loader_image = findViewById(R.id.loader_image);
		loader_image.setVisibility(View.GONE);
		// search dynamically
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// The label ends up hidden while the new search runs; ParseSkillList or the error
				// handler decides whether to show it again.
				txt_noContact.setVisibility(View.VISIBLE);
				str_search_text = s.toString();
				// Clears the old results at once so stale rows don't stay on screen while the
				// request is pending; the size check means the adapter, which is created only by
				// the first reply, is touched only when there are rows.
				if (arr_skillList.size() != 0) {
					arr_skillList.clear();
					searchSkillAdapter.notifyDataSetChanged();
				}
				txt_noContact.setVisibility(View.GONE);
				// Every change, including deleting the text down to empty, sends a request with
				// the current text as the term.
				getSkillList();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// list view click stores the chosen skill
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// position indexes the same arr_skillList the adapter was built on.
				skill = arr_skillList.get(position);
				// The tapped skill is saved locally before any branch, so it stays stored even
				// when the update below is skipped for lack of connectivity.
				connectDatabase
						.insertSkill(new Skill(skill));
				// With skill_fr equal to "1", all stored skills are sent, not just the new one;
				// with any other skill_fr value the tap only saves locally, and with no skill_fr
				// the selection screen opens instead.
				if (skill_fragment != null) {
					if (skill_fragment.equalsIgnoreCase("1")) {
						list_add_skill = connectDatabase.getSearchSkill();
						if (NetworkUtil.getConnectivityStatusString(
								getApplicationContext()).equals("unavailable")) {
							Toast.makeText(getApplicationContext(),
									"Not connected to internet !",
									Toast.LENGTH_LONG).show();
						} else {
							sendUpdateSkillResponse();
						}
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							SelectedSkillsActivity.class);
					intent.putExtra("", arr_skillList.get(position));
					startActivity(intent);
					finish();
				}
			}
		});

	}

	/**
	 * The default title is turned off so the custom toolbar_title view shows the screen name.
	 */
	public void ShowToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		FontClass.overrideFonts(getApplicationContext(), toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle.setText("Search Skills");
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The toolbar's up arrow goes to the same destination as the back key.
		case android.R.id.home:
			checkBackPressScreen();
			break;
		}
		return super.onContextItemSelected(item);
	}

	// get response from server using search parameter
	public void getSkillList() {
		// Shown here and hidden again by either response handler.
		loader_image.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		// Typing "ja", for example, posts accesskey, apitoken and term=ja.
		map.put("term", str_search_text);
		AutoCompleteSkillResponseFromSearver(GlobalConstants.BASE_URL
				+ "/api_mobile/autocomplete/skill", map);
	}

	// get the response for search value
	public void AutoCompleteSkillResponseFromSearver(String url,
			final HashMap<String, String> map) {

		RequestQueue requestQueue = Global.getInstance().getRequestQueue();
		if (requestQueue != null) {
			// Cancels any earlier search still queued or in flight, so Volley won't deliver its
			// reply and an older result can't overwrite a newer one.
			requestQueue.cancelAll(SKILL_LIST_REQUESTS);
		}
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.d("Search list res", response.toString());
						ParseSkillList(response);
						loader_image.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Shows the server's errormsg from the JSON error body; a missing
						// response, a body that isn't JSON or a missing key lands in the catch,
						// which shows CommonUtils' generic toast instead.
						try {
							Log.e("Search error response",
									new String(error.networkResponse.data));

							JSONObject jsonObject = new JSONObject(new String(
									error.networkResponse.data));
							String errormsg = jsonObject.getString("errormsg");

							Toast.makeText(SearchSkillsActivity.this,
									errormsg, Toast.LENGTH_SHORT).show();

							Log.e("response confirm error", new String(
									error.networkResponse.data));
							// The raw error body is also kept on the application object through
							// setResponse.
							global.setResponse(new String(
									error.networkResponse.data));

						} catch (Exception e) {
							CommonUtils
									.showToast(SearchSkillsActivity.this
											.getApplicationContext());
						}
						loader_image.setVisibility(View.GONE);
						txt_noContact.setVisibility(View.VISIBLE);

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}

		};
		// Uses the app-wide queue from Global, the same one cancelAll targets above, rather than
		// this activity's own queue.
		Global.getInstance().addToRequestQueue(stringRequest,
				SKILL_LIST_REQUESTS);
		// Five-minute (300000 ms) timeout with one retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	// parse the skill list
	public void ParseSkillList(String response) {
		System.out.println("response===" + response);
		try {
			// Clearing first means each reply replaces the result list rather than adding to it.
			if (arr_skillList.size() != 0) {
				arr_skillList.clear();
			}
			JSONObject jobject = new JSONObject(response);
			// The skills value is read as text and parsed again as an array, so
			// {"skills":["Java","JavaScript"],"message":""} gives two rows. Both keys are
			// required; if either is missing, the exception is logged and no new adapter is set.
			String skill = jobject.getString("skills");
			String msg = jobject.getString("message");
			JSONArray jsonArray = new JSONArray(skill);
			for (int i = 0; i < jsonArray.length(); i++) {
				value = jsonArray.getString(i);
				arr_skillList.add(value);
			}

			if (arr_skillList.size() == 0) {
				txt_noContact.setVisibility(View.VISIBLE);
			} else {
				txt_noContact.setVisibility(View.GONE);
			}

			// Compared case-insensitively against this exact server text.
			if (msg.equalsIgnoreCase("This Skill Already Add.")) {
				Toast.makeText(SearchSkillsActivity.this,
						"This skill is already added", Toast.LENGTH_SHORT)
						.show();
			}

			// A new adapter is set on each reply, which also redraws the list; the item click
			// handler reads positions from this same list.
			searchSkillAdapter = new SearchSkillAdapter(SearchSkillsActivity.this,
					arr_skillList);
			listView.setAdapter(searchSkillAdapter);

		} catch (Exception e) {
			System.out.println("exception in search--" + e);
		}
	}

	// send the stored skills to the server
	public void sendUpdateSkillResponse() {

		loader_image.setVisibility(View.VISIBLE);
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		// Each stored skill becomes an indexed form field: stored ["Java","SQL"] gives
		// skills[0]=Java and skills[1]=SQL next to the credentials.
		for (int i = 0; i < list_add_skill.size(); i++) {
			map.put("skills[" + i + "]", list_add_skill.get(i));
		}

		UpdateSkillToServerReponse(GlobalConstants.BASE_URL
				+ "/api_mobile/skills/update", map);
	}

	public void UpdateSkillToServerReponse(String url,
			final HashMap<String, String> map) {

		Log.d("logger - Search", "Read from: " + url);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("update list res", response.toString());
						loader_image.setVisibility(View.GONE);

						try {
							JSONObject jobject = new JSONObject(response);
							// The count is saved as myskill_Count in the same Connect preferences
							// the credentials come from; sharedpreferences was already set by
							// getValuesFromShared during initial().
							String str_count = jobject.getString("count");
							SharedPreferences.Editor editor = sharedpreferences.edit();
							editor.putString("myskill_Count", str_count);
							editor.commit();

						} catch (Exception e) {
							System.out
									.println("exception in search list response---"
											+ e);
						}

						// Navigation happens whether or not the count parsed, so any successful
						// reply leaves this screen.
						checkBackPressScreen();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// timeouts and connection errors carry no response
						if (error.networkResponse != null
								&& error.networkResponse.data != null) {
							Log.e("update error response",
									new String(error.networkResponse.data));
						}
						loader_image.setVisibility(View.GONE);
						// The loader is hidden and the generic toast shown whether or not a body
						// was logged.
						CommonUtils.showToast(getApplicationContext());

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}

		};
		// Unlike searches, updates go through this activity's own queue without a tag, so a new
		// search never cancels them.
		queue.add(stringRequest);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Picks the exit screen from the login extra: "1" goes to MainActivity, null goes to
	 * MainScreenActivity with main_screen=search_skill, and any other value starts nothing here.
	 */
	public void checkBackPressScreen() {

		if (login_activity != null) {
			if (login_activity.equalsIgnoreCase("1")) {
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);

				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_left);
				finish();
			}
		} else {
			Intent intent = new Intent(getApplicationContext(),
					MainScreenActivity.class);
			intent.putExtra("main_screen", "search_skill");

			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();

		}

	}

	public void onBackPressed() {
		// The default back handling runs first and finishes this screen; checkBackPressScreen then
		// still starts the chosen destination.
		super.onBackPressed();
		checkBackPressScreen();

	}
}
