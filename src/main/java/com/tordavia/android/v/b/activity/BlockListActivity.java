/*
 * Fetches the account's block list from the server and shows it in a list, or a "none" text when
 * it is empty. Loading is one chain of calls: onCreate sets the toolbar, ShowToolbar calls
 * initial, initial reads the credentials, and getSharedPrecesValue then calls getBlockList.
 * getBlockList shows a progress dialog and posts the access key and token. The Volley response
 * closes the dialog and goes to parseProfileData, which fills arr_block and sets the adapter.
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
import com.tordavia.android.v.b.adapter.BlockListAdapter;
import com.tordavia.android.v.b.model.Student;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListActivity extends AppCompatActivity {

	/**
	 * Only ever appended to; the screen loads its list once per creation.
	 */
	private List<Student> arr_block = new ArrayList<>();

	ProgressDialog progressDialog;
	TextView text_no;
	SharedPreferences sharedPreferences;

	String access_key, api_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_list);
		ShowToolbar();

	}

	public void ShowToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		FontClass.overrideFonts(getApplicationContext(), toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Loading starts from here, so setting up the toolbar also triggers the first request.
		initial();

	}

	/**
	 * get shared preference value
	 */
	public void getSharedPrecesValue() {
		sharedPreferences = getApplicationContext().getSharedPreferences(
				"Connect", Context.MODE_PRIVATE);
		access_key = sharedPreferences.getString("accesskey", null);
		api_token = sharedPreferences.getString("token", null);

		// The request starts before initial looks up text_no; the response only arrives later on
		// the main thread, after that lookup has been done.
		getBlockList();
	}

	/**
	 * initialize all local variable
	 */
	public void initial() {

		getSharedPrecesValue();
		text_no=findViewById(R.id.text_no);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {

		case android.R.id.home:
			Intent intent = new Intent(getApplicationContext(),
					ProfileSettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
			finish();
			break;

		}
		return onContextItemSelected(item);
	}

	/**
	 * custom method for getting Block/Unblock List
	 */
	public void getBlockList() {

		HashMap<String, String> map = new HashMap<>();

		// The dialog is closed in both the success and the error listener.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);

		GetBlockListReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/profile/block/list", map);
	}

	public void GetBlockListReponseFromServer(String url, final HashMap<String, String> map) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("block list res", response.toString());
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						parseProfileData(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							if (progressDialog.isShowing())
								progressDialog.dismiss();
							// With no HTTP response (for example a timeout) networkResponse is
							// null, and the catch shows the generic toast.
							Log.e("student error response", new String(error.networkResponse.data));
							String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
							Toast.makeText(BlockListActivity.this, errormsg, Toast.LENGTH_SHORT).show();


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
		// Same 300000 ms timeout and single retry as the student list, so the retry waits 600000
		// ms. Set before the request is queued, where a dispatcher thread may take it at once.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
				1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Shares its tag with AllStudentActivity, so a cancelAll issued there also drops this
		// request if it is still pending.
		Global.getInstance().addToRequestQueue(stringRequest, "CustomTags:LIST_REQUESTS");
	}

	/**
	 * custom method for getting reasponse from Block/Unblock list
	 *
	 * @param response
	 */
	public void parseProfileData(String response) {

		try {
			JSONObject object = new JSONObject(response);
			// "status" holds an object whose "friends" entry is the array of blocked profiles;
			// getString and a second parse accept it nested or as a JSON-encoded string.
			String str_result = object.getString("status");
			JSONObject profileobj = new JSONObject(str_result);
			String profileObj = profileobj.getString("friends");

			JSONArray jsonArray = new JSONArray(profileObj);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject obj = jsonArray.getJSONObject(i);
				String frind_id = obj.getString("id");
				String frind_istName = obj.getString("first_name");
				String frind_lastName = obj.getString("last_name");
				String profile_picture = obj.getString("profilepicture");
				String roll_number = obj.getString("roll_number");
				// Each entry needs every field and an integer "batch"; one bad entry throws
				// JSONException, which skips the list update and shows the generic toast.
				int batch = obj.getInt("batch");
				String course = obj.getString("course");
				String college = obj.getString("college");
				// Relation and request id are not part of this response, so they are filled with
				// empty strings.
				arr_block.add(new Student(frind_id, profile_picture,
						batch, course, frind_lastName, frind_istName, college, "", "",roll_number));

			}
			if (arr_block.size() == 0) {
				text_no.setVisibility(View.VISIBLE);
			} else {
				text_no.setVisibility(View.GONE);
			}
			// The adapter is built once per response, from the whole list.
			ListView list_block = findViewById(R.id.list);
			BlockListAdapter studentListAdapter = new BlockListAdapter(getApplicationContext(), arr_block);
			list_block.setAdapter(studentListAdapter);

		} catch (JSONException e) {
			e.printStackTrace();
			CommonUtils.showToast(getApplicationContext());
		}
	}

	/**
	 * set default device back buttton
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back opens ProfileSettingActivity with a slide animation and closes this screen.
		Intent intent = new Intent(getApplicationContext(), ProfileSettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_left);
		finish();
	}
}
