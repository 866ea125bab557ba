/*
 * Backs a ListView of ProjectModel rows: each row shows the name and language, a tap opens a
 * dialog with name and description, and a remove icon appears only when the stored "skill_id"
 * equals the stored "user" id. Removal goes AlertToAskRemoveProject, then DeleteProjects, then
 * readPost, and the row leaves the list only after the server's reply parses with a "message"
 * field. The list is the caller's own object, so removals change it for the caller too.
 * Credentials and both ids come from the "Connect" preferences in the constructor, and the context
 * is refreshed from the parent in getView for later dialogs.
 */
package com.tordavia.android.v.b.project;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProjectAdapter extends BaseAdapter {


    private TordaviaDatabase connectDatabase;
    /**
     * Replaced in getView by the parent's context; the confirm, progress and detail dialogs are
     * built with it.
     */
    private Context c;
    private int resourceId;
    private ViewHolder holder = null;
    private List<String> aarr_skill = new ArrayList<String>();
    private Typeface fontAwesomeFont;
    /**
     * Holds the row whose delete response was handled most recently; set just before remove() in
     * onResponse.
     */
    private ProjectModel projectModel;

    private LayoutInflater inFlater;
    /**
     * Same list object the caller passed in, not a copy, so remove() changes the caller's list as
     * well.
     */
    private List<ProjectModel> list_project = new ArrayList<ProjectModel>();
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    private String student_id, str_my_id;
    Dialog dialog_project;
    private ProgressDialog pDialog;
    private String access_key, api_token;

    /**
     * Any failure while building the queue, database, inflater or reading preferences is printed
     * and swallowed, leaving the later fields unset.
     */
    public ProjectAdapter(Context c, List<ProjectModel> list_project) {

        this.c = c;
        this.list_project = list_project;

        // create the database
        try {
            queue = Volley.newRequestQueue(c);
            connectDatabase = new TordaviaDatabase(c);
            notifyDataSetChanged();
            inFlater = LayoutInflater.from(c);
            // Same "Connect" preferences and keys the create screen and fragment read.
            sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
            access_key = sharedPreferences.getString("accesskey", null);
            api_token = sharedPreferences.getString("token", null);
            student_id = sharedPreferences.getString("skill_id", null);
            str_my_id = sharedPreferences.getString("user", null);
        } catch (Exception e) {
            System.out.println("exception in my skill adapter-" + e);
        }
    }


    @Override
    public int getCount() {
        return list_project.size();
    }

    @Override
    public ProjectModel getItem(int i) {
        return list_project.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The row position doubles as the id, so ids shift after a removal.
        return i;
    }

    /**
     * List.remove(Object) drops the first element equal to object; notifyDataSetChanged then
     * redraws the list.
     */
    public void remove(ProjectModel object) {
        list_project.remove(object);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View v = view;
        // Refreshed on every bind so dialogs opened from this row use the parent's context.
        c = viewGroup.getContext();
        ViewHolder holder;
        // Inflates and caches the subviews only when no recycled view is passed; otherwise the
        // holder is reused from the view's tag.
        if (v == null) {
            holder = new ViewHolder();
            v = inFlater.inflate(R.layout.project_list_item, viewGroup, false);
            holder.text_name = v.findViewById(R.id.txt_name);
            holder.text_description = v.findViewById(R.id.txt_description);
            holder.text_remove = v.findViewById(R.id.txt_endorse_icon);
            holder.text_language = v.findViewById(R.id.txt_language_icon);
            holder.relative_main = v.findViewById(R.id.rel_main);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        try {
            // Loaded from assets on every bind; a failure is only logged and the icon keeps its
            // default typeface.
            fontAwesomeFont = Typeface.createFromAsset(c.getAssets(), "fontawesome-webfont.ttf");
            holder.text_remove.setTypeface(fontAwesomeFont);
        } catch (Exception e) {
            Log.e("NotAdapter", "Error setting values in MySkillAdapter Adapter: " + e.toString());
        }
        // Listeners are set on every bind so the captured position matches the row a recycled view
        // now shows.
        holder.relative_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogProject(list_project.get(position).getName(), list_project.get(position).getDescription(), c);
            }
        });
        holder.text_name.setText(list_project.get(position).getName());
        // The second line of the row shows the language; the description appears only in the tap
        // dialog.
        holder.text_description.setText(list_project.get(position).getLanguage());
        holder.text_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertToAskRemoveProject(list_project.get(position).getProject_id(), position, c);
            }
        });

        // Compares the ids read in the constructor, ignoring case; when the viewed student is not
        // the user the icon is removed from layout.
        if (student_id.equalsIgnoreCase(str_my_id)) {
            holder.text_remove.setVisibility(View.VISIBLE);
        } else {
            holder.text_remove.setVisibility(View.GONE);
        }
        return v;
    }


    /**
     * DeleteProjects runs only when REMOVE is pressed; CANCEL just closes the dialog.
     */
    public void AlertToAskRemoveProject(final String id, final int position, Context c) {
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                c);

        // set dialog message
        alertDialogBuilder.setMessage("Are you sure to remove this project ?");
        alertDialogBuilder.setPositiveButton("REMOVE", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id1) {
                DeleteProjects(id, position);
            }
        });
        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
            }
        });
        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Class for holding reference to each row in ListView
    class ViewHolder {
        private TextView text_description, text_language, text_name, text_remove;
        RelativeLayout relative_main;
    }


    /******************* Delete Project*************************/
    public void DeleteProjects(String id, final int pos) {
        // Uses the context from the most recent getView; either readPost listener dismisses it.
        pDialog = new ProgressDialog(c);
        pDialog.setMessage("Wait...");
        pDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("accesskey", access_key);
        map.put("apitoken", api_token);
        // The server identifies the project by the row's getProject_id, not by its list position.
        map.put("project_id", id);
        readPost(GlobalConstants.BASE_URL + "/api_mobile/project/delete", map, pos);
    }

    /****
     * POST THE DELETE REQUEST AND REMOVE THE ROW ON RESPONSE
     ***/

    public void readPost(String url, final HashMap<String, String> map, final int pos) {
        // The row is taken now, while pos still points at it. An earlier delete's response may
        // shift the positions before this one's arrives.
        final ProjectModel project = list_project.get(pos);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Handle the response here ...
                Log.d("update list res", response.toString());
                pDialog.dismiss();
                try {
                    // parsing json object response
                    // response will be a json object
                    projectModel = project;
                    // The row is removed only if the body parses as a JSON object containing
                    // "message"; the message value is read but not shown. Example: a body of
                    // {"message":"..."} removes the row and redraws the list, while a non-JSON
                    // body or one without "message" is printed and the row stays.
                    JSONObject obj = new JSONObject(response);
                    String message = obj.getString("message");
                    remove(projectModel);

                } catch (Exception e) {
                    System.out.println("exception in search list response---" + e);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Without a network response there is nothing to log; the user sees only the
                // progress dialog close.
                if (error.networkResponse != null) {
                    String res = new String(error.networkResponse.data);
                    Log.e("Friend error response", res);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                return map;
            }


        };

        queue.add(stringRequest);
        // 300000 ms initial timeout per attempt with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }


    /**
     * Builds a fresh untitled dialog each call showing the given name and description, closed by
     * its OK text or a touch outside.
     */
    public void dialogProject(String name, String decsription, Context c) {
        dialog_project = new Dialog(c);


        try {
            // Android requires a window feature to be requested before content is set, so this
            // must stay above setContentView.
            dialog_project.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e1) {
            System.out.println("exception in dialog");
        }

        dialog_project.setContentView(R.layout.project_dailog);
        dialog_project.setCanceledOnTouchOutside(true);
        dialog_project.show();
        // The views are looked up after setContentView, from the project_dailog layout inflated
        // into the dialog.
        TextView txt_name = dialog_project.findViewById(R.id.text_project_name);
        TextView txt_description = dialog_project.findViewById(R.id.text_description);
        TextView txt_ok = dialog_project.findViewById(R.id.text_ok);
        txt_description.setText(decsription);
        txt_name.setText(name);
        txt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_project.dismiss();
            }
        });


    }

}
