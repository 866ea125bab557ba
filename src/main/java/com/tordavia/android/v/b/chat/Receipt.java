/*
 * Posts message receipts to the server's receipt endpoint with Volley. The constructor keeps the
 * context. Both sendReceipt overloads use it to read credentials from the Connect preferences, and
 * the error path uses it for its toast. The short overload fills in the message type and group id
 * stored by the open chat and hands off to the full one. The full one builds the form parameters
 * and passes them to readPost, which only logs the reply.
 */
package com.tordavia.android.v.b.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.HashMap;
import java.util.Map;

public class Receipt{


	private Context context_local;
	private SharedPreferences sharedPreferences;

	/**
	 * For a message of the open chat: ChatActivity keeps its type and id in msg_type and group_id.
	 */
	public void sendReceipt(String MsgUniqueId, String status){
		// Missing keys default to an empty type, which is not "1", so the group branch runs with
		// an empty group_id.
		SharedPreferences sharedpreferences = context_local.getSharedPreferences("Connect", Context.MODE_PRIVATE);
		sendReceipt(MsgUniqueId, status, sharedpreferences.getString("msg_type", ""), sharedpreferences.getString("group_id", ""));
	}

	/**
	 * Msg_type and Group_Id are those of the message MsgUniqueId: type "1" (one-to-one) or else
	 * the group's conversation id.
	 */
	public void sendReceipt(String MsgUniqueId, String status, String Msg_type, String Group_Id){
		Log.d("logger - Receipt", "Sending read receipt for: "+  MsgUniqueId);
		HashMap<String, String> map = new HashMap<String, String>();
		SharedPreferences sharedpreferences = context_local.getSharedPreferences("Connect", Context.MODE_PRIVATE);
		String access_key = sharedpreferences.getString("accesskey", "");
		String api_token = sharedpreferences.getString("token", "");
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		map.put("receipt", status);
		
		// Type "1" sends only message_id; any other value also sends group_id. For example, type
		// "2" with group "g" posts accesskey, apitoken, receipt, message_id and group_id=g.
		// Msg_type must not be null.
		if(Msg_type.equalsIgnoreCase("1")){
			map.put("message_id", MsgUniqueId);
		}else{
			map.put("message_id", MsgUniqueId);
			map.put("group_id", Group_Id);
		}
		readPost(GlobalConstants.BASE_URL+"/api_mobile/receipt/create", map);
	}

	public Receipt(Context context){
		context_local = context;
		sharedPreferences = context_local.getSharedPreferences("Connect",Context.MODE_PRIVATE);
	}

	public void readPost(String url, final HashMap<String, String> map ) {


		Log.d("logger - MessageService" + url, "Response: " + map.keySet());
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("receipt", response.toString());
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// On a timeout or lost connection networkResponse is null, so this
							// line throws and the catch shows the generic toast instead.
							Log.e("receipt Error", new String(
									error.networkResponse.data));
							
						} catch (Exception e) {
							CommonUtils.showToast(context_local);
						}
					}
				}
				) {
			 @Override
			    protected Map<String, String> getParams() {
			        // Volley form-encodes this map as the POST body.
			        return map;
			    }
		};
		Global.getInstance().addToRequestQueue(stringRequest);
		// Initial timeout of 300000 ms (five minutes), with Volley's default retry count and
		// backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}
}
