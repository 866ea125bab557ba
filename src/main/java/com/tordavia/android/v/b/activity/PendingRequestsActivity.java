/*
 * Lists the friend requests other students have sent the current user and opens a requester's
 * profile on tap. onCreate cancels system notification 2, runs init to read credentials and find
 * views, then posts to the request list endpoint unless offline. ParsePendingRequestList turns the
 * response into PendingRequestModel entries, saves their count in preferences and binds them to
 * the ListView. A tap copies that requester's fields into the "Connect" preferences and passes a
 * few extras to FriendProfileActivity. An "Authentication Failed" error deletes the local database
 * and preferences and opens MainActivity.
 */
package com.tordavia.android.v.b.activity;

import android.app.NotificationManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.PendingRequestAdapter;
import com.tordavia.android.v.b.model.PendingRequestModel;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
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

public class PendingRequestsActivity extends AppCompatActivity{
	private RequestQueue queue;		// Volley queue for all requests of this screen
	private HashMap<String, String> map = new HashMap<>();	// 	Use this hash-map to store all the POST param to the API

	private String access_key;
	private String api_token;
	private SharedPreferences sharedPreferences;
	private ListView listView_pending_request;
	/**
	 * Shows either the offline message set in onCreate or the layout's own text when the list
	 * comes back empty.
	 */
	private TextView txt_nostude;
	private ProgressBarCircular progressBar;
	private RelativeLayout image_back;
	/**
	 * Filled only by ParsePendingRequestList and handed to the adapter, so ListView positions
	 * index this list directly in the click handler.
	 */
	private List<PendingRequestModel> arr_pending_request = new ArrayList<PendingRequestModel>();
	private PendingRequestAdapter pendingRequestAdapter;
	private TextView mTitle;
	private RelativeLayout relative_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_requests);
		System.out.println("new_request");
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the system notification posted with id 2.
		notificationManager.cancel(2);
		//here we instantiate volley queue varibale
		queue = Volley.newRequestQueue(this); 

		// here we set typeface
		relative_layout = findViewById(R.id.pending_rel_layout);
		FontClass.overrideFonts(this, relative_layout);
		// Must run before the connectivity check, which uses txt_nostude and progressBar that init
		// assigns, as does the request that needs its credentials.
		init();
		if(NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable"))
		{
			txt_nostude.setVisibility(View.VISIBLE);
			txt_nostude.setText("Not connected to internet !");
			progressBar.setVisibility(View.GONE);
		}
		else{
			GetParameterForPendingRequest();
			
		}
		// Copies the tapped requester's details into the shared "Connect" preferences, then opens
		// their profile and finishes this screen.
		listView_pending_request.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Wrapped in String.valueOf, so whatever getBatch returns is stored as text, and a
				// null is stored as "null".
				editor.putString("frnd_branch", String.valueOf(arr_pending_request.get(position).getBatch()));
				editor.putString("frnd_profile", arr_pending_request.get(position).getProfile_photo());
				editor.putString("frnd_course", arr_pending_request.get(position).getCourse());
				editor.putString("frnd_name", arr_pending_request.get(position).getIst_name());
				editor.putString("frnd_clg", arr_pending_request.get(position).getCollege());
				editor.putString("frnd_id", arr_pending_request.get(position).getStudent_id());
				editor.putString("shared_request_id", arr_pending_request.get(position).getId());
				editor.putString("shared_previous_screen","PendingRequest");
				editor.putString("last_name", arr_pending_request.get(position).getLast_name());
				editor.putString("frnd_roll_no", arr_pending_request.get(position).getRoll_no());
				
				// commit writes before the profile screen is started, so its values are in place
				// when that screen reads them.
				editor.commit();
				Intent intent = new Intent(
						getApplicationContext(),
						FriendProfileActivity.class);
				// Besides the preferences, the profile screen gets these extras: the requester's
				// student id and "REQUEST_RECEIVED" as the relation.
				intent.putExtra("buddies_profile", "3");
				intent.putExtra("profile_intent", arr_pending_request.get(position).getStudent_id());
				intent.putExtra("relation","REQUEST_RECEIVED");
				intent.putExtra("student_tab", "1");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				finish();
			}
		});
		

	}

	/**
	 * Attaches the toolbar, applies the app font, enables Up, hides the default title and writes
	 * "Pending Requests" into the toolbar's own title view.
	 */
	public void ShowToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		FontClass.overrideFonts(getApplicationContext(), toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mTitle = toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		mTitle.setText("Pending Requests");

	}


	/**
	 * Reads credentials from the "Connect" preferences and finds the list, the empty-text view and
	 * the loader, which starts visible.
	 */
	public void init() {
		ShowToolbar();
		
		sharedPreferences = getApplicationContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
		access_key = sharedPreferences.getString("accesskey", null);
		api_token = sharedPreferences.getString("token", null);
		listView_pending_request = findViewById(R.id.list);
		txt_nostude = findViewById(R.id.textView1);
		progressBar = findViewById(R.id.img_progress);
		progressBar.setVisibility(View.VISIBLE);
		
		
	}
	
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  
	  int id = item.getItemId();
	  
	  switch (id) {
	   
	  case android.R.id.home:
		  // Up returns to MainScreenActivity with "main_screen" set to "friend_profile".
		  Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
			intent.putExtra("main_screen", "friend_profile");
			startActivity(intent);
		  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		  finish();
		  break;
	   
	  default:
	   break;
	  }
	  return onContextItemSelected(item);
	 }

	/**
	 * Adds only the two credentials to the map before posting to the list endpoint.
	 */
	public void GetParameterForPendingRequest() {

		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		
		GetPendingListReponseFromServer(GlobalConstants.BASE_URL+"/api_mobile/request/list",map);

	}
	
	public void GetPendingListReponseFromServer(String url,final HashMap<String, String> map) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("pendig list res", response.toString());
				// The loader is hidden before parsing, so it is gone even when parsing fails.
				progressBar.setVisibility(View.GONE);
				ParsePendingRequestList(response);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				try {
					Log.e("pending error response", new String(error.networkResponse.data));
					
					JSONObject json;
					json = new JSONObject(new String(error.networkResponse.data));
					// Only this message, ignoring case, triggers logout; any other server message
					// just hides the loader, with no toast.
					if (json.getString("errormsg").equalsIgnoreCase("Authentication Failed")) {
						// session is no longer valid: wipe local data and go back to login
						deleteDatabase("TordaviaDB");
						// Clearing "Connect" also removes the accesskey and token this screen
						// sent.
						SharedPreferences settings = getSharedPreferences("Connect", Context.MODE_PRIVATE);
						settings.edit().clear().commit();
						Intent intent = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				}catch(Exception e){
					CommonUtils.showToast(getApplicationContext());
				}
				progressBar.setVisibility(View.GONE);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		queue.add(stringRequest);
		
		// 5 minute timeout, one retry
		stringRequest.setRetryPolicy(new DefaultRetryPolicy( 1000*60*5, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
	
	/**
	 * Parses the "requests" array into models, records the count and shows either the list or the
	 * empty text.
	 */
	public void ParsePendingRequestList(String response){
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			// The value is read as text and parsed again as an array; a missing key throws
			// JSONException.
			String str_request = jsonObject.getString("requests");
			JSONArray jsonArray = new JSONArray(str_request);
			// Any entry lacking one of these keys throws JSONException; the catch only prints it,
			// so the count, empty-text and adapter steps below are skipped.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String id = obj.getString("id");
				String requester_studentid = obj.getString("requester_studentid");
				String istName = obj.getString("requester_firstname");
				String lastName = obj.getString("requester_lastname");
				String profile_picture = obj.getString("requester_profilepicture");
				String requester_course = obj.getString("requester_course");
				String requester_batch = obj.getString("requester_batch");
				String requester_college = obj.getString("requester_college");
				String requester_rollnumber = obj.getString("requester_rollnumber");

			
				// Entries are appended, so the list grows with each call; here it is called once
				// per screen.
				arr_pending_request.add(new PendingRequestModel(id, requester_studentid,profile_picture, lastName, istName,requester_batch,requester_course,requester_college,requester_rollnumber));
			}
			progressBar.setVisibility(View.GONE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// Stored as text: three requests give "3", an empty array gives "0".
			editor.putString("pending_Request", String.valueOf(arr_pending_request.size()));
			editor.commit();
			// An empty array still reaches the adapter below, binding an empty list with the empty
			// text shown.
			if (arr_pending_request.size() == 0) {
				txt_nostude.setVisibility(View.VISIBLE);

			}else {
				txt_nostude.setVisibility(View.GONE);
			}
			pendingRequestAdapter = new PendingRequestAdapter(getApplicationContext(), arr_pending_request);
			listView_pending_request.setAdapter(pendingRequestAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the screen is destroyed.
		queue.stop();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; MainScreenActivity is then started
		// explicitly, as for Up.
		super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
		intent.putExtra("main_screen", "friend_profile");
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}
}
