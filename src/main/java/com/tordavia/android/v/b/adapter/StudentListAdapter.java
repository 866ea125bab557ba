/*
 * Shows a list of students, each row with a name, course and batch, a profile picture and one set
 * of friend-request widgets picked by the student's relation string. A click on Send, Confirm or
 * Delete first sets the row to "progress", which shows a spinner, and then POSTs to the server
 * through Volley. The reply handlers turn the result back into a relation and call update, which
 * redraws the list. Every request carries the access key and token read once from the "Connect"
 * preferences in the constructor. filter rebuilds the shown list from a copy of the students taken
 * at construction.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.model.Student;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StudentListAdapter extends BaseAdapter
{
    /**
     * The rows are drawn from this list. It is the same list object the caller passed in, and
     * filter clears and refills it in place, so the caller sees those changes.
     */
    private List<Student> list_student;

    /**
     * Copy of the students present at construction. filter always reads from it, and no other code
     * here changes it later.
     */
    private List<Student> search_student;
    /**
     * The student most recently bound by getView. Both readPost methods use a local variable of
     * the same name instead.
     */
    private Student student;
    /**
     * Each request method replaces this with a fresh map, so a queued request keeps its own
     * parameters.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private String str_rollNo, api_token, access_key;
    private RequestQueue queue;
    private TordaviaDatabase tordaviaDatabase;
    private Context c;
    private SharedPreferences sharedPreferences;
    private LayoutInflater inFlater;
    private Global global;
    /**
     * getView sets this on every call, so it refers to the holder of the row bound last.
     */
    private ViewHolder holder = null;
    /**
     * Credentials and roll number are read once here, so later changes to the preferences are not
     * seen by this adapter.
     */
    public StudentListAdapter(Context c, List<Student> list_student){
        this.c = c;
        this.list_student = list_student;
        inFlater = LayoutInflater.from(c);
        // Each adapter creates its own Volley request queue, and every request from this class is
        // sent through it.
        queue = Volley.newRequestQueue(c);
        sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        tordaviaDatabase = new TordaviaDatabase(c);

        access_key = sharedPreferences.getString("accesskey", "");
        api_token = sharedPreferences.getString("token", "");
        str_rollNo = sharedPreferences.getString("roll", "");

        search_student = new ArrayList<Student>();
        search_student.addAll(list_student);
    }

    @Override
    public int getCount() {
        return list_student.size();
    }

    @Override
    public Student getItem(int i) {
        return list_student.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow list order and change after filter.
        return i;
    }

    /**
     * Writes the new relation and stores the object back at position, a valid index in the
     * current list_student, or -1 when the student is no longer in it. The redraw makes getView
     * choose the matching set of action widgets.
     */
    public void update(Student object, int position, String send_request){
        // The relation is set on the object even when position is -1, so a student that was
        // filtered out still carries the new state when it is shown again.
        object.setRelation(send_request);
        if (position >= 0) {
            list_student.set(position, object);
        }
        notifyDataSetChanged();
    }


    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {


        // Inflation and view lookups happen only for new views. A recycled view gets its holder
        // back from the tag.
        if (convertView == null) {

            holder = new ViewHolder();


            convertView = inFlater.inflate(R.layout.student_list_items, viewGroup, false);

            // Get Component reference.
            holder.txt_name = convertView.findViewById(R.id.text_one);
            holder.txt_batch = convertView.findViewById(R.id.text_two);
            holder.txt_send_request=convertView.findViewById(R.id.send_request);
            holder.txt_delete_request=convertView.findViewById(R.id.deleterequest);
            holder.txt_pending_request=convertView.findViewById(R.id.pendingRequest);
            holder.txt_already_friends=convertView.findViewById(R.id.alreadyfriends);
            holder.txt_confirm_friend=convertView.findViewById(R.id.confirm_friend);
            holder.txt_delete_friend=convertView.findViewById(R.id.delet_friend);
            holder.recent_image_prof=convertView.findViewById(R.id.img_profile);
            holder.img_progress=convertView.findViewById(R.id.img_progress);
            holder.student_adapter_relative = convertView.findViewById(R.id.rel_main);
            // Fonts are overridden only at inflation, and recycled views keep them.
            FontClass.overrideFonts(c, holder.student_adapter_relative);
            convertView.setTag(holder);


        } else {

            // Restore holder.
            holder = (ViewHolder) convertView.getTag();

        }

        // Get model data.
        student = list_student.get(i);

        // Relations are compared ignoring case. Any value not matched below, including the "false"
        // set after a request is sent, falls through to the pending label.
        if(student.getRelation().equalsIgnoreCase("REQUEST_RECEIVED")){
            holder.txt_delete_friend.setVisibility(View.VISIBLE);
            holder.txt_confirm_friend.setVisibility(View.VISIBLE);

            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.txt_already_friends.setVisibility(View.GONE);
            holder.img_progress.setVisibility(View.GONE);
        }
        else if(student.getRelation().equalsIgnoreCase("NO_RELATION")){
            holder.txt_delete_friend.setVisibility(View.GONE);
            holder.txt_confirm_friend.setVisibility(View.GONE);

            holder.txt_send_request.setVisibility(View.VISIBLE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.txt_already_friends.setVisibility(View.GONE);
            holder.img_progress.setVisibility(View.GONE);
        }
        else if(student.getRelation().equalsIgnoreCase("ALREADY_FRIENDS")){
            holder.txt_delete_friend.setVisibility(View.GONE);
            holder.txt_confirm_friend.setVisibility(View.GONE);

            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.txt_already_friends.setVisibility(View.VISIBLE);
            holder.img_progress.setVisibility(View.GONE);
        }
        else if(student.getRelation().equalsIgnoreCase("progress")){
            // "progress" is set by the click handlers while a request is in flight, so every
            // action widget is hidden and only the spinner shows.
            holder.txt_delete_friend.setVisibility(View.GONE);
            holder.txt_confirm_friend.setVisibility(View.GONE);

            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.GONE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.txt_already_friends.setVisibility(View.GONE);
            holder.img_progress.setVisibility(View.VISIBLE);
        }


        else{

            // For example, after a sent request the relation is "false", none of the four checks
            // match, and this branch shows only the pending label.
            holder.txt_delete_friend.setVisibility(View.GONE);
            holder.txt_confirm_friend.setVisibility(View.GONE);
            holder.img_progress.setVisibility(View.GONE);
            holder.txt_send_request.setVisibility(View.GONE);
            holder.txt_pending_request.setVisibility(View.VISIBLE);
            holder.txt_delete_request.setVisibility(View.GONE);
            holder.txt_already_friends.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so each one uses the position i of the row it was
        // last bound to.
        holder.txt_send_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden right away. The update call then redraws the row in the
                // "progress" state.
                holder.txt_send_request.setVisibility(View.INVISIBLE);
                update(list_student.get(i), i, "progress");


                // list_student.get(i) still gives the same student, because update put the object
                // back at index i.
                sendFriendRequest(list_student.get(i).getId(), i, list_student.get(i).getFirst_name());

            }
        });

        holder.txt_delete_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.txt_delete_friend.setVisibility(View.INVISIBLE);
                holder.txt_confirm_friend.setVisibility(View.INVISIBLE);

                update(list_student.get(i), i, "progress");


                // For a rejection only the request id and the verdict matter. The empty strings
                // and batch 0 are never read, because the success handler stores a friend only for
                // "YAY".
                acceptRejectRequest(list_student.get(i).getRequest_id(), "NAY", i,"","","",""
                        ,0,"","","");

            }
        });

        holder.txt_confirm_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.txt_delete_friend.setVisibility(View.INVISIBLE);
                holder.txt_confirm_friend.setVisibility(View.INVISIBLE);

                update(list_student.get(i), i, "progress");

                // For an approval the student's details are passed along, so the success handler
                // can store the new friend in the local database.
                acceptRejectRequest(list_student.get(i).getRequest_id(), "YAY", i,
                        list_student.get(i).getId(),
                        list_student.get(i).getFirst_name(),
                        list_student.get(i).getLast_name(),
                        list_student.get(i).getProfile_pic(),
                        list_student.get(i).getBatch(),
                        list_student.get(i).getCourse(),
                        list_student.get(i).getClg(),
                        list_student.get(i).getRoll_number());
            }
        });

        // Set data into TextViews
        holder.txt_name.setText((student.getFirst_name() + " " + student.getLast_name()).toUpperCase());
        holder.txt_batch.setText(student.getCourse()+" - "+student.getBatch());


        // Any exception from Picasso is caught and logged, so the row is still returned without a
        // new image.
        try{
            Picasso.with(c)
                    .load(student.getProfile_pic())
                    .into(holder.recent_image_prof);

        }catch(Exception e){
            Log.e("logger - ChatActivity", "Cannot put image into holder. Details: " + e.toString());
        }

        return convertView;
    }


    /**
     * POSTs the target student's id, along with the credentials, to the request/create endpoint.
     */
    public void sendFriendRequest(String student_id_for_friend, int position,
                                  String name) {

        // A map of its own for each request, which the network thread reads after this returns.
        map = new HashMap<String, String>();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("student_id", student_id_for_friend);



        String url = GlobalConstants.BASE_URL+"/api_mobile/request/create";
        readPost(url, map, position, name);
    }



    /**
     * Success and a refusal from the server set the relation to "false", so the row ends up with
     * the pending label. With no reply (timeout, no network) the row gets its send button back.
     */
    public void readPost(String URL, final HashMap<String, String> map, final int pos, final String name){
        // The student is taken now: by the time the reply comes, the list may hold other students.
        final Student student = list_student.get(pos);
        // The success handler ignores the body of the response and treats any reply as a request
        // that was sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("request succcess res", response.toString());


                        holder.txt_send_request.setVisibility(View.INVISIBLE);
                        Toast.makeText(c, "You sent a friend request" + " to " + name, Toast.LENGTH_SHORT).show();


                        // indexOf finds the student by equals. It gives -1 if the student is not
                        // in the current list, for example after filter, and update then only
                        // changes the object.
                        update(student, list_student.indexOf(student), "false");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        if (error.networkResponse != null) {
                            Log.e("request error response", new String(error.networkResponse.data));
                            Toast.makeText(c, "Relation already exists", Toast.LENGTH_SHORT).show();
                            update(student, list_student.indexOf(student), "false");
                        } else {
                            CommonUtils.showToast(c);
                            // Without a reply the relation goes back to "NO_RELATION", which shows
                            // the Send button again.
                            update(student, list_student.indexOf(student), "NO_RELATION");
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these parameters as a form-encoded POST body.
                return map;
            }
        };
        // 300000 ms is a 5-minute first timeout with one retry. Volley grows the timeout by
        // timeout × 1.0 on retry, so the second attempt waits 600000 ms. Set before queueing, as
        // a dispatcher thread may take the request at once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    //accept or reject request

    public void acceptRejectRequest(String request_id, String verdict, int pos, String str_student_id,
                                    String str_name, String str_last_name,
                                    String str_pic, int batch, String str_course, String str_clg_name, String str_roll_no) {

        // A new map is made for each request, so a request still waiting in the queue keeps its
        // own parameters.
        map = new HashMap<String, String>();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("request_id", request_id);
        map.put("verdict", verdict);


        String url = GlobalConstants.BASE_URL+"/api_mobile/request/respond";
        // This call resolves to the twelve-argument readPost overload, which handles the accept or
        // reject reply.
        readPost(url, map, verdict, pos, str_student_id,str_name, str_last_name, str_pic, batch,
                str_course, str_clg_name, str_roll_no);

    }

    /**
     * Sends the accept or reject request. On success the row becomes friends for "YAY" and no
     * relation otherwise. On failure the row shows the Confirm and Delete buttons again.
     */
    public void readPost(String URL, final HashMap<String, String> map, final String verdict,
                         final int pos, final String id, final String str_name,
                         final String str_last_name, final String str_pic,
                         final int batch, final String str_course, final String str_clg_name,
                         final String str_roll_no){
        // The student is taken now: by the time the reply comes, the list may hold other students.
        final Student student = list_student.get(pos);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.d("verdict list res", response.toString());


                        // The relation is set before the branch. For any verdict other than "YAY",
                        // the update below replaces it with "NO_RELATION".
                        student.setRelation("ALREADY_FRIENDS");

                        if(verdict.equalsIgnoreCase("YAY")) {
                            // A friend record is stored in the local database only when the
                            // request is accepted.
                            tordaviaDatabase.insertAllFriend(new AllFriend(id, str_name, str_last_name,
                                            str_pic, batch, str_course, str_clg_name, str_roll_no)

                            );

                            // update() stores the object back at its index and redraws the list.
                            update(student, list_student.indexOf(student), "ALREADY_FRIENDS");
                            Toast.makeText(c, "Friend Request Accepted", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            update(student, list_student.indexOf(student), "NO_RELATION");
                            Toast.makeText(c, "Friend Request Rejected", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        try{
                            // With no networkResponse, these lines throw. So does a body that is
                            // not JSON or has no "errormsg" key. Each of these cases lands in the
                            // catch block and shows the generic toast.
                            Log.e("verdict error response", new String(error.networkResponse.data));
                            String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
                            Toast.makeText(c, ""+errormsg, Toast.LENGTH_SHORT).show();
                        }catch (Exception e){
                            CommonUtils.showToast(c);
                        }
                        // The answer was not taken, so the row gets its Confirm and Delete buttons back.
                        update(student, list_student.indexOf(student), "REQUEST_RECEIVED");

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }


    public void filter(String charText) {
        // Both the query and the first names are lower-cased with the default locale, so the match
        // ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        // The shown list is emptied first, and then refilled from the copy taken at construction.
        list_student.clear();
        if (charText.length() == 0) {
            list_student.addAll(search_student);
        }
        else
        {
            for (Student dtf : search_student)
            {
                // Only the first name is checked, as a substring. For example, the query "an"
                // matches "Daniel" but does not match a student whose first name lacks "an", even
                // if the last name contains it.
                if (dtf.getFirst_name().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    list_student.add(dtf);
                }
            }
        }
        // The list is redrawn, and each row is bound again with its current relation.
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row, so recycled rows skip findViewById.
     */
    class ViewHolder{

        TextView txt_date, txt_name, txt_batch, txt_send_request, txt_delete_request, txt_pending_request
                , txt_already_friends, txt_confirm_friend, txt_delete_friend;
        ImageView recent_image_prof;
        ProgressBar img_progress;
        private RelativeLayout student_adapter_relative;
    }
}
