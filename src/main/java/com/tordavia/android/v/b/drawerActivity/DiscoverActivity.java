/*
 * Lets the user find a college by typing, sending the current text on each change as a POST form
 * to the college autocomplete endpoint and showing the returned JSON array as DiscoverCollege
 * rows. The access key and token come from the "Connect" preferences, which init reads before any
 * request can be made. Tapping a row stores its name under "college" in those preferences and
 * opens SearchCourseBranchActivity. An "Authentication Failed" error wipes the local database and
 * preferences and returns to MainActivity.
 */
package com.tordavia.android.v.b.drawerActivity;

import android.content.Context;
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
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.SearchCourseBranchActivity;
import com.tordavia.android.v.b.adapter.NewDiscoverAdapter;
import com.tordavia.android.v.b.model.DiscoverCollege;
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

public class DiscoverActivity extends AppCompatActivity {
	private RequestQueue queue;
	private ProgressBarCircular progressBarCircular;
	private EditText edt_search;
	/**
	 * ParseAutoCompleCollege passes this same list object to discoverAdapter, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private List<DiscoverCollege> arr_discover = new ArrayList<DiscoverCollege>();
	private ListView listView;
	private NewDiscoverAdapter discoverAdapter;
	private TextView txt_noContact;
	/**
	 * str_search_text holds the latest typed text; access_key and api_token are set once by
	 * getSharedPrecesValue and sent with every search.
	 */
	private String str_search_text,access_key,api_token ;
	private SharedPreferences sharedPreferences ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		queue = Volley.newRequestQueue(getApplicationContext());
		init();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView parent, final View view,
									final int position, long id) {

                // commit writes synchronously, so the chosen name is stored before the next
                // activity starts; position indexes arr_discover, which is the adapter's own list.
                SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("college", arr_discover.get(position).getName());
                editor.commit();

                Intent push = new Intent(getApplicationContext(),SearchCourseBranchActivity.class);
                startActivity(push);
				// finish takes this screen off the back stack, so leaving
				// SearchCourseBranchActivity does not come back here.
				finish();
			}
		});
	}

    /**
     * The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home; the title
     * is hidden so only the layout's own toolbar content shows.
     */
    public void ShowToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

	public void getSharedPrecesValue(){
		// Both values are null when the user has never logged in, and they
		// are then sent as-is in the request.
		sharedPreferences = getApplicationContext().getSharedPreferences("Connect",Context.MODE_PRIVATE);
		access_key = sharedPreferences.getString("accesskey",null);
		api_token  = sharedPreferences.getString("token",null);
	}

	// methods to initialize xml views
	public void init() {
		// Preferences are loaded first so sharedPreferences and the credentials exist before the
		// list click handler or any search can use them.
		getSharedPrecesValue();
        ShowToolbar();

		progressBarCircular = findViewById(R.id.img_progress);
		edt_search = findViewById(R.id.edttext_search);
		txt_noContact = findViewById(R.id.textView1);
		listView = findViewById(R.id.discover_list);
		// The spinner stays hidden until the first search sends a request.
		progressBarCircular.setVisibility(View.GONE);

		edt_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The "no results" label is hidden while typing and shown again only by a parse or
				// error outcome.
				txt_noContact.setVisibility(View.GONE);
				str_search_text = s.toString();

				// Results from the previous term are dropped on every keystroke, before any
				// request is sent, so an offline edit leaves the list empty. The list is only
				// non-empty once ParseAutoCompleCollege has set discoverAdapter.
				if (arr_discover.size() != 0) {
					arr_discover.clear();
					discoverAdapter.notifyDataSetChanged();
				}

				// Connectivity is judged by comparing NetworkUtil's status text with
				// "unavailable"; offline edits only show a toast and send nothing.
				if (NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable")) {
					Toast.makeText(getApplicationContext(), "Not connected to internet !", Toast.LENGTH_LONG).show();
				} else {
					// search the typed text among colleges on the web server
					getCollegeList(str_search_text);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * Builds the POST form fields; when the user has never logged in, the key and token entries
	 * hold null.
	 */
	public void getCollegeList(String search_text) {
		HashMap<String, String> map = new HashMap<String, String>();
		progressBarCircular.setVisibility(View.VISIBLE);
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
        map.put("term", search_text);
		GetAutoCompeleteResponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/autocomplete/college", map);
	}

	public void GetAutoCompeleteResponseFromServer(String url,
												   final HashMap<String, String> map) {
		// Every autocomplete request carries the DICOVER_LIST_REQUESTS tag, so cancelling that tag
		// drops the older in-flight searches before the new one is queued. Volley does not deliver
		// cancelled requests, so a slow reply for an older term cannot overwrite the list. If the
		// shared queue is null, no cancelling happens.
		RequestQueue queue = Global.getInstance().getRequestQueue();
		if (queue != null)
			queue.cancelAll(DICOVER_LIST_REQUESTS);

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("Discover list res", response.toString());
				// parsing json data and put the values in the adapter
				ParseAutoCompleCollege(response);
				progressBarCircular.setVisibility(View.GONE);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// A failed search also empties the list so no stale results stay on screen.
					if (arr_discover.size() != 0) {
						arr_discover.clear();
						discoverAdapter.notifyDataSetChanged();
					}
					// With no HTTP response, such as a timeout, networkResponse is null. The
					// exception this throws, or a body without a JSON "errormsg", falls to the
					// catch, which shows the CommonUtils toast instead of the server message.
					Log.e("pending error response",
							new String(error.networkResponse.data)); // the error
					// response
					JSONObject jsonObject = new JSONObject(new String(
							error.networkResponse.data));
					String str_error_msg = jsonObject.getString("errormsg");

					Toast.makeText(DiscoverActivity.this, str_error_msg,
							Toast.LENGTH_SHORT).show();
					//delete database if token is invalid
					if (str_error_msg.equalsIgnoreCase("Authentication Failed")){
						deleteDatabase("TordaviaDB");
						SharedPreferences settings = getSharedPreferences("Connect",Context.MODE_PRIVATE);
						settings.edit().clear().commit();
						Intent intent = new Intent(getApplicationContext(), MainActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());

				}
				// This runs after either branch, including the catch, so every failed search ends
				// with the spinner hidden and the "no results" label visible.
				progressBarCircular.setVisibility(View.GONE);
				txt_noContact.setVisibility(View.VISIBLE);
			}
		}) {

			@Override
			protected Map<String, String> getParams() {

				// Volley encodes this map as the form body of the POST.
				return map;
			}
		};

		// The timeout is 5 * 60 * 1000 = 300000 ms, five minutes per attempt, with Volley's
		// default retry count and backoff. Set before queueing, as a dispatcher thread may take
		// the request at once.
		RetryPolicy policy = new DefaultRetryPolicy(5 * 60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

		stringRequest.setRetryPolicy(policy);
		Global.getInstance().addToRequestQueue(stringRequest, DICOVER_LIST_REQUESTS);
	}

	/**
	 * This one tag is used both to queue autocomplete requests and to cancel them.
	 */
	public static final String DICOVER_LIST_REQUESTS = "DISCOVER_LIST_REQUESTS";

	// parsing json data and put the values in the adapter
	public void ParseAutoCompleCollege(String response) {
		try {
			if (arr_discover.size() != 0)
				arr_discover.clear();
			JSONArray jsonArray = new JSONArray(response);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String college = jsonObject.getString("college");
				String location = jsonObject.getString("location");
				arr_discover.add(new DiscoverCollege(college, location));
			}
			// An empty array, such as "[]", leaves the list empty and shows the "no results"
			// label.
			if (arr_discover.size() == 0) {
				txt_noContact.setVisibility(View.VISIBLE);
			} else
				txt_noContact.setVisibility(View.GONE);
			// A new adapter is built over the same list for each response and attached to the
			// ListView.
			if (getApplicationContext() != null) {
				discoverAdapter = new NewDiscoverAdapter(getApplicationContext(),arr_discover);
				listView.setAdapter(discoverAdapter);
			}
		} catch (Exception e) {
			System.out.println("exception--" + e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// The toolbar up arrow leaves for MainScreenActivity with "main_screen" set to
			// "friend_profile" and a slide animation, the same as the back button.
			case android.R.id.home:
	            Intent push2 = new Intent(getApplicationContext(),MainScreenActivity.class);
                push2.putExtra("main_screen", "friend_profile");
                startActivity(push2);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                finish();
	            break;
	    }
	    return onContextItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity by default; MainScreenActivity is then
		// started explicitly with the same extra and animation as the home button.
		super.onBackPressed();
        Intent push2 = new Intent(getApplicationContext(),MainScreenActivity.class);
        push2.putExtra("main_screen", "friend_profile");
        startActivity(push2);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }
}
