/*
 * Lists blocked students, each row showing a photo, the full name and an unblock control. Tapping
 * unblock shows a progress dialog and posts the student's id, the stored access key and the token
 * to the unblock endpoint, through the queue held by Global. On success the student is removed
 * from the list and the view refreshes. On failure the server's "errormsg" is shown in a toast, or
 * a generic toast when the error body is missing or is not JSON.
 */
package com.tordavia.android.v.b.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.model.Student;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BlockListAdapter extends BaseAdapter {
    private List<Student> studentList;
    private LayoutInflater inFlater;
    private String access_key, api_token;
    private SharedPreferences sharedPreferences;
    private Context c;
    private Student student;
    /**
     * The map of the latest unblock request. Each call makes a new one, so a later tap cannot
     * change the id that an earlier, still queued request sends.
     */
    private HashMap<String, String> map = new HashMap<>();
    /**
     * Each tap replaces this reference, and the listeners read the field, so they dismiss
     * whichever dialog is current when they run.
     */
    private ProgressDialog pDialog;
    TordaviaDatabase connectDatabase;
    private ViewHolder holder = null;

    /**
     * Credentials are read once here and are null when not stored. The list is used directly, so
     * removals change the caller's list.
     */
    public BlockListAdapter(Context c, List<Student> studentList) {
        this.c = c;
        connectDatabase = new TordaviaDatabase(c);
        this.studentList = studentList;
        this.inFlater = LayoutInflater.from(c);
        sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        access_key = sharedPreferences.getString("accesskey", null);
        api_token = sharedPreferences.getString("token", null);
    }

    @Override
    public int getCount() {
        return studentList.size();
    }

    @Override
    public Student getItem(int i) {
        return studentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //This function is used for smooth deletion when student is unblocked
    public void remove(Student object) {
        // List.remove matches by equals. notifyDataSetChanged then redraws without that row.
        studentList.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        Student student;
        // On first inflate the context is taken from the parent, and the fonts are overridden once
        // for each new row view.
        if (convertView == null) {
            holder = new ViewHolder();
            c = viewGroup.getContext();
            convertView = inFlater.inflate(R.layout.block_list_item, viewGroup, false);
            holder.txt_name = convertView.findViewById(R.id.text_name);
            holder.recent_image_prof = convertView.findViewById(R.id.circle_image);
            holder.student_adapter_relative = convertView.findViewById(R.id.rel_main);
            holder.rel_block = convertView.findViewById(R.id.relUnblock);
            FontClass.overrideFonts(c, holder.student_adapter_relative);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Assigned once, so the click listener below captures this row's student.
        student = studentList.get(i);
        // Any exception while binding is swallowed, so a failing row keeps what its recycled view
        // last showed.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(c));
            // Images are cached in memory and on disk, so rows scrolled back into view need not
            // download them again.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .build();
            imageLoader.displayImage(student.getProfile_pic(), holder.recent_image_prof, displayImageOptions);
            holder.txt_name.setText(student.getFirst_name() + " " + student.getLast_name());

            holder.rel_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the id to the server and passes the object along so the success reply
                    // can remove this exact student.
                    unblockParameter(student.getId(), student);
                }
            });

        } catch (Exception e) {
        }
        return convertView;
    }

    /**
     * The dialog is shown before the request is queued, and either listener dismisses it.
     */
    public void unblockParameter(String id, final Student student) {
        pDialog = new ProgressDialog(c);
        pDialog.setMessage("Updating...");
        pDialog.show();
        map = new HashMap<>();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        map.put("student_id", id);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/profile/unblock", map, student);
    }

    /**
     * The map parameter shadows the field, so getParams sends the map passed in.
     */
    public void readPost(String URL, HashMap<String, String> map, final Student student) {
        //Volley rest api call
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("verdict list res", response.toString());
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // Removes the student captured for this request, even if other rows were
                        // removed meanwhile.
                        remove(student);
                        System.out.println("list_student==" + String.valueOf(studentList));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String str_error = "";
                        try {
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // With no HTTP reply, networkResponse is null, and the exception goes
                            // to the catch, which shows the generic toast. A body such as
                            // {"errormsg":"..."} shows that message instead.
                            str_error = new String(error.networkResponse.data);
                            Log.e("verdict error response", str_error);
                            String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
                            Toast.makeText(c, errormsg, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            CommonUtils.showToast(c);
                        }
                        pDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        // Each attempt waits up to 300000 ms, which is five minutes, with Volley's default retries
        // and backoff. Set before queueing, as a dispatcher thread may take the request at once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //to avoid timeout error while the response is come at later times
        Global.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * View references for one row, kept in the row's tag so a recycled view skips the lookups.
     */
    class ViewHolder {
        TextView txt_name;
        ImageView recent_image_prof;
        RelativeLayout rel_block, student_adapter_relative;
    }
}
