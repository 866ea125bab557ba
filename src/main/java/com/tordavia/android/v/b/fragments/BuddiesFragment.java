/*
 * Shows the signed-in user's friends in a list, a horizontal strip of recommended people, and a
 * multi-select mode for choosing group members. onCreateView calls init, which reads the session
 * keys, sends the recommended request and finds the views. It then calls fetchFriends, which reads
 * friends from the local TordaviaDatabase and asks the server only when that table is empty.
 * ParseFriendList then rewrites the in-memory list, the database rows and the list adapter
 * together. arr_friendList, frnd_adapter and mActionMode are shared by the click handlers, the
 * refresh listener and the action mode. An "Authentication Failed" error from either request wipes
 * the database and preferences and returns to MainActivity.
 */
package com.tordavia.android.v.b.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.activity.PendingRequestsActivity;
import com.tordavia.android.v.b.adapter.FriendListAdapter;
import com.tordavia.android.v.b.adapter.RecomendAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.drawerActivity.DiscoverActivity;
import com.tordavia.android.v.b.groups.GroupDescriptionActivity;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.tordavia.android.v.b.utils.NetworkUtil;
import com.tordavia.android.v.b.utils.ProgressBarCircular;
import com.tordavia.android.v.b.utils.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by an AppCompatActivity, because onListItemSelect casts getActivity() to start
 * the contextual action mode.
 */
public class BuddiesFragment extends Fragment {
    private View rootview;
    private ListView list_friends;
    private FriendListAdapter frnd_adapter;
    private RequestQueue queue;
    private TextView text_discover, text_chat, text_friend_request, textView_no_friend;
    private EditText search_edt_friend;
    private Typeface fontAwesomeFont;
    private RelativeLayout rel_edt_search, rel_pending, rel_recomend, rel_tabbar;
    private String access_key, api_token, friends_id, member_profile, str_groupfriends, str_my_id;
    /**
     * Non-null only while multi-select mode is active. Row taps check it to choose between opening
     * a profile and toggling the row's selection.
     */
    private ActionMode mActionMode;
    private ProgressBarCircular progressBarCircular;
    private SwipeRefreshLayout swipeContainer;
    private TordaviaDatabase connect_db;
    private SharedPreferences sharedPreferences;
    private int barstatus = 1;
    public static final String FRAGMENT_TAG = "2";

    /**
     * Friends shown in list_friends. fetchFriends replaces this list with the database result,
     * while ParseFriendList and the refresh listener clear and refill it in place.
     */
    private List<AllFriend> arr_friendList = new ArrayList<>();
    /**
     * Recommended people. parseRecomendedList clears and refills this list in place and it is
     * never reassigned, so it stays the object passed to RecomendAdapter in
     * setRecycleViewItemsAndClick.
     */
    private List<AllFriend> arr_recomendedList = new ArrayList<>();
    RecyclerView recyclerView_recomended;
    RecomendAdapter recomend_adapter;
    /**
     * Used only by parseRecomendedList to post the strip's adapter refresh.
     */
    private Handler mHandler = new Handler();
    private String scroll_direction = "";

    /**
     * Request parameters for the friends call, kept across calls. getFriendList overwrites the
     * same two keys each time, so the map holds exactly accesskey and apitoken.
     */
    private HashMap<String, String> map = new HashMap<>();
    private FrameLayout fram_layout;
    /**
     * Used only by fetchFriends, which posts with zero delay so the database read runs on a later
     * pass of the message loop rather than inside the caller.
     */
    private Handler handler = new Handler();
    private RelativeLayout relativeLayout_main;

