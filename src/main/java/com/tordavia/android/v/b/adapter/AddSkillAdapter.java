/*
 * Backs a list of skills, each a SkillEndorsements, and lets the viewer either endorse another
 * student's skill or remove one of their own. The constructor reads the access key, token, shown
 * student id and own user id from the "Connect" preferences. getView compares the shown student id
 * with the user's own id to choose which controls each row shows. An endorse tap marks the row
 * "progress" and posts to the endorsements endpoint; a reply sets the row to "false" with the
 * server's count, and an error puts it back to "CAN_ENDORSE". A confirmed removal deletes the
 * skill from the list and the local database, posts the remaining skill names to the update
 * endpoint, and stores the returned count in preferences.
 */
package com.tordavia.android.v.b.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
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
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddSkillAdapter extends BaseAdapter {
    private List<SkillEndorsements> list_skill = new ArrayList<>();
    /**
     * Skill names last read from the database; the remove dialog fills it and sendUpdateResponse
     * sends it, so it must be re-read before that call.
     */
    private List<String> aarr_skill = new ArrayList<String>();
    private LayoutInflater inFlater;
    private SharedPreferences sharedPreferences;
    private int resourceId;
    /**
     * Logged-in user's id from "user"; getView compares it with student_id to tell an own profile
     * from another's.
     */
    private String str_my_id;
    private Context c;
    private RequestQueue queue;
    private Typeface fontAwesomeFont;
    private String access_key, api_token, student_id;
    /**
     * Row picked in the remove dialog, kept so the same object is passed to remove.
     */
    private SkillEndorsements skillEndorsements;
    private TordaviaDatabase connectDatabase;
    private ViewHolder holder = null;
    /**
     * Created and shown by sendUpdateResponse and dismissed by both listeners in readPost.
     */
    private ProgressDialog pDialog;

    public AddSkillAdapter(Context c, List<SkillEndorsements> list_skill) {
        this.c = c;
        this.list_skill = list_skill;
        // Any exception during setup is only printed, so every field assigned after the failing
        // step stays null.
        try {
            queue = Volley.newRequestQueue(c);
            connectDatabase = new TordaviaDatabase(c);
            notifyDataSetChanged();
            this.inFlater = LayoutInflater.from(c);
            sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
            // Both credentials are null when not stored, and they go into the request maps as they
            // are.
            access_key = sharedPreferences.getString("accesskey", null);
            api_token = sharedPreferences.getString("token", null);
            //id of the student whose skills are shown; the user's own when none is stored
            student_id = sharedPreferences.getString("skill_id", sharedPreferences.getString("user", null));
            str_my_id = sharedPreferences.getString("user", null);
        } catch (Exception e) {
            System.out.println("exception in my skill adapter-" + e);
        }

    }

    @Override
    public int getCount() {
        return list_skill.size();
    }

    @Override
    public SkillEndorsements getItem(int i) {
        return list_skill.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * List.remove matches by equals, and the database row is deleted by skill name, not by id,
     * before the list is refreshed.
     */
    public void remove(SkillEndorsements object) {
        list_skill.remove(object);
        connectDatabase.deleteSingleRow(object.getSkill());
        notifyDataSetChanged();
    }

    /**
     * Overwrites the row's state and count in place, and getView reads both. For example,
     * update(item, 2, "progress", 7) stores "7" and shows the spinner in row 2. The position must
     * be within the list, or set throws IndexOutOfBoundsException.
     */
    public void update(SkillEndorsements object, int position, String set_endValue, int skill_count) {
        object.setCan_endo(set_endValue);
        object.setEndorsment(String.valueOf(skill_count));
        list_skill.set(position, object);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View convertView = view;
        // Takes the context from the parent so that dialogs and toasts created later from this row
        // use the list's context.
        c = viewGroup.getContext();
        final ViewHolder rowHolder;
        ViewHolder holder;
        // A new row is inflated once and its view lookups are cached in the tag. A recycled row
        // reuses them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inFlater.inflate(R.layout.add_skill_list_items, viewGroup, false);
            holder.text_endorse_icon = convertView.findViewById(R.id.txt_endorse_icon);
            holder.text_skill = convertView.findViewById(R.id.txt_skill);
            holder.text_skill_count = convertView.findViewById(R.id.txt_skill_count);
            holder.image_endorse_thumb = convertView.findViewById(R.id.img_endors_thumb);
            holder.img_progress = convertView.findViewById(R.id.img_progress);
            holder.img_success_endor = convertView.findViewById(R.id.img_tick);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Loaded from assets on every bind and applied to the three icon text views. A failure
            // here is logged and leaves the row partly bound.
            fontAwesomeFont = Typeface.createFromAsset(c.getAssets(), "fontawesome-webfont.ttf");
            holder.text_skill.setText(list_skill.get(position).getSkill());
            holder.text_skill_count.setText(list_skill.get(position).getEndorsment() + " endorsee");
            holder.text_endorse_icon.setTypeface(fontAwesomeFont);
            holder.image_endorse_thumb.setTypeface(fontAwesomeFont);
            holder.img_success_endor.setTypeface(fontAwesomeFont);
        } catch (Exception e) {
            Log.e("NotAdapter", "Error setting values in MySkillAdapter Adapter: " + e.toString());
        }
        // Final copy so that the click listener can reach this row's views.
        rowHolder = holder;
        /**
         * On clicking this, the selected skill id is sent to the server to endorse the skill
         */
        holder.image_endorse_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the thumb at once and marks the row "progress" with its current count, so
                // the spinner shows until the server answers. getEndorsment must hold a decimal
                // integer, or parseInt throws before the request is sent.
                rowHolder.image_endorse_thumb.setVisibility(View.INVISIBLE);
                AddSkillAdapter.this.update(list_skill.get(position), position, "progress",
                        Integer.parseInt(list_skill.get(position).getEndorsment()));
                EndorseToOtherStudent(list_skill.get(position).getSkill_id(), position);
            }
        });

        /**
         * This on click is used for the removing the skill if the skill is of loggedin user
         */

        holder.text_endorse_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the list's context so the dialog attaches to the screen that holds the
                // list.
                AlertToAskRemoveSkill(position, c);
            }
        });

        //If the profile shown is of user itself it will show skill remove option
        if (student_id.equalsIgnoreCase(str_my_id)) {
            holder.text_endorse_icon.setVisibility(View.VISIBLE);
            holder.image_endorse_thumb.setVisibility(View.INVISIBLE);

        } else {
            holder.text_endorse_icon.setVisibility(View.INVISIBLE);
            // On another student's profile, the row state picks which one of thumb, spinner or
            // tick is visible. Each of these three branches sets all three views, so a recycled
            // row keeps no old visibility.
            if (list_skill.get(position).getCan_endo().equalsIgnoreCase("CAN_ENDORSE")) {
                holder.image_endorse_thumb.setVisibility(View.VISIBLE);
                holder.img_success_endor.setVisibility(View.INVISIBLE);
                holder.img_progress.setVisibility(View.INVISIBLE);

            } else if (list_skill.get(position).getCan_endo().equalsIgnoreCase("progress")) {
                holder.img_progress.setVisibility(View.VISIBLE);
                holder.image_endorse_thumb.setVisibility(View.INVISIBLE);
                holder.img_success_endor.setVisibility(View.INVISIBLE);
            } else {
                // Any other state, such as "false" after a successful endorsement, shows the tick.
                holder.img_progress.setVisibility(View.INVISIBLE);
                holder.image_endorse_thumb.setVisibility(View.INVISIBLE);
                holder.img_success_endor.setVisibility(View.VISIBLE);

            }
        }
        return convertView;
    }


    /**
     * Builds the POST form that endorses one skill by its id. pos is carried along so the reply
     * updates the same row.
     */
    public void EndorseToOtherStudent(String skill_id, int pos) {
        HashMap<String, String> map_to_endorse = new HashMap<>();
        map_to_endorse.put("accesskey", access_key);
        map_to_endorse.put("apitoken", api_token);
        map_to_endorse.put("skill_id", skill_id);
        getEndorsementReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/endorsements/create", map_to_endorse, pos);
    }

    /**
     * The form fields come from map through getParams. A success reply must be JSON with a
     * "count", so {"count":"8"} sets the row to "false" with count 8 and the tick shows. Non-JSON,
     * a missing "count" or a non-numeric count falls into the catch, which shows a toast and
     * leaves the row state as it was.
     */
    public void getEndorsementReponseFromServer(String URL, HashMap<String, String> map, final int pos) {
        //Volley rest api call
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("endorsement res", response.toString());
                        try {
                            JSONObject res = new JSONObject(response.toString());
                            String status = res.getString("status");
                            String count = res.getString("count");
                            // Uses the position captured at tap time, so the list must still hold
                            // that row when the reply arrives.
                            AddSkillAdapter.this.update(list_skill.get(pos), pos, "false", Integer.parseInt(count));
                        } catch (Exception e) {
                            CommonUtils.showToast(c);
                        }
                    }
                },
                new Response.ErrorListener() {
                    // networkResponse is null when no response arrived; the catch turns that into
                    // a toast. Either way the row goes back to "CAN_ENDORSE" with its previous
                    // count, so the thumb is offered again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String str_error;
                        try {
                            str_error = new String(error.networkResponse.data);
                            Log.e("endorsement response", str_error);
                        } catch (Exception e) {
                            CommonUtils.showToast(c);
                        }
                        AddSkillAdapter.this.update(list_skill.get(pos), pos, "CAN_ENDORSE",
                                Integer.parseInt(list_skill.get(pos).getEndorsment()));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map, which Volley sends as form-encoded POST fields.
                return map;
            }

        };
        //to avoid timeout error while the response is come at later times
        queue.add(stringRequest);
        // Each attempt may wait 300000 ms, that is five minutes, using Volley's default retry
        // count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Popping an alert to ask if user want to remove the skill
     *
     * @param position passes the position of the skill for specific removal
     */
    public void AlertToAskRemoveSkill(final int position, Context context) {
        // The dialog is built with the given context. Only the positive button acts, and CANCEL
        // just closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // set dialog message
        alertDialogBuilder.setMessage("Are you sure to remove this skill ?");
        alertDialogBuilder.setPositiveButton("REMOVE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Captures the row object before the list changes.
                        skillEndorsements = list_skill.get(position);
                        //current skills stored in the database
                        aarr_skill = connectDatabase.getSearchSkill();
                        //Array list count should not be less than 5 to remove the skills
                        if (aarr_skill.size() > 5) {
                            // Removal needs more than five stored skills. With 6 it goes ahead and
                            // leaves 5; with 5 the toast below shows instead.
                            remove(skillEndorsements);
                            // Re-read after the deletion so the update request carries the
                            // remaining names, not the list from before the removal.
                            aarr_skill = connectDatabase.getSearchSkill();
                            sendUpdateResponse();

                        } else {
                            Toast.makeText(c, "Atleast 5 skills required", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

        alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Shows a progress dialog, then sends every name in aarr_skill as indexed form fields:
     * skills[0], skills[1] and so on. Two remaining skills give keys skills[0] and skills[1].
     * aarr_skill is used as last read, so the caller must refresh it first.
     */
    public void sendUpdateResponse() {
        pDialog = new ProgressDialog(c);
        pDialog.setMessage("Updating the skills...");
        pDialog.show();
        HashMap<String, String> map_to_updateSkill = new HashMap<>();
        map_to_updateSkill.put("accesskey", access_key);
        map_to_updateSkill.put("apitoken", api_token);
        for (int i = 0; i < aarr_skill.size(); i++) {
            map_to_updateSkill.put("skills[" + i + "]", aarr_skill.get(i));

        }
        readPost(GlobalConstants.BASE_URL + "/api_mobile/skills/update", map_to_updateSkill);
    }


    /**
     * View references for one row, stored as the row's tag. The thumb and tick are TextViews drawn
     * with the icon font, and the spinner is a ProgressBar.
     */
    class ViewHolder {
        private TextView image_endorse_thumb;
        private TextView text_endorse_icon, text_skill, text_skill_count, img_success_endor;
        ProgressBar img_progress;
    }

    /**
     * Posts the skill update. Both listeners dismiss pDialog, so sendUpdateResponse must create it
     * before this call. The reply's "count" is stored as "myskill_Count" in the same preferences,
     * and a parse failure is only printed.
     */
    public void readPost(String URL, HashMap<String, String> map) {
        //Volley rest api call
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("update list res", response.toString());
                        pDialog.dismiss();
                        try {
                            JSONObject res = new JSONObject(response);
                            String str_count = res.getString("count");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("myskill_Count", str_count);
                            // commit writes the preference synchronously before returning.
                            editor.commit();
                        } catch (Exception e) {
                            System.out.println("exception in search list response---" + e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // networkResponse is null when no HTTP reply arrived, so the body is read
                        // only when one exists.
                        if (error.networkResponse != null) {
                            String str_error;
                            str_error = new String(error.networkResponse.data);
                            Log.e("Friend error response", str_error);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        //to avoid timeout error while the response is come at later times
        queue.add(stringRequest);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                300000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
