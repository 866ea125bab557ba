/*
 * Fetches a skill list from the server with a Volley form POST, parses the JSON array into
 * SkillEndorsements rows and binds them to a MySkillAdapter. Whether the list is the user's own or
 * another student's is decided by comparing the "skill_id" and "user" preferences. Own skills are
 * also inserted into the local database as they are parsed. The request is only sent when a
 * connection is reported, and the progress view is hidden on either a response or an error.
 */
package com.tordavia.android.v.b.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import com.tordavia.android.v.b.adapter.MySkillAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkillsFragment extends Fragment {
    private View rootView;
    private ListView list_skill;
    private SkillEndorsements skillEndorsements;
    private MySkillAdapter mySkillAdapter;
    /**
     * Rows backing the adapter. getAllskill clears the list before each fetch, and ParseSkillList
     * appends to it.
     */
    private List<SkillEndorsements> skill_endo = new ArrayList<>();
    private ProgressBarCircular pbc;
    private RequestQueue queue;

    private String access_key, api_token, str_my_id, student_id;
    private SharedPreferences sharedPreferences;
    private int barstatus = 1;
    private List<String> aarr_skill = new ArrayList<>();
    private TordaviaDatabase connectDatabase;

    private TextView noSkill, textView_no_friend;
    private FloatingActionButton fab;
    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;


    private SwipeToDismissTouchListener<ListViewAdapter> touchListener = null;

    /**
     * Request parameters shared between getAllskill, which fills them, and the request's
     * getParams, which returns them when the request is sent.
     */
    private HashMap<String, String> map = new HashMap<>();

    int skill_remove_value = 0;

    ProgressDialog pDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_skills, container, false);

        queue = Volley.newRequestQueue(getActivity());
        connectDatabase = new TordaviaDatabase(getActivity());
        pbc = rootView.findViewById(R.id.img_progress);

        init(rootView);
        // When offline, no request is made, so the progress view stays in its inflated state and
        // only a toast is shown.
        if (NetworkUtil.getConnectivityStatusString(getActivity()).equals("unavailable")) {
            Toast.makeText(getActivity(), "Not connected to internet !", Toast.LENGTH_LONG).show();
        } else {
            getAllskill();
        }

        return rootView;
    }


    public void init(View view) {
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        // "skill_id" holds the id of the student whose skills are listed, as written by
        // ProfileScreenFragment.
        student_id = sharedPreferences.getString("skill_id", null);
        noSkill = view.findViewById(R.id.textView1);
        // Both fields look up the same view id, so the empty-list message and the error message
        // use one view.
        textView_no_friend = view.findViewById(R.id.textView1);

        list_skill = view.findViewById(R.id.list_skill);
    }


    public void getAllskill() {

        if (skill_endo.size() != 0)
            skill_endo.clear();

        System.out.println("my_id=="+str_my_id);
        System.out.println("student_id=="+student_id);
        try {
            // For one's own list only the credentials are sent; for another student, "student_id"
            // is added. A null student_id makes equalsIgnoreCase throw, and the empty catch lets
            // the request go out with whatever the map already holds.
            if(student_id.equalsIgnoreCase(str_my_id))
            {
                map.put("accesskey",access_key);
                map.put("apitoken",api_token);
            }
            else
            {
                map.put("accesskey",access_key);
                map.put("apitoken",api_token);
                map.put("student_id",student_id);
            }
        } catch (Exception e) {

        }


        readPost(GlobalConstants.BASE_URL + "/api_mobile/skills/list", map);
    }

    public void readPost(String url, HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is parsed on the main thread, and the progress view is hidden
                // afterwards, even if parsing failed.
                Log.d("Skill list res", response.toString());
                ParseSkillList(response);
                pbc.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    // With no server reply (for example a timeout), error.networkResponse is null
                    // and dereferencing it throws, which is caught and handled by showing
                    // CommonUtils' toast instead.
                    Log.e("Skill error response", new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getActivity());
                }

                pbc.setVisibility(View.GONE);
                textView_no_friend.setVisibility(View.VISIBLE);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };

        queue.add(stringRequest);
        // Each attempt may take up to 300000 ms (five minutes), with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    /**
     * Expects a top-level array of objects with "id", "name", "endorsements" and "can_endorse"
     * fields. getString throws JSONException on a missing key, and the catch abandons the rest of
     * the parse without binding an adapter. count gives each row a 1-based position, so the first
     * skill is numbered "1".
     */
    public void ParseSkillList(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            int count = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String id = obj.getString("id");
                String name = obj.getString("name");
                String endorsements = obj.getString("endorsements");
                String can_endorse = obj.getString("can_endorse");

                count++;
                // Only the user's own skills are stored in the local database; other students'
                // skills are only displayed.
                if (student_id.equalsIgnoreCase(str_my_id)) {
                    connectDatabase.insertSkill(new Skill(name));
                }
                skill_endo.add(new SkillEndorsements(String.valueOf(count), name, endorsements, can_endorse, id));
            }
            // An empty array shows the "no skill" view, and any rows hide it.
            if (skill_endo.size() == 0)
                noSkill.setVisibility(View.VISIBLE);
            else
                noSkill.setVisibility(View.GONE);

            mySkillAdapter = new MySkillAdapter(getActivity(), R.layout.skill_remove_items, skill_endo);
            list_skill.setAdapter(mySkillAdapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void onBackPressed()
    {
        // Delegates back handling to the host activity.
        getActivity().onBackPressed();

    }



}
