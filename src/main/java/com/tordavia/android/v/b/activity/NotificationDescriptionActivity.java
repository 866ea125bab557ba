/*
 * Shows one notification passed in through Intent extras, tells the server it has been seen, and
 * lets the user answer it with YES or NO. onCreate creates the Volley queue and reads the stored
 * credentials before getIntentValueFromPreviousScreen runs, because that method may post the read
 * notice at once. It also creates the local database helper that readPost later uses to store the
 * reply. Both POST requests fill the same `map` field and show and hide the same loader. A
 * successful reply, Cancel, Up and Back all start NotificationActivity and finish this screen.
 */
package com.tordavia.android.v.b.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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
import com.tordavia.android.v.b.drawerActivity.NotificationActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationDescriptionActivity extends AppCompatActivity {

	Button cancel;
	Button yes;
	Button no;
	/**
	 * Read once in onCreate from the "Connect" preferences and sent with both requests; null when
	 * the key is absent.
	 */
	private String access_key;
	private String api_token;
	SharedPreferences sharedPreferences;
	/**
	 * Looked up again each time a request starts and hidden by whichever callback of that request
	 * runs.
	 */
	ProgressBarCircular progressBarCircular;
	/**
	 * Created in getIntentValueFromPreviousScreen, before bindEvents attaches the reply buttons,
	 * so it exists when readPost's success callback uses it.
	 */
	private TordaviaDatabase connectDatabase;
	private RequestQueue queue;		// Volley queue for all requests of this screen
	
	// 	Use this hash-map to store all the POST param to the API
	private HashMap<String, String> map = new HashMap<>();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_notification);
        
        // The application context ties the queue to the app rather than this screen; onDestroy
        // stops it.
        queue = Volley.newRequestQueue(getApplicationContext()); 

        sharedPreferences = getApplicationContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        sharedPreferences.getString("user",null);
        // Must follow the preference reads, since the read notice it may post carries access_key
        // and api_token.
        getIntentValueFromPreviousScreen();
        ShowToolbar();
    }
    
    
    /**
     * Reads the notification's extras, posts the read notice when online, updates the local
     * status, fills the views and then wires the buttons through bindEvents.
     */
    public void getIntentValueFromPreviousScreen()
    {
        Intent intent=getIntent();
        final String not_id=intent.getStringExtra("notification_id");
        String txt_title=intent.getStringExtra("title");
        String txt_content=intent.getStringExtra("content");
        String receive_dt_str=intent.getStringExtra("receive_dt");
        
        String receive_designation=intent.getStringExtra("receive_designation");
        
        // Only the exact string "unavailable" skips the read notice; the local status update below
        // still runs offline.
        if(NetworkUtil.getConnectivityStatusString(getApplicationContext()).equals("unavailable"))
		{
        	Toast.makeText(getApplicationContext(), "Not connected to internet !", Toast.LENGTH_LONG).show();
		}
		else{
		sawNotificationParameter(not_id);
		}
        
        // Missing extras default to status 0 and type 1, so such a notification is marked locally
        // and shows no YES/NO buttons.
        int status=intent.getIntExtra("status", 0);
        int type=intent.getIntExtra("type", 1);
        connectDatabase = new TordaviaDatabase(getApplicationContext());
        // Only status 0 is rewritten to 1; statuses 2 and 3 keep the recorded reply that readPost
        // stored.
        if(status == 0){
        	connectDatabase.UpdateNotStatus(not_id, 1);
        }
        
        TextView title=this.findViewById(R.id.title);
        TextView content = this.findViewById(R.id.content);
        TextView receive_dt=this.findViewById(R.id.receive_datetime);
        TextView notification_status=this.findViewById(R.id.notification_status);
        
        
        TextView notification_designation=this.findViewById(R.id.notification_designation);
        
        content.setMovementMethod(new ScrollingMovementMethod());
        
        cancel = this.findViewById(R.id.cancel_button);
        yes = this.findViewById(R.id.yes_button);
        no = this.findViewById(R.id.no_button);
        
        title.setText(txt_title);
       
        notification_designation.setText("From : "+receive_designation);
        
        // 2 and 3 are the values readPost writes after a "YAY" or "NAY" reply; any other status
        // hides this line.
        if(status == 2)
        {
            notification_status.setText("You have already replied with YES!");
            notification_status.setTextColor(Color.parseColor("#007F0E"));
        }
        else if(status == 3 )
        {
            notification_status.setText("You have already replied with NO!");
            notification_status.setTextColor(Color.RED);
        }
        
        else
        {
        	notification_status.setVisibility(View.GONE);
        }
        content.setText(txt_content);
        receive_dt.setText("Received at "+receive_dt_str);
        // For type 1 only the Cancel button stays visible, so no reply can be sent.
        if(type == 1){
        	yes.setVisibility(View.GONE);
        	no.setVisibility(View.GONE);
        }
        
        bindEvents(not_id);
    }

    public void ShowToolbar() {
        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
    
    /**
     * not_id is captured by the listeners, so each button acts on the notification this screen was
     * opened for.
     */
    public void bindEvents(final String not_id) {
    	
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Starts the list screen and finishes this one, so Back from the list does not
				// return here.
				Intent intent=new Intent(getApplicationContext(), NotificationActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				NotificationDescriptionActivity.this.finish();
			}
		});
    	yes.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			sendNotReply(not_id,"YAY");
    		}
    		});
    	no.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View arg0) {
    			sendNotReply(not_id,"NAY");
    		}
    	});
    }
    
    /**
     * Reuses the shared map, overwriting the three keys the read notice wrote and adding "answer",
     * then posts to the reply endpoint.
     */
    public void sendNotReply(String not_id,String reply){
    	progressBarCircular = findViewById(R.id.loader_image);
    	progressBarCircular.setVisibility(View.VISIBLE);
		
    	map.put("accesskey", access_key);
		map.put("apitoken", api_token);
    	map.put("notification", not_id);
		map.put("answer", reply);
    	
		readPost(GlobalConstants.BASE_URL+"/api_mobile/notification/reply",map,reply);
    }
    /**
     * On success, maps the reply to a local status, hides the loader and returns to the list; on
     * failure, stays on this screen with a toast.
     */
    public void readPost(String url, final HashMap<String, String> map, final String reply) {
		Log.d("logger - NotificationD", "Read from: " + url);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d("logger - NoficationDesc", "Notification Reply Response: " +  response.toString());
				
				// "YAY" gives 2 and "NAY" gives 3, ignoring case; any other reply stores 0.
				int new_status = 0;
				if(reply.equalsIgnoreCase("YAY")){
					new_status = 2;
				}else if(reply.equalsIgnoreCase("NAY")){
					new_status = 3;
				}
				
				// The id comes from the map's "notification" entry, which sendNotReply set to the
				// same not_id.
				connectDatabase.UpdateNotStatus(map.get("notification"), new_status);
				progressBarCircular.setVisibility(View.GONE);
				Intent intent=new Intent(getApplicationContext(), NotificationActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
				NotificationDescriptionActivity.this.finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				// With no HTTP response, or a body without an "errormsg" JSON field, the exception
				// falls into the catch and CommonUtils shows its generic toast.
				try{
					Log.e("logger - NotificationF", "Error while fetching notificaiton: " + new String(error.networkResponse.data));
					String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
					Toast.makeText(NotificationDescriptionActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					CommonUtils.showToast(getApplicationContext());
				}
				progressBarCircular.setVisibility(View.GONE);
			}
		}) {
			// Returns the live map, so whatever entries it holds when Volley builds the body are
			// sent.
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		// In the policy below, 1000*60*5 is 300000 ms for each attempt.
		queue.add(stringRequest);
		
		// 5 minute timeout, one retry
		stringRequest.setRetryPolicy(new DefaultRetryPolicy( 1000*60*5, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}
    
    // saw notification parameter
    
    public void sawNotificationParameter(String not_id) {
    	
    	// Posts credentials and the notification id to the pixel endpoint; unlike sendNotReply it
    	// adds no "answer" key.
    	progressBarCircular = findViewById(R.id.loader_image);
    	progressBarCircular.setVisibility(View.VISIBLE);
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		map.put("notification", not_id);
		SendresponseToServer(GlobalConstants.BASE_URL+"/api_mobile/notification/pixel",map);
	}
	
	/**
	 * Success only hides the loader and logs the body; the local database is not touched here.
	 */
	public void SendresponseToServer(String url, final HashMap<String, String> map) {

		Log.d("logger - NotificationD", "Read from: " + url);

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				progressBarCircular.setVisibility(View.GONE);
				Log.e("logger Saw Notification", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				// Same handling as readPost's error path: the server's "errormsg" if it can be
				// parsed, otherwise the generic toast.
				try{
					Log.e("logger - NotificationF", "Error while fetching notificaiton: " + new String(error.networkResponse.data));
					String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
					Toast.makeText(NotificationDescriptionActivity.this, errormsg, Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					CommonUtils.showToast(getApplicationContext());
				}
				progressBarCircular.setVisibility(View.GONE);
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
     * Up goes to the notification list with the same slide as Cancel and finishes this screen.
     */
    @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  
	  int id = item.getItemId();
	  
	  switch (id) {
	   
	  case android.R.id.home:
		  Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
		  startActivity(intent);
		  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		  finish();
		  break;
	   
	  default:
	   break;
	  }
	  // For every item, including Up, the returned value comes from onContextItemSelected.
	  return onContextItemSelected(item);
	 }
    
    @Override
	protected void onDestroy() {
		// Stops the queue's dispatchers when the screen is destroyed.
		queue.stop();
		super.onDestroy();
	}

    @Override
	public void onBackPressed() {
    	// super.onBackPressed finishes this activity; the list screen is then started explicitly
    	// with a left slide.
    	super.onBackPressed();
		Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		finish();
	}
}
