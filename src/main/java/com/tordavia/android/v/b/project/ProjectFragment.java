/*
 * Loads and lists projects, either the user's own or another student's. On view creation it reads
 * credentials and the two ids from the "Connect" preferences and shows the add button only when
 * "skill_id" equals "user". It then posts to the list endpoint and turns the returned JSON array
 * into ProjectModel objects in arr_projects. That list is handed to a new ProjectAdapter, which
 * keeps the same list object. An empty or failed result shows the no-results text instead of the
 * list. The Volley queue lives with the view and is stopped in onDestroyView.
 */
package com.tordavia.android.v.b.project;

import android.content.Context;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectFragment extends Fragment {
    private View rootview;
    private ProgressBarCircular pbc;
    private TextView textView_no_friend;
    /**
     * Request body for the list call; the student_id key is added only when viewing another
     * student's projects.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Filled by parseProjectList and shared with the adapter, whose removals change this same
     * list.
     */
    private List<ProjectModel> arr_projects = new ArrayList<ProjectModel>();
    private SharedPreferences sharedPreferences;
    RelativeLayout rel_add, relativeLayout_main;
    Typeface fontAwesomeFont;
    private ListView list_project;
    private String access_key, api_token, str_my_id, student_id;
    private RequestQueue queue;
    private TordaviaDatabase connectDatabase;
    TextView text_add_image;


    public ProjectFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_project, container, false);
        queue = Volley.newRequestQueue(getActivity());
        initial(rootview);
        return rootview;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue when the view goes away, since its listeners work on this view's
        // progress bar, text and list.
        queue.stop();
        super.onDestroyView();
    }

    public void initial(View rootview) {

        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        relativeLayout_main = rootview.findViewById(R.id.relative_main);
        FontClass.overrideFonts(getActivity(), relativeLayout_main);
        pbc = rootview.findViewById(R.id.img_progress);
        rel_add = rootview.findViewById(R.id.rel_main);
        list_project = rootview.findViewById(R.id.list_projects);
        sharedPreferences = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        textView_no_friend = rootview.findViewById(R.id.textView1);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
        student_id = sharedPreferences.getString("skill_id", null);
        rel_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the create screen and finishes the host activity; CreateProjectActivity
                // opens MainScreenActivity itself when done.
                Intent intent = new Intent(getActivity(), CreateProjectActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        // Only users viewing their own projects get the add button.
        if (student_id.equalsIgnoreCase(str_my_id)) {
            rel_add.setVisibility(View.VISIBLE);
        } else {
            rel_add.setVisibility(View.GONE);
        }

        // The request is only queued here; its response is delivered later on the main thread,
        // after initial() has finished setting up the views.
        getALlProjects();
        text_add_image = rootview.findViewById(R.id.text_add_skill);
        text_add_image.setTypeface(fontAwesomeFont);


    }


    public void getALlProjects() {
        // Cleared so a repeated fetch does not append duplicates to rows already loaded.
        if (arr_projects.size() != 0) {
            arr_projects.clear();
        }
        System.out.println("my_id==" + str_my_id);
        System.out.println("student_id==" + student_id);
        try {
            // Own projects send only the credentials; another student's send student_id too.
            // Example: skill_id "12" and user "7" differ, so student_id "12" is added.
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

        readPost(GlobalConstants.BASE_URL + "/api_mobile/projects/list", map);
    }


    public void readPost(String url, final HashMap<String, String> map) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("project list res", response.toString());
                // The progress bar is hidden on both success and error.
                pbc.setVisibility(View.GONE);
                parseProjectList(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Without a network response the dereference throws and a generic CommonUtils
                    // toast is shown instead.
                    String res = new String(error.networkResponse.data);
                    Log.e("Skill error response", res);
                } catch (Exception e) {
                    CommonUtils.showToast(getActivity());
                }
                pbc.setVisibility(View.GONE);
                // On error the no-results text is shown and the list is left as it was.
                textView_no_friend.setVisibility(View.VISIBLE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                return map;
            }

        };

        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    public void parseProjectList(String response) {

        try {
            // Expects a top-level JSON array of objects, each with id, project, description and
            // language. A non-array body or a missing key stops parsing there, keeping rows
            // already added. Example: with three elements where the second lacks "language", only
            // the first is listed.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String project = jsonObject.getString("project");
                String description = jsonObject.getString("description");
                String language = jsonObject.getString("language");
                arr_projects.add(new ProjectModel(id,project,description,language));

            }
        } catch (Exception e) {

        }
        // An empty result, including a failed parse, hides the list and shows the no-results text.
        if (arr_projects.size() == 0) {
            textView_no_friend.setVisibility(View.VISIBLE);
            list_project.setVisibility(View.GONE);
        } else {
            textView_no_friend.setVisibility(View.GONE);
            list_project.setVisibility(View.VISIBLE);
        }
        // A new adapter is built on each parse, wrapping arr_projects itself rather than a copy.
        ProjectAdapter projectAdapter = new ProjectAdapter(getActivity(), arr_projects);
        list_project.setAdapter(projectAdapter);
    }

}
