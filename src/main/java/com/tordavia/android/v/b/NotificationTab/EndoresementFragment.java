/*
 * Shows the user's endorsement notifications in a list and lets them clear all of them at once. On
 * view creation it reads the access key and token from the "Connect" preferences and, if a network
 * is available, POSTs them to the list endpoint through a Volley queue. The response becomes
 * EndorsementNotification rows that feed the adapter and switch between the list and an
 * empty-state text. The delete icon's confirm dialog POSTs the same credentials to the delete
 * endpoint and empties the adapter on success. Both requests share one parameter map.
 */
package com.tordavia.android.v.b.NotificationTab;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tordavia.android.v.b.adapter.EndorsementNotificationAdapter;
import com.tordavia.android.v.b.drawerActivity.TopSkillActivity;
import com.tordavia.android.v.b.model.EndorsementNotification;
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

public class EndoresementFragment extends Fragment {

    public static String NOT_UPDATE="NOT_UPDATE";

    public Typeface fontAwesomeFont;
    private View rootview;

    /* shared preferences */
    private SharedPreferences sharedPreferences;
    /**
     * Read in GetSharedPrefrencesValue; each is null when its key was never stored, and that null
     * then goes into the request map.
     */
    private String access_key, api_token, str_my_id;
    /* hash map */
    private HashMap<String, String> map = new HashMap<>();
    /* xml object */
    RelativeLayout relativeLayout_main;
    private TextView text_skils,text_delete,textView_no_friend;
    private ProgressBarCircular progressBarCircular;

