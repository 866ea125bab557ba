/*
 * Lists the skills of either the signed-in user or another student, with their endorsement data,
 * and shows the add-skill entry only on the user's own list. initial reads the credentials and the
 * two ids from the "Connect" preferences, starts the fetch through getAllskill when online and
 * sets up the add-skill entry. getAllskill builds the parameters and readPost posts them with
 * Volley. A successful response goes to ParseSkillList, which fills skill_endo, updates the local
 * skill table and the stored count for the own list, and attaches an AddSkillAdapter. An
 * invalid-credentials error clears local data and restarts at MainActivity.
 */
package com.tordavia.android.v.b.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.tordavia.android.v.b.adapter.AddSkillAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.skill.SearchSkillsActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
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

public class AddSkillsFragment extends Fragment {

    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;
    private RequestQueue queue;
    /**
     * Form parameters for the list request, filled by getAllskill and returned by getParams when
     * Volley sends it.
     */
    private HashMap<String, String> map = new HashMap<>();
    private SharedPreferences sharedPreferences;
    /**
     * student_id is the profile whose skills are listed; wherever it equals str_my_id, ignoring
     * case, the list is treated as the user's own.
     */
    private String access_key, api_token, student_id, str_my_id;
    private ProgressBarCircular pbc;
    RelativeLayout rel_add_skill, relativeLayout_main;
    private TordaviaDatabase connectDatabase;
    private ListView list_skill;
    private View rootview;
    /**
     * Rows for the adapter, rebuilt from each response; getAllskill clears the list first so a
     * second fetch does not add to the old rows.
     */
    private List<SkillEndorsements> skill_endo = new ArrayList<>();
    private int barstatus = 1;
    private List<String> aarr_skill = new ArrayList<>();
    private SwipeToDismissTouchListener<ListViewAdapter> touchListener = null;
    private TextView noSkill, textView_no_friend;
    private ProgressDialog pDialog;
    private AddSkillAdapter addSkillAdapter;
    private FloatingActionButton fab;
    TextView text_add_image;
    Typeface fontAwesomeFont;

    public AddSkillsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_add_skills, container, false);
        queue = Volley.newRequestQueue(getActivity());
        initial(rootview);
        return rootview;
    }

    public void initial(View v) {
        // Font Awesome typeface loaded from assets and applied to text_add_skill below.
        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        relativeLayout_main = v.findViewById(R.id.relative_main);

        FontClass.overrideFonts(getActivity(), relativeLayout_main);

        pbc = v.findViewById(R.id.img_progress);
        connectDatabase = new TordaviaDatabase(getActivity());
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        // With no "skill_id" stored the list is the user's own.
        student_id = sharedPreferences.getString("skill_id", str_my_id);
        rel_add_skill = v.findViewById(R.id.rel_main);
        noSkill = v.findViewById(R.id.textView1);

        text_add_image = v.findViewById(R.id.text_add_skill);
        text_add_image.setTypeface(fontAwesomeFont);

        // noSkill and textView_no_friend are both bound to R.id.textView1, so they are one view:
        // shown for an empty list by ParseSkillList and on any error by the error listener.
        textView_no_friend = v.findViewById(R.id.textView1);
        list_skill = v.findViewById(R.id.list_skill);
        if (NetworkUtil.getConnectivityStatusString(getActivity()).equals("unavailable")) {
            Toast.makeText(getActivity(), "Not connected to internet !", Toast.LENGTH_LONG).show();
        } else {
            // The fetch is asynchronous, and pbc is hidden only by its listeners, so with no
            // connection the progress bar is left as the layout sets it.
            getAllskill();
        }
        try {
            System.out.println("student_id==" + student_id);
            System.out.println("str_my_id==" + str_my_id);
            // The add entry is shown only on the user's own list; a null student_id throws here
            // and the catch leaves the layout's default visibility.
            if (student_id.equalsIgnoreCase(str_my_id)) {
                rel_add_skill.setVisibility(View.VISIBLE);
            } else {
                rel_add_skill.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        rel_add_skill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchSkillsActivity.class);
                intent.putExtra("skill_fr", "1");
                intent.putExtra("my_skill_activity", "1");
                startActivity(intent);
                // SearchSkillsActivity is started with both extras set to "1" and the hosting
                // activity is finished, so Back does not return to this screen.
                getActivity().finish();
            }
        });
    }


    /**
     * For the own list only the credentials are sent; for another student, student_id is added to
     * name that student.
     */
    public void getAllskill() {
        if (skill_endo.size() != 0)
            skill_endo.clear();
        System.out.println("my_id==" + str_my_id);
        System.out.println("student_id==" + student_id);
        try {
            if (student_id.equalsIgnoreCase(str_my_id)) {
                map.put("accesskey", access_key);
                map.put("apitoken", api_token);
            } else {
                map.put("accesskey", access_key);
                map.put("apitoken", api_token);
                map.put("student_id", student_id);
            }
        } catch (Exception e) {
        }
        readPost(GlobalConstants.BASE_URL + "/api_mobile/skills/list", map);
    }

    /**
     * Posts map to the skills list endpoint; success passes the body to ParseSkillList and then
     * hides pbc.
     */
    public void readPost(String url, HashMap<String, String> map) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Skill list res", response.toString());
                        ParseSkillList(response);
                        pbc.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only an errormsg of "Credentials Invalid" triggers the reset, and other
                        // messages are not shown. A null networkResponse or a non-JSON body falls
                        // to the catch and CommonUtils.showToast. In every case the progress bar
                        // is hidden and the empty-state text shown.
                        try {
                            Log.e("pending error response", new String(error.networkResponse.data));
                            JSONObject object = new JSONObject(new String(error.networkResponse.data));
                            String errormsg = object.getString("errormsg");
                            if (errormsg.equalsIgnoreCase("Credentials Invalid")) {
                                // Session is no longer valid: wipe local data and return to the start screen
                                getActivity().deleteDatabase("TordaviaDB");
                                SharedPreferences settings = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
                                settings.edit().clear().commit();
                                Intent intent = new Intent(getActivity(), MainActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            CommonUtils.showToast(getActivity());
                        }
                        pbc.setVisibility(View.GONE);
                        textView_no_friend.setVisibility(View.VISIBLE);
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };

        queue.add(stringRequest);
        // Five-minute timeout per attempt (300000 ms), with Volley's default retry count and
        // backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Expects a JSON array of objects, each with id, name, endorsements and can_endorse read as
     * strings. A missing key or a malformed body throws JSONException, which is only printed, so
     * the adapter is not replaced.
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
                // count is the 1-based position; with three skills the rows get "1", "2" and "3"
                // as their first argument.
                count++;
                // Only the user's own names go to the local table that feeds the skills update.
                if (student_id.equalsIgnoreCase(str_my_id)) {
                    connectDatabase.insertSkill(new Skill(name));
                }
                skill_endo.add(new SkillEndorsements(String.valueOf(count), name, endorsements, can_endorse, id));
            }

            if (student_id.equalsIgnoreCase(str_my_id)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Stores the row count for the own list, for example "3" after three skills; other
                // students' lists leave the stored value unchanged.
                editor.putString("myskill_Count", String.valueOf(skill_endo.size()));
                editor.commit();
            }
            if (skill_endo.size() == 0) {
                noSkill.setVisibility(View.VISIBLE);
            } else {
                noSkill.setVisibility(View.GONE);
            }
            addSkillAdapter = new AddSkillAdapter(getActivity(), skill_endo);
            list_skill.setAdapter(addSkillAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
