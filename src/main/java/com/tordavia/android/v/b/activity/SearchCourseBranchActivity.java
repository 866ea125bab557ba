/*
 * Lets the user pick a course and then a batch for the college stored in the "Connect"
 * preferences, and saves the pair before opening AllStudentActivity. On create it posts the stored
 * credentials to the course endpoint, and the reply fills the course spinner. Each course
 * selection posts again to the batch endpoint, whose reply fills the batch spinner and reveals it.
 * Both spinner listeners write the chosen names into fields, and the Next button saves them to
 * preferences as "scourse" and "sbatch". The two requests share one parameter map, one Volley
 * queue and one circular loader.
 */
package com.tordavia.android.v.b.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.tordavia.android.v.b.drawerActivity.DiscoverActivity;
import com.tordavia.android.v.b.model.Batch;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.skill.SearchSkillAdapter;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCourseBranchActivity extends AppCompatActivity {


    private TextView textview_back,text_next;
    private TextView mTitle;
    private TextView txt_clg_name;
    private Spinner spinner_course,spinner_batch;
    private RelativeLayout rel_spinn_batch,relative_layout;
    private Intent getintent;
    private SharedPreferences sharedPreferences;
    private ProgressBarCircular progressBarCircular;
    private RequestQueue queue;
    private SearchSkillAdapter skillAdapter;

    /**
     * The chosen names stay null until a spinner listener fires, and "" means none was chosen. The
     * Next handler turns null into "" before saving. value only carries the current JSON entry
     * while a reply is parsed.
     */
    private String spin_course_name,spin_batch_name,value;
    private String access_key,api_token,college_name;
    Typeface fontAwesomeFont;

    /**
     * Both lists keep a placeholder at index 0, which the listeners map to an empty name.
     */
    private ArrayList<Skill> courseArrayList=new ArrayList<Skill>();
    private ArrayList<Batch> batchArrayList=new ArrayList<Batch>();
    /**
     * Parameter map reused by the course and batch requests. getParams returns this same object,
     * so whatever keys it holds when Volley builds the body are the ones sent.
     */
    private HashMap<String, String> map=new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_course_branch);
        // One queue for the whole activity, used by both requests.
        queue = Volley.newRequestQueue(getApplicationContext());
        relative_layout=findViewById(R.id.discover_relative_layout);
        FontClass.overrideFonts(SearchCourseBranchActivity.this, relative_layout);
        // init must run first: it reads the access key, token and college that
        // getParameterCourseList puts in the request, and it finds the loader view that is shown
        // next.
        init();
        getParameterCourseList();
        progressBarCircular.setVisibility(View.VISIBLE);
    }

    public void getSharedPrecesValue(){
        fontAwesomeFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
        sharedPreferences = getApplicationContext().getSharedPreferences("Connect", MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        college_name = sharedPreferences.getString("college", null);
    }

    public void init()
    {
        getSharedPrecesValue();
        textview_back=findViewById(R.id.text_back);
        rel_spinn_batch=findViewById(R.id.rela_batch);
        text_next=findViewById(R.id.text_next);
        spinner_course=findViewById(R.id.spin_course);
        progressBarCircular=findViewById(R.id.loader_image);
        spinner_batch=findViewById(R.id.spin_batch);

        // The batch row stays hidden until parseBatchResponse receives at least one real batch.
        rel_spinn_batch.setVisibility(View.INVISIBLE);

        txt_clg_name=findViewById(R.id.clg_name);
        // college_name is read from preferences by getSharedPrecesValue, which init calls first.
        txt_clg_name.setText(college_name.toUpperCase());

        FontClass.overrideFonts(getBaseContext(),spinner_batch);
        FontClass.overrideFonts(getBaseContext(),spinner_course);
        textview_back.setTypeface(fontAwesomeFont);


        text_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A spinner whose listener never fired leaves its name null, so "" is stored
                // instead and the next screen always reads a string.
                if(spin_course_name==null)
                {
                    spin_course_name="";
                }
                if(spin_batch_name==null)
                {
                    spin_batch_name="";
                }
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("scourse",spin_course_name);
                editor.putString("sbatch",spin_batch_name);
                // commit writes synchronously, so both values are stored before AllStudentActivity
                // starts and reads them.
                editor.commit();
                Intent intent=new Intent(getApplicationContext(),AllStudentActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                // Finishing drops this screen from the back stack, so Back from the student list
                // does not return here.
                finish();
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        // The Up button opens DiscoverActivity with a left slide and closes this screen, the same
        // path onBackPressed takes.
        if(id==android.R.id.home)
        {

            Intent intent=new Intent(getApplicationContext(),DiscoverActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            finish();


        }




        return onContextItemSelected(item);
    }


    /*course list*/

    public void getParameterCourseList()
    {
        progressBarCircular.setVisibility(View.VISIBLE);
        map.put("accesskey",access_key);
        map.put("apitoken",api_token);
        map.put("college",college_name);

        // At this point the body carries only accesskey, apitoken and college. course is added
        // later by getBatchList into the same map.
        GetCourseListReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/autocomplete/course", map);
    }


    public void GetCourseListReponseFromServer(String route,final HashMap<String, String> map)
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,route, new Response.Listener<String>() {
            public void onResponse(String res) {
                Log.d("spinner course res",res.toString());
                // The loader is hidden before parsing, so it stays hidden even if parsing fails.
                progressBarCircular.setVisibility(View.GONE);
                ParseCourseListReponse(res);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                progressBarCircular.setVisibility(View.GONE);
                try {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout or
                    // with no connection. The body may also not be JSON or may lack errormsg. Each
                    // of these throws into the catch, which shows the generic toast instead of the
                    // server message.
                    Log.e("spinner error response", new String(volleyError.networkResponse.data));
                    String str= new String(volleyError.networkResponse.data);
                    JSONObject jsonObject=new JSONObject(str);
                    String errormsg=jsonObject.getString("errormsg");
                    Toast.makeText(SearchCourseBranchActivity.this,errormsg,Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }

                progressBarCircular.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String,String> getParams() {
                return map;
            }
        };
        // Timeout of 300000 ms (5 minutes) with 1 retry, so one selection can wait up to about 10
        // minutes. Set before queueing, as a dispatcher thread may take the request at once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    public void ParseCourseListReponse(String res)
    {
        // The placeholder goes in first so real courses start at index 1. Example: the reply
        // ["mca","mba"] gives [SELECT COURSE, mca, mba], shown as SELECT COURSE, MCA, MBA.
        courseArrayList.add(new Skill("SELECT COURSE"));
        try{
            // If the reply is not a JSON array of strings, the exception is swallowed. The spinner
            // then gets no adapter, and the placeholder is already in the list.
            JSONArray jsonArray=new JSONArray(res);
            for(int i=0;i<jsonArray.length();i++)
            {
                value=jsonArray.getString(i);
                courseArrayList.add(new Skill(value));
            }
            // Size 1 means the array was empty. The placeholder is swapped for a message, so the
            // spinner still shows one row, and picking it still maps to an empty course.
            if(courseArrayList.size()==1)
            {
                courseArrayList.clear();
                courseArrayList.add(new Skill("No course found!"));
            }


            // CourseAdapter keeps a reference to courseArrayList itself, not a copy.
            CourseAdapter adapter=new CourseAdapter(courseArrayList);
            spinner_course.setAdapter(adapter);
            // Spinner calls onItemSelected for its initial position once the adapter is in place.
            // So a batch request for the empty course goes out as soon as the course list loads.
            spinner_course.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Skill skill=(Skill)adapterView.getItemAtPosition(i);
                    // Entry 0 is the placeholder (or "No course found!") and means no course. A
                    // real course keeps the server's casing; the adapter upper-cases it only for
                    // display.
                    spin_course_name=i==0?"":skill.getText_skil();
                    // A fresh list is assigned rather than cleared. The adapter still attached to
                    // spinner_batch keeps its own list until parseBatchResponse sets a new
                    // adapter.
                    if(batchArrayList.size()!=0)
                    {
                        batchArrayList=new ArrayList<Batch>();
                    }
                    try{
                        // Any exception thrown while building or queueing the request is reported
                        // with a short toast instead of crashing the listener.
                        getBatchList(spin_course_name);
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(SearchCourseBranchActivity.this,"Newtwork not available!",Toast.LENGTH_SHORT).show();
                    }

                    // These run on the main thread before any Volley response can be delivered. So
                    // the batch row is hidden and the loader shown while the request is pending,
                    // and parseBatchResponse then undoes both.
                    rel_spinn_batch.setVisibility(View.INVISIBLE);
                    progressBarCircular.setVisibility(View.VISIBLE);

                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
        catch(Exception e){}
    }



     /*Batch list*/
    public void getBatchList(String course)
    {
        // This writes into the shared map, so the course key replaces the one from the previous
        // selection. The placeholder selection sends course as "".
        map.put("accesskey",access_key);
        map.put("apitoken",api_token);
        map.put("college",college_name);
        map.put("course",course);

        GetBatchListReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/autocomplete/batch", map);
    }


    public void GetBatchListReponseFromServer(String route,final HashMap<String, String> map)
    {
        StringRequest request=new StringRequest(Request.Method.POST, route, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("spinner batch res",response.toString());
                parseBatchResponse(response);
                // The loader is hidden after parsing too, which covers a reply that fails to parse
                // before parseBatchResponse hides it.
                progressBarCircular.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Only logs the server body, with no message to the user. The generic toast
                    // appears only when there is no body to read, for example when networkResponse
                    // is null.
                    Log.e("spinner error response", new String(error.networkResponse.data));
                } catch (Exception e) {
                    CommonUtils.showToast(getApplicationContext());
                }

                progressBarCircular.setVisibility(View.GONE);
            }
        }){

            @Override
            protected Map<String, String> getParams() {

                return map;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(300000,
                1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    public void parseBatchResponse(String res)
    {
        // The list is cleared here and replaced on course selection, because responses can arrive
        // after another selection.
        if(batchArrayList.size()!=0)
        {
            batchArrayList.clear();
        }
        // The placeholder at index 0 is mapped to "" by the batch listener.
        batchArrayList.add(new Batch("SELECT BATCH"));
        try {
            JSONArray jsonArray=new JSONArray(res);
            for(int i=0;i<jsonArray.length();i++){
                value=jsonArray.getString(i);
                batchArrayList.add(new Batch(value));
            }
            progressBarCircular.setVisibility(View.GONE);
            // Example: the reply ["a","b"] gives [SELECT BATCH, a, b], size 3, so the row is
            // revealed. The reply [] leaves size 1, and the row stays hidden.
            if(batchArrayList.size()>1)
            {
                rel_spinn_batch.setVisibility(View.VISIBLE);
            }

            // The adapter is set even when only the placeholder exists, so the spinner always
            // holds the latest reply's list.
            BatchAdapter batchAdapter=new BatchAdapter(batchArrayList);
            spinner_batch.setAdapter(batchAdapter);
            spinner_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Batch batch=(Batch)adapterView.getItemAtPosition(i);
                    // Entry 0 is the "SELECT BATCH" placeholder and means no batch.
                    spin_batch_name=i==0?"":batch.getBatch_name();

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
        catch(Exception e)
        {
        }

    }





    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first. Then DiscoverActivity is started explicitly with the
        // left slide, matching the Up button.
        Intent intent=new Intent(getApplicationContext(),DiscoverActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        finish();
    }




    /*course adapter*/
    private class CourseAdapter implements SpinnerAdapter{
        /**
         * Minimal SpinnerAdapter over the course list it is given. Both the closed and drop-down
         * views are built by getView as centred black text, with no layout file.
         */
        ArrayList<Skill> skill;
        public CourseAdapter(ArrayList<Skill> skill) {
            this.skill=skill;
        }

        @Override
        public int getCount() {
            return skill.size();
        }

        @Override
        public Object getItem(int i) {

            return skill.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are plain positions, which is why hasStableIds reports false.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new view is made on every call and the recycled view argument is ignored, so
            // nothing carries over between rows.
            TextView textView_skill=new TextView(getApplicationContext());
            textView_skill.setTextColor(Color.BLACK);
            textView_skill.setPadding(10,10,0,10);
            textView_skill.setTextSize(16);
            textView_skill.setGravity(Gravity.CENTER);
            // Upper-casing is for display only. The listener reads the original text from the
            // Skill.
            textView_skill.setText(skill.get(i).getText_skil().toUpperCase());

            return textView_skill;
        }

        @Override
        public int getItemViewType(int i) {
            return  android.R.layout.simple_spinner_dropdown_item;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * No-op, so the adapter never notifies the spinner of list changes. New lists reach the
         * screen only through a new adapter.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            return getView(i, view, viewGroup);
        }
    }


    /*batch adapter*/
    private class BatchAdapter implements SpinnerAdapter{
        /**
         * Same minimal SpinnerAdapter as CourseAdapter, over the batch list it is given, with
         * slightly larger text.
         */
        ArrayList<Batch> batch;
        public  BatchAdapter(ArrayList<Batch> batch)
        {
            this.batch=batch;
        }
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            return getView(i, view, viewGroup);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

        }

        @Override
        public int getCount() {
            return batch.size();
        }

        @Override
        public Object getItem(int i) {
            return batch.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            TextView textView_batch=new TextView(getApplicationContext());
            textView_batch.setTextColor(Color.BLACK);
            textView_batch.setPadding(10,10,0,10);
            textView_batch.setTextSize(18);
            textView_batch.setGravity(Gravity.CENTER);
            // Batch names are shown exactly as received, unlike courses.
            textView_batch.setText(batch.get(i).getBatch_name());

            return textView_batch;
        }

        @Override
        public int getItemViewType(int i) {
            return android.R.layout.simple_spinner_dropdown_item;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }


}
