/*
 * Shows a searchable, paged list of students for the college, course and batch saved in the
 * "Connect" preferences, and opens a friend profile when one is tapped. onCreate runs init, which
 * reads the preferences, sets up the toolbar and adds the "Load more" footer, then asks for page 1
 * with an empty search term. Every load goes from getStudentListParam, which builds the POST
 * parameters, to GetStudentListReponseFromServer, which queues a Volley request whose response
 * reaches ParseStudentListData. The search box and the footer button share two fields:
 * current_page, and click_search, which decides whether a response replaces or extends
 * arr_studentList.
 */
package com.tordavia.android.v.b.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.StudentListAdapter;
import com.tordavia.android.v.b.model.Student;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllStudentActivity extends AppCompatActivity {

    /**
     * Volley tag put on every list request this screen sends, so cancelAll can drop the pending
     * ones together; BlockListActivity queues its request under the same literal string.
     */
    public static final String LIST_REQUESTS = "CustomTags:LIST_REQUESTS";

    private Global global;

    /**
     * Replaced by a fresh map on each call to getStudentListParam, so the field only ever points
     * at the parameters of the latest request.
     */
    private HashMap<String, String> map = new HashMap<>();

    private ProgressBarCircular progressBar;
    private Typeface fontAwesomeFont;
    private SharedPreferences sharedPreferences;
    private EditText search_edt_student;
    private ListView list_students;
    private TextView text_home, txt_nostude;
    private View footerView;
    private RelativeLayout relative_layout;
    private Intent getintent;
    private StudentListAdapter studentListAdapter;
    /**
     * Rows gathered across pages. The item click listener uses the tapped position as an index
     * here, which matches because the list has no header views.
     */
    private List<Student> arr_studentList = new ArrayList<>();
    /**
     * Page sent with the next request: it starts at 1, the search box resets it to 1 and the
     * footer button adds one.
     */
    private int current_page = 1;
    private TextView mTitle;
    /**
     * 1 marks a new search (pending list requests are cancelled and the old rows cleared), 0 marks
     * a next page (rows are appended). It starts at 0, so the first load appends onto the empty
     * list.
     */
    private int click_search = 0;
    private String access_key, api_token, str_clg, str_course, str_batch, str_gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_student);
        global = (Global) getApplicationContext();
        // Kept so the college_name, batch and course extras can be passed on to the profile
        // screen.
        getintent=getIntent();
        relative_layout = findViewById(R.id.search_rel_layout);
        FontClass.overrideFonts(AllStudentActivity.this, relative_layout);
        init();
        // First load: empty term, page 1, click_search still 0.
        getStudentListParam("");

        /**
         * Listener on list
         */
        list_students.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // The tapped student's fields are saved under the frnd_* keys; commit writes them
                // synchronously, so they are stored before the profile screen starts.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("frnd_branch", String.valueOf(arr_studentList.get(position).getBatch()));
                editor.putString("frnd_profile", arr_studentList.get(position).getProfile_pic());
                editor.putString("frnd_course", arr_studentList.get(position).getCourse());
                editor.putString("frnd_name", arr_studentList.get(position).getFirst_name());
                editor.putString("frnd_clg", arr_studentList.get(position).getClg());
                editor.putString("frnd_id", arr_studentList.get(position).getId());
                editor.putString("shared_request_id", arr_studentList.get(position).getRequest_id());
                editor.putString("shared_previous_screen", "AllStudent");
                editor.putString("frnd_roll_no", arr_studentList.get(position).getRoll_number());
                editor.putString("last_name", arr_studentList.get(position).getLast_name());
                editor.commit();
                System.out.println("shared_friend=="+arr_studentList.get(position).getRoll_number());
                Intent intent = new Intent(getApplicationContext(),
                        FriendProfileActivity.class);
                intent.putExtra("buddies_profile", "3");
                intent.putExtra("profile_intent", arr_studentList.get(position).getId());
                intent.putExtra("relation", arr_studentList.get(position).getRelation());
                intent.putExtra("COLLEGE", getintent.getStringExtra("college_name"));
                intent.putExtra("BATCH", getintent.getStringExtra("batch"));
                intent.putExtra("COURSE", getintent.getStringExtra("course"));
                intent.putExtra("student_tab", "2");
                startActivity(intent);
                // This screen leaves the back stack; going back from the profile does not return
                // here.
                finish();

            }
        });


        search_edt_student.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                try {
                    // Any edit starts again from page 1, whether the box was cleared or typed
                    // into.
                    current_page = 1;
                    // Each keystroke sends its own request. Typing "ab" sends "a" then "ab", and
                    // because click_search is 1 the "ab" request cancels the "a" one if it has not
                    // finished.
                    if (s.toString().length() == 0) {
                        click_search = 1;
                        getStudentListParam("");
                        // Only the unfiltered list gets the "Load more" footer. Search results are
                        // shown without paging. The footer is no list item: only its button reacts.
                        list_students.addFooterView(footerView, null, false);
                    } else {
                        click_search = 1;
                        txt_nostude.setVisibility(View.GONE);
                        getStudentListParam(s.toString());
                        list_students.removeFooterView(footerView);
                    }
                } catch (Exception e) {
                    // Any exception while starting the reload leaves the empty-state text showing.
                    txt_nostude.setVisibility(View.VISIBLE);
                    Log.e("logger - All student","Set Text NULL");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }
    /**
     * Hides the default title and shows the fixed text "Search Results" in the toolbar's own title
     * view, with the up arrow enabled.
     */
    public void ShowToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FontClass.overrideFonts(getApplicationContext(), toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitle.setText("Search Results");
    }
    /**
     * Get shared preference value
     */
    public void getSharedPrecesValue() {

        // Every value defaults to null when the key is absent.
        sharedPreferences = getApplicationContext().getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_clg = sharedPreferences.getString("college", null);
        str_course = sharedPreferences.getString("scourse", null);
        // sbatch and scourse may hold the prompt texts "SELECT BATCH" and "SELECT COURSE", which
        // getStudentListParam turns into empty strings.
        str_batch = sharedPreferences.getString("sbatch", null);
    }

    /**
     * Initializing all local variable
     */
    public void init() {

        // Runs first, because the filter fields read here are needed by getStudentListParam and
        // sharedPreferences is needed by the item click listener.
        getSharedPrecesValue();
        ShowToolbar();

        list_students = findViewById(R.id.list);
        txt_nostude = findViewById(R.id.textView1);
        progressBar = findViewById(R.id.img_progress);
        fontAwesomeFont = Typeface.createFromAsset(getAssets(),  "fontawesome-webfont.ttf");
        search_edt_student = findViewById(R.id.edttext_search);
        text_home = findViewById(R.id.txt_home);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView  = layoutInflater.inflate(R.layout.list_footer,null,false);
        // The footer is added here, before any adapter is set, because older ListView versions
        // reject addFooterView after setAdapter. It is not selectable, so a tap beside its button
        // reaches no item click (which would read past the end of the list).
        list_students.addFooterView(footerView, null, false);
        footerView.findViewById(R.id.btnLoadMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next page: click_search 0 makes the response append and leaves pending requests
                // alone. After page 1 is shown, a tap sends page 2 with an empty search term.
                click_search = 0;
                current_page = current_page + 1;
                getStudentListParam("");
            }
        });
    }

    /**
     * Get student with search result
     *
     * @param search_term
     */
    public void getStudentListParam(String search_term) {


        // The spinner stays visible until the response is parsed or the request fails.
        txt_nostude.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The prompt text is written back to the field as an empty string, so later requests also
        // send an empty batch or course.
        if (str_batch.equalsIgnoreCase("SELECT BATCH")) {
            str_batch = "";
        }
        if (str_course.equalsIgnoreCase("SELECT COURSE")) {
            str_course = "";
        }
        // Each request gets a map of its own, so a later call cannot change the page or term
        // that a request still waiting to be sent carries.
        map = new HashMap<>();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("college", str_clg);
        map.put("course", str_course);
        map.put("batch", str_batch);
        map.put("searchterm", search_term);
        map.put("page",String .valueOf(current_page));

        GetStudentListReponseFromServer( GlobalConstants.BASE_URL + "/api_mobile/discover", map);
    }

    /**
     * Send request to server through volley
     *
     * @param url
     * @param map
     */
    public void GetStudentListReponseFromServer(String url, final HashMap<String, String> map) {

        // Drops any list request still pending so an older, slower response cannot overwrite the
        // newer one. A next page (click_search = 0) only appends, so it keeps the page before it.
        RequestQueue requestQueue = Global.getInstance().getRequestQueue();
        // Only a new search cancels; a "Load more" request leaves the earlier page requests in
        // place.
        if (requestQueue != null && click_search == 1) {
            requestQueue.cancelAll(LIST_REQUESTS);
        }


        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("student list res", response.toString());
                        // Volley calls this on the main thread, so the parser may touch the views
                        // directly.
                        ParseStudentListData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // When no HTTP response arrived, as after a timeout, networkResponse
                            // is null; the catch then shows the generic toast instead of the
                            // server's "errormsg".
                            Log.e("student error response", new String(error.networkResponse.data));
                            String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
                            Toast.makeText(AllStudentActivity.this, errormsg, Toast.LENGTH_SHORT).show();
                            // The raw error body is stored on the application object.
                            global.setResponse(new String(error.networkResponse.data));

                        } catch (Exception e) {
                            CommonUtils.showToast(getApplicationContext());
                        }
                        // Runs on both paths, so the spinner never stays up after an error.
                        progressBar.setVisibility(View.GONE);

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley reads the POST parameters from this request's own map when it sends the
                // request.
                return map;
            }

        };
        // 300000 ms timeout with one retry. With multiplier 1.0 the retry waits 300000 + 300000 ×
        // 1.0 = 600000 ms, so the two attempts can take about 15 minutes in total. Set before
        // queueing, as a dispatcher thread may take the request at once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Global.getInstance().addToRequestQueue(stringRequest, LIST_REQUESTS);
    }


    /**
     * Parsing student list data
     *
     * @param response
     */
    public void ParseStudentListData(String response) {

        try {
            // The outer "results" holds an object whose own "results" is the student array.
            // Reading it with getString and parsing again accepts both a nested object and a
            // JSON-encoded string.
            JSONObject object = new JSONObject(response);
            String str_result = object.getString("results");
            JSONObject studObj=  new JSONObject(str_result);
            String result=studObj.getString("results");
            JSONArray jsonArray = new JSONArray(result);
            // An empty page means no more rows, so the footer is removed and hidden.
            if(studObj.getJSONArray("results").length()==0)
            {
                try {
                    list_students.removeFooterView(footerView);
                    footerView.setVisibility(View.GONE);

                } catch (Exception e) {

                }
            }
            // A new search replaces the rows; a next page keeps them and appends.
            if(click_search == 1 && arr_studentList.size() !=0)
            {
                arr_studentList.clear();
            }
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject obj = jsonArray.getJSONObject(i);
                String frind_id = obj.getString("id");
                String frind_istName = obj.getString("first_name");
                String frind_lastName = obj.getString("last_name");
                String profile_picture = obj.getString("profilepicture");
                String roll_number = obj.getString("roll_number");
                // Every field is required and "batch" must be an integer. One bad entry throws
                // JSONException, which skips the rest of this method; the catch hides the progress
                // bar and shows the generic toast.
                int batch = obj.getInt("batch");
                String course = obj.getString("course");
                String college = obj.getString("college");
                String relation = obj.getString("relation");
                String request_id = obj.getString("request_id");

                arr_studentList.add(new Student(frind_id, profile_picture,
                        batch, course, frind_lastName, frind_istName, college, relation, request_id,roll_number));
            }
            progressBar.setVisibility(View.GONE);
            // The empty-state text depends on the whole gathered list, not only on this page.
            if (arr_studentList.size() == 0) {
                txt_nostude.setVisibility(View.VISIBLE);
            } else {
                txt_nostude.setVisibility(View.GONE);
            }
            // The 20-row limit is checked on the whole gathered list. Page 1 with 20 rows keeps
            // the footer; page 2 with 5 makes 25, so it still stays until an empty page arrives.
            if(arr_studentList.size() < 20){
                footerView.setVisibility(View.GONE);
                try {
                    list_students.removeFooterView(footerView);

                } catch (Exception e) {
                    System.out.println("exception in remove footer=="+e);
                }
            }
            else{
                footerView.setVisibility(View.VISIBLE);
            }

            // The adapter is rebuilt on every page. The first visible row is read first so the
            // scroll position can be restored afterwards.
            int currentPosition = list_students.getFirstVisiblePosition();
            studentListAdapter = new StudentListAdapter(getApplicationContext(), arr_studentList);
            list_students.setAdapter(studentListAdapter);

            // Puts the row that was first before the rebuild back at the top, with no pixel
            // offset.
            list_students.setSelectionFromTop(currentPosition, 0);


        } catch (JSONException e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            CommonUtils.showToast(getApplicationContext());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The toolbar's up arrow returns to SearchCourseBranchActivity with a slide animation
            // and closes this screen.
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(),
                        SearchCourseBranchActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left,
                        R.anim.slide_out_left);
                finish();
                break;

        }
        return onContextItemSelected(item);
    }
    /**
     * set default device back buttton
     */
    @Override
    public void onBackPressed() {
        // The device back button also opens SearchCourseBranchActivity with a slide animation,
        // then finishes this screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), SearchCourseBranchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_left);
        finish();
    }
}
