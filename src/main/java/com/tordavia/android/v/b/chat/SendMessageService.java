package com.tordavia.android.v.b.chat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Started service that sends pending messages from the database one at a time and stops itself
 * when none remain.
 */
public class SendMessageService extends Service{

	public static final String MSG_SERVICE = "com.tordavia.connectapp.SENDMSG_SERVICE";
	private TordaviaDatabase db;
	private HashMap<String, String> map =new HashMap<String,String>();
	private String str_friend_id;
	private RequestQueue queue;
	// True while a send is in flight, so a new start command doesn't send the same row again.
	private boolean sending;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void sendMessage(ChatMessages obj_cm){
		SharedPreferences sharedpreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
		String access_key = sharedpreferences.getString("accesskey", "");
		String api_token = sharedpreferences.getString("token", "");

		// A new map each message, so a student_id of the last message doesn't go with a group one.
		map = new HashMap<String, String>();
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		// Type "1" addresses a student. Every other type addresses a group.
		if(obj_cm.getMsg_type().equalsIgnoreCase("1")){
			map.put("student_id", obj_cm.getReciever_id());
		}else{
			map.put("group_id", obj_cm.getReciever_id());
		}
		map.put("message",obj_cm.getMessage());
		// The local msg_id goes out as custom_token. The server echoes it back so the response can
		// be matched to the local row.
		map.put("custom_token",Integer.toString(obj_cm.getMsg_id()));
		final int msg_id = obj_cm.getMsg_id();
		sending = true;
		readPost(GlobalConstants.BASE_URL + "/api_mobile/message/send", map, msg_id);
	}

	public void _servicestopsend() {
		// Wipes the local database and all "Connect" preferences, then opens MainActivity.
		// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service. The helper
		// is closed first, so it opens the new file when next used.
		db.close();
		getApplicationContext().deleteDatabase("TordaviaDB");
		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("Connect", Context.MODE_PRIVATE);
		settings.edit().clear().commit();
		Intent intent = new Intent(getApplicationContext(),
				MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}


	public void readPost(String url, final HashMap<String, String> map, final int msg_id) {
		
		Log.d("logger - MessageService", "Sending Message: " + url + "\nParameters: " + map.keySet());
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("logger - MessageService", "Response: " + response.toString());
						sending = false;
						try{
							JSONObject msgsendresponse = new JSONObject(response.toString());
							String custom_token = msgsendresponse.getString("custom_token");
							String msg_unique_id = msgsendresponse.getString("message_id");
							// The unique id is stored on the row named by the echoed token. Status
							// 1 is set on the msg_id captured at send time.
							db.UpdateMsgUniqueID(Integer.parseInt(custom_token), msg_unique_id);
							db.UpdateMsgStatus(msg_id, 1);
							Intent recent = new Intent(ChatActivity.CHAT_UPDATE);
							recent.putExtra("msg_id", custom_token);
							recent.putExtra("msg_unique_id", msg_unique_id);
							recent.putExtra("type", "sent");
							sendBroadcast(recent);
						}catch(Exception ex){
							Log.e("logger - MessageService", "Invalid Response from Server! " + ex.toString());
							Toast.makeText(SendMessageService.this, "Invalid Response from Server!", Toast.LENGTH_SHORT).show();
							// The row stays pending, as on the error path, and is sent again on
							// the next start command rather than at once.
							return;
						}
						// Runs after a success, which chains the sends one by one. The error path
						// does not call it, so sending resumes only on the next start command.
						scanUnsend();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						sending = false;
						try {
							// networkResponse is null when no response arrived. The catch below
							// then shows a toast and leaves the status unchanged.
							String _errorString = new String(error.networkResponse.data);
							JSONObject jsonObject = new JSONObject(
									_errorString);
							String objectString = jsonObject.getString("errormsg");
							System.out.println("str_error==" + objectString);
							// Status 0 is set only when the error body parses and contains
							// errormsg.
							db.UpdateMsgStatus(msg_id, 0);

							if(objectString.equalsIgnoreCase("Relation does not exist")){
								Toast.makeText(SendMessageService.this, "Something went wrong!", Toast.LENGTH_LONG).show();
								stopSelf();
							}
							// Matches the whole body text, not just the errormsg field.
							if(_errorString.contains("Access token expired")){
								Toast.makeText(SendMessageService.this, "Access Token Expired!", Toast.LENGTH_SHORT).show();
								_servicestopsend();

							}
						} catch (Exception e) {
							CommonUtils.showToast(getApplicationContext());
						}
					}
				}
		){
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		queue.add(stringRequest);
		// 300000 ms is a 300 s timeout per attempt.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}

	public void scanUnsend(){
		// Returns a single pending message or null.
		ChatMessages pendingMsg = db.getPendingSend();
		if(pendingMsg != null){
			sendMessage(pendingMsg);
		}else{
			Log.i("msgservice", "Stopping Service. No Pending messages found!");
			stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One database helper and one queue for the service's life.
		db = new TordaviaDatabase(this);
		queue = Volley.newRequestQueue(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A send in flight chains to the next pending row itself when its reply arrives.
		if(!sending){
			scanUnsend();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		queue.stop();
		db.close();
		super.onDestroy();
	}
}