    /* Endorse notification */
    private ListView list_endors_notification;
    /**
     * Rows from the latest fetch, handed to the adapter as its backing list.
     */
    private List<EndorsementNotification> arr_endorse_notification = new ArrayList<EndorsementNotification>();
    /**
     * Set only when a fetch is parsed while the fragment is attached; the delete success handler
     * calls into it.
     */
    private EndorsementNotificationAdapter notificationAdapter;
    private RequestQueue queue;
    ProgressDialog progressDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_endoresement, container, false);
        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        // Created before initial runs, because initial may already queue the first fetch.
        queue = Volley.newRequestQueue(getActivity());
        initial(rootview);
        return rootview;
    }

    public void initial(View view) {
        relativeLayout_main = view.findViewById(R.id.relative_main);
        FontClass.overrideFonts(getActivity(),
                relativeLayout_main);
        // Must run before the fetch at the end of this method, since the fetch puts access_key and
        // api_token into the map.
        GetSharedPrefrencesValue();

        text_skils = view.findViewById(R.id.txt_skills);
        text_delete= view.findViewById(R.id.txt_delete);
        textView_no_friend= view.findViewById(R.id.textView1);
        progressBarCircular = view.findViewById(R.id.img_progress);
        list_endors_notification = view.findViewById(R.id.list_notification);
        text_skils.setTypeface(fontAwesomeFont);
        text_delete.setTypeface(fontAwesomeFont);
        // Hidden until a fetch returns at least one row; INVISIBLE keeps its layout space, unlike
        // GONE.
        text_delete.setVisibility(View.INVISIBLE);

        text_skils.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), TopSkillActivity.class);
                startActivity(i);
                // Finishing the host activity removes it from the back stack, so the skills screen
                // replaces it.
                getActivity().finish();
            }
        });

        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveNotificationDailog();

            }
        });


        /* if there is no internet */
        if (NetworkUtil.getConnectivityStatusString(getActivity()).equals(
                "unavailable")) {
            // Offline, no request is sent and the list stays empty; nothing retries until the view
            // is created again.
            Toast.makeText(getActivity(), "Not connected to internet !", Toast.LENGTH_LONG)
                    .show();
        } else
            getNotificationList();
    }

    /**
     * Credentials are read once per view creation, so a later change in the preferences is not
     * seen until initial runs again.
     */
    public void GetSharedPrefrencesValue() {
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);

    }
    public void RemoveNotificationDailog(){
        // REMOVE runs deleteNotification; CANCEL only closes the dialog, as its listener does
        // nothing.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage("Are you sure to remove all notifications?")
                .setPositiveButton("REMOVE",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        deleteNotification();


                        }

                })
                .setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }


    /* get endorsement notification list */
    public void getNotificationList() {

        // Cleared first so a repeated fetch replaces the previous rows instead of appending to
        // them.
        if(arr_endorse_notification.size()!=0)
            arr_endorse_notification.clear();

        progressBarCircular.setVisibility(View.VISIBLE);
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        // Only the first page is ever requested; the value is the string "1".
        map.put("pagination",""+1);


        getNotificationListFromSever(
                GlobalConstants.BASE_URL + "/api_mobile/endorsement/notification/list",
                map);

    }

    /* send request to server */
    public void getNotificationListFromSever(String url,
                                             final HashMap<String, String> map) {

        Log.d("logger - NotificationF", "Read from: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("logger - NotificationF", "Notification Response: " + response.toString());


                        // A JSON error inside parsing is caught there, so the spinner below is
                        // still hidden.
                        parseNotificationData(response);

                        progressBarCircular.setVisibility(View.GONE);


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBarCircular.setVisibility(View.GONE);
                // networkResponse is null when no HTTP response arrived, such as on a timeout; the
                // resulting NullPointerException, like a body without "errormsg", falls to the
                // catch and its generic toast.
                try {
                    Log.e("pending error response",
                            new String(error.networkResponse.data));
                    JSONObject obj = new JSONObject(new String(
                            error.networkResponse.data));
                    String message = obj.getString("errormsg");

                    // On "Authentication Failed", in any letter case, it drops the local database
                    // and every "Connect" preference, including the stored key and token, then
                    // restarts at MainActivity and finishes the host activity.
                    if (message.equalsIgnoreCase("Authentication Failed")) {
                        getActivity().deleteDatabase("TordaviaDB");
                        SharedPreferences settings = getActivity()
                                .getSharedPreferences("Connect", Context.MODE_PRIVATE);
                        settings.edit().clear().commit();
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    } else {
                        CommonUtils.showToast(getActivity());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(getActivity());
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body; it is the same map object as the
                // field, which the delete request also fills.
                return map;
            }
        };

        queue.add(stringRequest);

        // A timeout of 300000 ms (five minutes), one retry and Volley's default backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /* parse endorsement notification data */
    public void parseNotificationData(String data) {


        try {
            JSONObject json = new JSONObject(data);

            // getString returns the array's JSON text, which is parsed again into a JSONArray; a
            // missing "endorsements" key throws and skips everything below, leaving the views as
            // they were.
            String str_endorsements = json.getString("endorsements");
            JSONArray mainJsonArr = new JSONArray(str_endorsements);

            for (int i = 0; i < mainJsonArr.length(); i++) {

                JSONObject object1 = mainJsonArr.getJSONObject(i);

                // All twelve keys are required; a missing one throws JSONException, ending the
                // loop with earlier rows already in the list but skipping the adapter and
                // visibility updates below.
                arr_endorse_notification.add(new EndorsementNotification(object1.getString("endorsement_id"),
                        object1.getString("skill_id"), object1.getString("skill_name"),
                        object1.getString("firstname"), object1.getString("lastname"),
                        object1.getString("rollnumber"),object1.getString("batch"),
                        object1.getString("course"),object1.getString("gender"),
                        object1.getString("profilepicture"),object1.getString("college"),
                        object1.getString("type")));
            }


            // The response can arrive after the fragment is detached, when getActivity returns
            // null; only the adapter creation is guarded, and the preference write and view
            // updates below still run.
            if(getActivity()!=null){
            notificationAdapter = new EndorsementNotificationAdapter(getActivity(),arr_endorse_notification);

            list_endors_notification.setAdapter(notificationAdapter);
            }

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stores "0" under "new_Endorsement" after any successfully parsed response,
                    // empty or not.
                    editor.putString("new_Endorsement", "0");

                    editor.commit();
            // Example: an empty "endorsements" array leaves the list at size 0, so the empty-state
            // text shows and the delete icon stays hidden.
            if(arr_endorse_notification.size()!=0) {
                text_delete.setVisibility(View.VISIBLE);
                list_endors_notification.setVisibility(View.VISIBLE);
                textView_no_friend.setVisibility(View.GONE);
            }
                else{
                text_delete.setVisibility(View.INVISIBLE);
                textView_no_friend.setVisibility(View.VISIBLE);
                list_endors_notification.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void deleteNotification(){

        // The list is emptied through the adapter only once the server confirms, so a failed
        // delete keeps the rows shown.
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Reuses the fetch's map, so when a fetch ran earlier its "pagination" entry is sent along
        // with the credentials.
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        sendResponseToServer(
                GlobalConstants.BASE_URL + "/api_mobile/endorsement/notification/delete",
                map);
    }


    public void sendResponseToServer(String url,
                                     final HashMap<String, String> map) {

        Log.d("logger - NotificationF", "Read from: " + url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("logger - Delete", "Notification Response: " + response.toString());
                        // Both listeners dismiss the dialog first, so it closes once the request
                        // ends either way.
                        progressDialog.dismiss();

                        notificationAdapter.remove();
                        list_endors_notification.setVisibility(View.GONE);
                        textView_no_friend.setVisibility(View.VISIBLE);
                        // GONE here, whereas an empty fetch uses INVISIBLE; either way the icon
                        // shows again only after a later fetch finds rows.
                        text_delete.setVisibility(View.GONE);



                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                try {
                    Log.e("pending error response",
                            new String(error.networkResponse.data));
                    // Every error ends in the generic toast, an error body that cannot be parsed or
                    // lacks "errormsg" through the catch. Unlike the fetch, authentication failures
                    // get no special handling here.
                    new JSONObject(new String(
                            error.networkResponse.data)).getString("errormsg");
                    CommonUtils.showToast(getActivity());
                } catch (Exception e) {
                    CommonUtils.showToast(getActivity());
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The same shared map as the fetch, so any key the fetch put in it is posted here
                // too.
                return map;
            }
        };

        queue.add(stringRequest);

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }
}