    public BuddiesFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_buddies, container, false);
        // Each view creation gets a new Volley queue, and both the friends and the recommended
        // requests go through it.
        queue = Volley.newRequestQueue(getActivity());
        connect_db = new TordaviaDatabase(getActivity());

        // init must run before the code below, since it assigns textView_no_friend, list_friends,
        // swipeContainer and the other views used here, and it loads the session keys.
        init(rootview);
        // When offline, nothing is loaded, not even the cached database copy. The empty-state
        // TextView is reused to show the offline message.
        if (NetworkUtil.getConnectivityStatusString(getActivity()).equals("unavailable")) {
            textView_no_friend.setVisibility(View.VISIBLE);
            textView_no_friend.setText("Not connected to internet !");
        } else {
            // Argument 1 means the circular loader is shown if the cache is empty and the network
            // must be used.
            fetchFriends(1);

        }

        list_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Outside selection mode a tap opens the friend's profile. Inside it the tap only
                // toggles that row's selection.
                if (mActionMode == null) {
                    // The friend's details go to the profile screen both through the "Connect"
                    // preferences and through extras. commit() writes synchronously, so the values
                    // are stored before the next activity starts.
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    editor.putString("frnd_branch", String.valueOf(arr_friendList.get(i).getBatch()));
                    editor.putString("frnd_profile", arr_friendList.get(i).getProfile_pic());
                    editor.putString("frnd_course", arr_friendList.get(i).getCourse());
                    editor.putString("frnd_name", arr_friendList.get(i).getFirst_name());
                    editor.putString("frnd_clg", arr_friendList.get(i).getClg());
                    editor.putString("frnd_id", arr_friendList.get(i).getFriend_id());
                    editor.putString("shared_previous_screen", "AllBuddies");
                    editor.putString("frnd_roll_no", arr_friendList.get(i).getRoll_no());
                    editor.putString("last_name", arr_friendList.get(i).getLast_name());
                    editor.commit();
                    Intent a = new Intent(getActivity(), FriendProfileActivity.class);
                    a.putExtra("profile_intent", arr_friendList.get(i).getFriend_id());
                    a.putExtra("buddies_profile", "1");
                    a.putExtra("student_tab", "1");
                    a.putExtra("SOURCETAG", "BUDDIES-ALL");
                    startActivity(a);
                    // The host activity is finished after starting the profile, so it is not left
                    // on the back stack.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

                } else {
                    onListItemSelect(i);
                }
            }


        });
        // Pull-to-refresh empties both the in-memory list and the cached rows, so fetchFriends(0)
        // finds the table empty and always calls the server. With 0 the circular loader stays
        // hidden, and the response or error handler stops the swipe spinner.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (arr_friendList.size() != 0) {
                    arr_friendList.clear();
                }
                if (frnd_adapter != null) frnd_adapter.notifyDataSetChanged();
                // Without this delete, fetchFriends would read the old cached rows back and never
                // contact the server.
                connect_db.deleteAllFriends();
                progressBarCircular.setVisibility(View.GONE);
                System.out.println("arr_friendList refresh==" + arr_friendList.size());
                fetchFriends(0);
            }
        });
        rel_pending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent a = new Intent(getActivity(), PendingRequestsActivity.class);
                startActivity(a);
                getActivity().finish();

            }
        });
        // A long press toggles selection whether or not selection mode is already active.
        // Returning true consumes the event, so the click listener does not also fire.
        list_friends.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                onListItemSelect(i);
                return true;
            }
        });
        setRecycleViewItemsAndClick();
        search_edt_friend.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {

                    // The query is lower-cased with the default locale. The matching itself
                    // happens inside FriendListAdapter.filter.
                    String text = cs.toString().toLowerCase(Locale.getDefault());

                    // If no list has loaded yet, frnd_adapter is null and this throws. The catch
                    // below then shows the empty-state text and logs the event.
                    frnd_adapter.filter(text);

                    // Visibility here follows the size of arr_friendList, not the number of rows
                    // left after filtering.
                    if (arr_friendList.size() == 0) {
                        textView_no_friend.setVisibility(View.VISIBLE);
                    } else {
                        textView_no_friend.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    textView_no_friend.setVisibility(View.VISIBLE);
                    Log.e("logger - FriendListFrag", "Set Text NULL");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        return rootview;
    }


    /**
     * Uses the "Connect" preferences file in private mode. Absent values come back
     * as null.
     */
    public void getSharedPrecesValue() {
        // :::::::::::::get shared prefrence values ::::::::::::::::::
        sharedPreferences = getActivity()
                .getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // These three values feed every request built here. If the session was never stored, they
        // are null and go into the parameter maps as null.
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
        str_my_id = sharedPreferences.getString("user", null);
    }

    /**
     * Builds the horizontal recommended strip over arr_recomendedList. The section is shown here
     * only if the list already has entries; otherwise the recommended response makes it visible.
     */
    public void setRecycleViewItemsAndClick() {
        if (arr_recomendedList.size() != 0) {
            rel_recomend.setVisibility(View.VISIBLE);
        }
        recomend_adapter = new RecomendAdapter(arr_recomendedList, getActivity());
        recyclerView_recomended.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView_recomended.setAdapter(recomend_adapter);
        recyclerView_recomended.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView_recomended, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // This is the same preferences hand-off as a friend-row tap. The differences are
                // previous screen "BuddiesFragment", buddies_profile "3", student_tab "2" and
                // relation "NO_RELATION".
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString("frnd_branch", String.valueOf(arr_recomendedList.get(position).getBatch()));
                editor.putString("frnd_profile", arr_recomendedList.get(position).getProfile_pic());
                editor.putString("frnd_course", arr_recomendedList.get(position).getCourse());
                editor.putString("frnd_name", arr_recomendedList.get(position).getFirst_name());
                editor.putString("frnd_clg", arr_recomendedList.get(position).getClg());
                editor.putString("frnd_id", arr_recomendedList.get(position).getFriend_id());
                editor.putString("shared_previous_screen", "BuddiesFragment");
                editor.putString("frnd_roll_no", arr_recomendedList.get(position).getRoll_no());
                editor.putString("last_name", arr_recomendedList.get(position).getLast_name());
                editor.commit();
                Intent a = new Intent(getActivity(), FriendProfileActivity.class);
                a.putExtra("buddies_profile", "3");
                a.putExtra("profile_intent", arr_recomendedList.get(position).getFriend_id());
                a.putExtra("relation", "NO_RELATION");
                a.putExtra("student_tab", "2");
                startActivity(a);
                getActivity().finish();

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    /**
     * Exposes the loader view to callers. It is null until init has run in onCreateView.
     */
    public ProgressBarCircular getProgressBarCircular() {
        return progressBarCircular;
    }

    /**
     * getSharedPrecesValue must come first, because getRecomendedList reads access_key and
     * api_token and the click handlers use sharedPreferences. The recommended request goes out
     * before the views are found, but Volley delivers its callbacks later on the main thread,
     * after init has assigned rel_recomend and the other views they touch.
     */
    public void init(View view) {

        getSharedPrecesValue();
        getRecomendedList();
        relativeLayout_main = view.findViewById(R.id.relative_main);
        // Applies the app font to the whole main layout first; the three icon TextViews then get
        // the FontAwesome typeface loaded from assets.
        FontClass.overrideFonts(getActivity(),relativeLayout_main);
        recyclerView_recomended = view.findViewById(R.id.recycle_list);
        rel_recomend = view.findViewById(R.id.rel_recomended);
        rel_tabbar = view.findViewById(R.id.rel_main);
        fontAwesomeFont = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        rel_edt_search = view.findViewById(R.id.searchlayout);
        search_edt_friend = view.findViewById(R.id.edttext_search);
        rel_pending = view.findViewById(R.id.rel_pending);
        textView_no_friend = view.findViewById(R.id.textView1);
        text_discover = view.findViewById(R.id.txt_discover);
        text_chat = view.findViewById(R.id.txt_chat);
        text_friend_request = view.findViewById(R.id.txt_friend_request);
        text_chat.setTypeface(fontAwesomeFont);
        text_discover.setTypeface(fontAwesomeFont);
        text_friend_request.setTypeface(fontAwesomeFont);
        // Opens MainScreenActivity with main_screen set to "group_create" and closes the host
        // activity.
        text_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(getActivity(), MainScreenActivity.class);
                a.putExtra("main_screen", "group_create");
                startActivity(a);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
        // Opens DiscoverActivity and closes the host activity, using the same slide transition.
        text_discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(getActivity(), DiscoverActivity.class);
                startActivity(a);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

            }
        });
        list_friends = view.findViewById(R.id.list);
        progressBarCircular = view.findViewById(R.id.loader_image);
        swipeContainer = view.findViewById(R.id.swipeContainer);


    }

    /**
     * Stops the search box taking focus while the request is in flight; the success handler turns
     * focus back on.
     */
    void getFriendList(final int showprogress) {
        search_edt_friend.setFocusableInTouchMode(false);
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        getResponseOfFriendList(GlobalConstants.BASE_URL + "/api_mobile/friends", map, showprogress);
    }

    /**
     * Sends the map as POST form parameters. showprogress tells the response handler whether the
     * load came from pull-to-refresh (0) or from startup (1).
     */
    public void getResponseOfFriendList(final String url, final HashMap<String, String> map, final int showprogress) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Friend list res", response.toString());


                        ParseFriendList(response);
                        search_edt_friend.setFocusableInTouchMode(true);
                        progressBarCircular.setVisibility(View.GONE);

                        // Only refresh-triggered loads (showprogress 0) stop the swipe spinner on
                        // success.
                        if (showprogress == 0) {
                            swipeContainer.setRefreshing(false);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        // The error body is expected to be JSON with an "errormsg" field. With no
                        // network response (for example after a timeout) or a non-JSON body, an
                        // exception is thrown and the generic CommonUtils toast is shown instead.
                        try {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                            JSONObject object1 = new JSONObject(new String(error.networkResponse.data));
                            String errormsg = (object1.getString("errormsg"));
                            Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
                            // The message is compared case-insensitively. On "Authentication
                            // Failed" the session ends: the local database and the Connect
                            // preferences are wiped and the app returns to MainActivity.
                            if (object1.getString("errormsg").equalsIgnoreCase("Authentication Failed")) {
                                getActivity().deleteDatabase("TordaviaDB");
                                SharedPreferences settings = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
                                settings.edit().clear().commit();
                                Intent a = new Intent(getActivity(), MainActivity.class);
                                startActivity(a);
                                getActivity().finish();
                            }


                        } catch (final Exception e) {
                            CommonUtils.showToast(getActivity());
                        }

                        // Runs after every failure, whichever branch was taken above, so the
                        // spinner and loader always stop and the empty-state text appears.
                        swipeContainer.setRefreshing(false);
                        progressBarCircular.setVisibility(View.GONE);
                        textView_no_friend.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {


                // Returns the map passed in; for getFriendList that is the fragment's shared map
                // field.
                return map;
            }
        };
        queue.add(stringRequest);
        // Timeout of 300000 ms with one retry and Volley's default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }


    /**
     * Rebuilds the friend list and the cached rows from the response's "friends" array. For
     * example, an array with two valid objects yields two AllFriend entries, two inserted rows and
     * a new adapter showing both.
     */
    public void ParseFriendList(String response) {
        if (arr_friendList.size() != 0) {
            arr_friendList.clear();
        }
        try {


            JSONObject jobj = new JSONObject(response);
            // The "friends" value is read as text and parsed again as an array. A response without
            // this key throws here, before anything is deleted.
            String item_data = jobj.getString("friends");

            JSONArray arr = new JSONArray(item_data);
            try {
                // The cache is cleared only after "friends" has parsed as an array, so a malformed
                // response keeps the old cached rows. A failure of the delete itself is ignored.
                connect_db.deleteAllFriends();
            } catch (Exception e) {

            }
            // Every field is required. A missing key or a non-integer batch throws JSONException
            // and ends the loop; entries already added stay in the list and the database, but the
            // adapter below is not rebuilt.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject Arr_Object = arr.getJSONObject(i);

                String frind_id = Arr_Object.getString("id");
                String frind_istName = Arr_Object.getString("first_name");
                String frind_lastName = Arr_Object.getString("last_name");
                String profile_picture = Arr_Object.getString("profilepicture");
                int batch = Arr_Object.getInt("batch");
                String course = Arr_Object.getString("course");
                String college = Arr_Object.getString("college");
                String rollNumber = Arr_Object.getString("roll_number");

                arr_friendList
                        .add(new AllFriend(frind_id, frind_istName, frind_lastName, profile_picture, batch, course, college, rollNumber));
                // Inserts a second AllFriend built from the same values into the database, apart
                // from the object added to the list.
                connect_db.insertAllFriend(new AllFriend(frind_id, frind_istName, frind_lastName, profile_picture, batch, course, college, rollNumber));

            }

            System.out.println("arr_friendList server===" + arr_friendList.size());
            progressBarCircular.setVisibility(View.GONE);
            if (arr_friendList.size() == 0) {

                textView_no_friend.setVisibility(View.VISIBLE);
            } else {
                textView_no_friend.setVisibility(View.GONE);

            }

            // The response can arrive after the fragment has detached, so the adapter is built
            // only while an activity is still attached.
            if (getActivity() != null) {
                frnd_adapter = new FriendListAdapter(getActivity(), arr_friendList);
                list_friends.setAdapter(frnd_adapter);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses its own local map, so it never shares parameters with the friends request's map field.
     */
    void getRecomendedList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        getResponseOfRecomended(GlobalConstants.BASE_URL + "/api_mobile/friends/recommended", map);
    }


    public void getResponseOfRecomended(final String url, final HashMap<String, String> map) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Recomend list res", response.toString());
                        // The section is shown even if the returned list turns out to be empty.
                        if (rel_recomend.getVisibility() == View.GONE) {
                            rel_recomend.setVisibility(View.VISIBLE);
                        }
                        parseRecomendedList(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        try {
                            Log.e("Friend error response", new String(error.networkResponse.data));
                            JSONObject object1 = new JSONObject(new String(error.networkResponse.data));
                            String errormsg = (object1.getString("errormsg"));
                            Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
                            if (object1.getString("errormsg").equalsIgnoreCase("Authentication Failed")) {
                                getActivity().deleteDatabase("TordaviaDB");
                                SharedPreferences settings = getActivity().getSharedPreferences("Connect", Context.MODE_PRIVATE);
                                settings.edit().clear().commit();
                                Intent a = new Intent(getActivity(), MainActivity.class);
                                startActivity(a);
                                getActivity().finish();
                            }


                        } catch (final Exception e) {
                            CommonUtils.showToast(getActivity());
                        }

                        // A recommended-list failure also stops the friends spinner, hides the
                        // loader and shows the no-friends text, just like a friends failure.
                        swipeContainer.setRefreshing(false);
                        progressBarCircular.setVisibility(View.GONE);
                        textView_no_friend.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {


                return map;
            }
        };
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Reads the same item format as ParseFriendList, but nothing is written to the database. A
     * JSONException leaves whatever entries were already added and skips the adapter refresh.
     */
    public void parseRecomendedList(String response) {
        if (arr_recomendedList.size() != 0) {
            arr_recomendedList.clear();
        }
        try {


            JSONObject jobj = new JSONObject(response);
            String item_data = jobj.getString("friends");

            JSONArray arr = new JSONArray(item_data);

            for (int i = 0; i < arr.length(); i++) {
                JSONObject Arr_Object = arr.getJSONObject(i);

                String frind_id = Arr_Object.getString("id");
                String frind_istName = Arr_Object.getString("first_name");
                String frind_lastName = Arr_Object.getString("last_name");
                String profile_picture = Arr_Object.getString("profilepicture");
                int batch = Arr_Object.getInt("batch");
                String course = Arr_Object.getString("course");
                String college = Arr_Object.getString("college");
                String rollNumber = Arr_Object.getString("roll_number");


                arr_recomendedList
                        .add(new AllFriend(frind_id, frind_istName, frind_lastName, profile_picture, batch, course, college, rollNumber));
            }

            // Swaps in the same adapter with removeAndRecycleExistingViews set to true, then
            // notifies it, so the strip redraws from the refilled list.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView_recomended.swapAdapter(recomend_adapter, true);
                    recomend_adapter.notifyDataSetChanged();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the database first and uses the network only when the cache is empty. For example, on
     * first launch the table is empty, so with showprogress 1 the loader appears and the server is
     * called; later launches read the rows and skip the server.
     */
    public void fetchFriends(final int showprogress) {
        handler.postDelayed(new Runnable() {
            public void run() {

                // Reassigns the field to the list the database returns. Code that still holds the
                // previous list object no longer sees arr_friendList.
                arr_friendList = connect_db.getFriendList();
                if (!arr_friendList.isEmpty()) {
                    search_edt_friend.setFocusableInTouchMode(true);
                    if (getActivity() != null) {
                        System.out.println("arr_friendList database===" + arr_friendList.size());
                        frnd_adapter = new FriendListAdapter(getActivity(), arr_friendList);
                        list_friends.setAdapter(frnd_adapter);
                    }

                } else {
                    // A refresh (0) shows only the swipe spinner, not the circular loader.
                    if(showprogress!=0){
                        progressBarCircular.setVisibility(View.VISIBLE);
                    }
                    getFriendList(showprogress);
                }
            }
        }, 0);
    }

    /**
     * Contextual mode for choosing group members. While it is active, swiping, the search bar, the
     * recommended strip and the tab bar are disabled or hidden.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            swipeContainer.setEnabled(false);
            rel_edt_search.setVisibility(View.GONE);
            rel_recomend.setVisibility(View.GONE);
            rel_tabbar.setVisibility(View.GONE);

            search_edt_friend.setFocusableInTouchMode(false);
            mode.getMenuInflater().inflate(R.menu.member_list, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.done:

                    // The selected rows are joined into two strings. For example, ids "12" and
                    // "45" with first names X and Y build "12,45," and "X,Y,". Cutting at
                    // lastIndexOf(",") then gives "12,45" and "X,Y".
                    SparseBooleanArray selected = frnd_adapter
                            .getSelectedIds();
                    StringBuilder str_builder = new StringBuilder();
                    StringBuilder str_builder1 = new StringBuilder();

                    for (int i = 0; i < selected.size(); i++) {
                        if (selected.valueAt(i)) {
                            AllFriend selectedItem = frnd_adapter
                                    .getItem(selected.keyAt(i));

                            // These per-item assignments are overwritten by the trimmed strings
                            // after the loop.
                            friends_id = selectedItem.getFriend_id();
                            member_profile = selectedItem.getFirst_name();

                            str_builder.append(selectedItem.getFriend_id() + ",");
                            str_builder1.append(selectedItem.getFirst_name() + ",");

                        }
                    }

                    friends_id = str_builder.toString().substring(0,
                            str_builder.lastIndexOf(","));

                    member_profile = str_builder1.toString().substring(0,
                            str_builder1.lastIndexOf(","));

                    str_groupfriends = friends_id;
                    // The minimum is checked against selected.size(), the number of entries in the
                    // array. Returning true while staying in the mode lets the user pick more
                    // rows.
                    if (selected.size() < 2) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),
                                    "Please select atleast 2 buddies!",
                                    Toast.LENGTH_SHORT).show();
                        }

                        return true;
                    } else {
                        Intent a = new Intent(getActivity(),
                                GroupDescriptionActivity.class);
                        a.putExtra("friend_id", str_groupfriends);
                        a.putExtra("member_prof", member_profile);
                        startActivity(a);
                        // Finishing the mode runs onDestroyActionMode, which restores the hidden
                        // views and clears the selection before the host activity closes.
                        mode.finish();
                        getActivity().finish();
                        return true;
                    }

                default:
                    return false;
            }

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Restores everything that onCreateActionMode hid; the recommended strip becomes
            // visible even if it has no items.
            swipeContainer.setEnabled(true);
            rel_edt_search.setVisibility(View.VISIBLE);
            rel_recomend.setVisibility(View.VISIBLE);
            rel_tabbar.setVisibility(View.VISIBLE);
            search_edt_friend.setFocusableInTouchMode(true);

            // Clearing the field lets row taps open profiles again.
            mActionMode = null;
            frnd_adapter.removeSelection();
        }
    }

    /**
     * The first selected row starts the action mode, and clearing the last one finishes it. While
     * the mode is active, the title shows the count; for example, three rows give "3 selected".
     */
    private void onListItemSelect(int position) {
        frnd_adapter.toggleSelection(position);
        boolean hasCheckedItems = frnd_adapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(frnd_adapter
                    .getSelectedCount()) + " selected");
    }

}
