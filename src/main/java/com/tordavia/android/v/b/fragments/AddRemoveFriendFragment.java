/*
 * Shows the friend action buttons on another student's profile and sends the matching request to
 * the server. initial reads the session credentials, the viewed student's details and the current
 * relation from the "Connect" preferences, wires three buttons and picks which ones are visible
 * from the relation. The add button goes through sendFriendRequest to readPost, and confirm and
 * delete go through acceptRejectRequest to acceptRejectResponseFromServer. Each pair fills the
 * shared map field, shows a progress dialog and posts the map with Volley. The response listener
 * dismisses the dialog and updates the buttons, the preferences and the local database.
 */
package com.tordavia.android.v.b.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddRemoveFriendFragment extends Fragment {

    /**
     * Created in onCreateView before initial wires the buttons, so the queue exists before any
     * click can send through it.
     */
    private RequestQueue queue;
    /**
     * Form parameters shared by both requests: each send method puts its keys into this one map
     * and getParams returns it. Nothing removes entries, so a verdict request sent after a friend
     * request also carries student_id.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Replaced on each send; a listener dismisses whichever dialog the field holds when its
     * response arrives.
     */
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Loaded once in initial from the "Connect" preferences; the frnd_* values describe the
     * profile being viewed and are reused to build the local friend record when a request is
     * accepted.
     */
    private String access_key, api_token, str_name, str_id, str_request_id, relation,str_pic,str_last_name,
            str_batch,str_clg_name,str_course,str_roll_no;
    private Button btn_confirm, btn_delete, btn_add_friend;
    private LinearLayout linear_confirm_delete;
    private TextView txt_friends;
    private View rootview;
    private TordaviaDatabase tordaviaDatabase;

    public AddRemoveFriendFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_add_remove_friend, container, false);
        queue = Volley.newRequestQueue(getActivity());
        initial();
        return rootview;
    }

    /**
     * Must run after rootview is inflated, since every findViewById here reads from it.
     */
    public void initial() {
        tordaviaDatabase = new TordaviaDatabase(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        relation = sharedPreferences.getString("sharedRelation", null);
        access_key = sharedPreferences.getString("accesskey", "");
        api_token = sharedPreferences.getString("token", "");
        str_name = sharedPreferences.getString("frnd_name", null);
        str_id = sharedPreferences.getString("frnd_id", null);
        str_request_id = sharedPreferences.getString("shared_request_id", null);

        str_pic = sharedPreferences.getString("frnd_profile",null);
        str_batch = sharedPreferences.getString("frnd_branch",null);
        str_clg_name = sharedPreferences.getString("frnd_clg",null);
        str_course  = sharedPreferences.getString("frnd_course",null);
        str_roll_no = sharedPreferences.getString("frnd_roll_no",null);
        str_last_name = sharedPreferences.getString("last_name",null);


        btn_confirm = rootview.findViewById(R.id.confirm_friend);
        btn_delete = rootview.findViewById(R.id.delete_friend);
        btn_add_friend = rootview.findViewById(R.id.add_friend);

        linear_confirm_delete = rootview.findViewById(R.id.linear_confirm_del);
        txt_friends = rootview.findViewById(R.id.txt_friends);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // YAY and NAY are the verdict strings sent to the respond endpoint; both buttons
                // send the same request id read from preferences.
                acceptRejectRequest(str_request_id, "YAY");
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptRejectRequest(str_request_id, "NAY");
            }
        });

        btn_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the add path checks connectivity; when NetworkUtil reports "unavailable" a
                // toast is shown and no request is made.
                if (NetworkUtil.getConnectivityStatusString(getActivity()).equals("unavailable")) {
                    Toast.makeText(getActivity(), "Not connected to internet !", Toast.LENGTH_LONG).show();
                } else {
                    sendFriendRequest(str_id, str_name);
                }
            }
        });

        // The stored relation is matched without regard to case: a received request shows confirm
        // and delete, no relation shows the add button, and existing friends see neither. Any
        // other value falls to the last branch, which shows a disabled gray "Request Sent" button.
        if (relation.equalsIgnoreCase("REQUEST_RECEIVED")) {
            linear_confirm_delete.setVisibility(View.VISIBLE);
            btn_add_friend.setVisibility(View.GONE);
        } else if (relation.equalsIgnoreCase("NO_RELATION")) {
            linear_confirm_delete.setVisibility(View.GONE);
            btn_add_friend.setVisibility(View.VISIBLE);
        } else if (relation.equalsIgnoreCase("ALREADY_FRIENDS")) {
            linear_confirm_delete.setVisibility(View.GONE);
            btn_add_friend.setVisibility(View.GONE);
        } else {
            btn_add_friend.setBackgroundResource(R.color.gray);
            linear_confirm_delete.setVisibility(View.GONE);
            btn_add_friend.setText("Request Sent");
            btn_add_friend.setVisibility(View.VISIBLE);
            btn_add_friend.setEnabled(false);
            btn_add_friend.setClickable(false);
        }
    }

    /**
     * Builds the create-request parameters for the viewed student and hands them to readPost; name
     * is used only in the success toast.
     */
    public void sendFriendRequest(String id, final String name) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        System.out.println("student_id--" + id);
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("student_id", id);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/request/create", map, name);
    }

    /**
     * Posts map as form fields to url. The success listener ignores the body and treats any
     * successful response as a sent request, greying and disabling the add button; every failure,
     * including a timeout, shows the same "Relation already exists" toast.
     */
    public void readPost(String url, HashMap<String, String> map, final String name) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        btn_add_friend.setBackgroundResource(R.color.gray);
                        btn_add_friend.setText("Request Sent");
                        btn_add_friend.setEnabled(false);
                        Log.d("request succcess res", response.toString());
                        Toast.makeText(getActivity(), "You sent a friend request to " + name, Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        if (error.networkResponse != null) {
                            // networkResponse is null when no response came back, so the body is
                            // logged only when one is present.
                            Log.e("request error response", new String(error.networkResponse.data));
                        }
                        Toast.makeText(getActivity(), "Relation already exists", Toast.LENGTH_SHORT).show();

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;

            }
        };

        queue.add(stringRequest);
        // 300000 ms gives each attempt a five-minute socket timeout, with Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Fills map with the request id and verdict for the respond endpoint; the verdict is also
     * passed on so the listener can tell accept from reject.
     */
    public void acceptRejectRequest(String id, final String verdict) {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage("Loading...");
        pDialog.show();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("request_id", id);
        map.put("verdict", verdict);
        acceptRejectResponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/request/respond", map, verdict);
    }

    /**
     * On success both buttons are hidden, the stored pending-request count is lowered by one and,
     * for YAY, the friend is saved to the local database.
     */
    public void acceptRejectResponseFromServer(String url, HashMap<String, String> map, final String verdict) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("verdict list res", response.toString());
                        pDialog.dismiss();
                        btn_confirm.setVisibility(View.GONE);
                        btn_delete.setVisibility(View.GONE);
                        String defaultPendingValue = sharedPreferences.getString("pending_Request", "");
                        // The stored value must be a decimal string; for example "3" becomes 2 and
                        // is written back as "2". The count drops for both verdicts.
                        int pendingRequest_increment = Integer.parseInt(defaultPendingValue) - 1;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("pending_Request", String.valueOf(pendingRequest_increment));
                        // commit writes synchronously, so the new count is stored before the toast
                        // appears.
                        editor.commit();
                        if (verdict.equalsIgnoreCase("YAY")) {
                            // The friend row is built from the frnd_* preferences read in initial;
                            // str_batch, stored under frnd_branch, must parse as an integer or
                            // parseInt throws inside the listener.
                            tordaviaDatabase.insertAllFriend(new AllFriend(str_id, str_name,str_last_name,str_pic, Integer.parseInt(str_batch),
                                    str_course, str_clg_name, str_roll_no));
                            btn_confirm.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Friend Request Accepted", Toast.LENGTH_SHORT).show();
                            txt_friends.setText("Now You are friend with " + str_name);
                        } else {
                            Toast.makeText(getActivity(), "Friend Request Rejected", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // A null networkResponse, or a body that is not JSON with an errormsg
                        // field, throws here and falls to the catch, which calls
                        // CommonUtils.showToast instead of showing the server message.
                        try {
                            Log.e("verdict error response", new String(error.networkResponse.data));
                            JSONObject object = new JSONObject(new String(error.networkResponse.data));
                            String errormsg = object.getString("errormsg");
                            Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            CommonUtils.showToast(getActivity());
                        }
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;

            }
        };

        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

}
