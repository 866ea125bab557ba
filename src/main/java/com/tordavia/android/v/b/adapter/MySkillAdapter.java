/*
 * Backs a list of skills and their endorsement counts, binding each SkillEndorsements item into a
 * row where the user can remove or endorse a skill. Which controls a row shows depends on whether
 * the "skill_id" and "user" values read from the "Connect" preferences match, and, if they don't,
 * on the item's endorse state string. Removing a skill asks for confirmation, deletes it from the
 * list and the local database, posts the skill names still in the database to the server, and
 * stores the returned count in preferences. Endorsing puts the row into a "progress" state and
 * posts the skill id, and the Volley callbacks then set the row's final state through update.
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
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySkillAdapter  extends BaseAdapter {
	private SkillEndorsements skillEndorsements;
	private TordaviaDatabase connectDatabase;
	private RequestQueue queue;
	private ViewHolder holder = null;
	private Context c;
	private LayoutInflater inFlater;
	private Typeface fontAwesomeFont;
	/**
	 * Skill names last read from the database. The remove dialog fills it and sendUpdateResponse
	 * reads it, so it must be re-read after a deletion and before that call.
	 */
	private List<String> aarr_skill = new ArrayList<String>();
	private int resourceId;
	private SharedPreferences sharedPreferences;
	/**
	 * Read once in the constructor; each stays null if its preference is absent or the
	 * constructor's try block fails before reaching it.
	 */
	private String access_key = null,api_token=null,student_id = null,str_my_id = null;
	private List<SkillEndorsements> list_skill = new ArrayList<SkillEndorsements>();
	/**
	 * Shared between sendUpdateResponse, which creates and shows it, and the readPost callbacks,
	 * which dismiss it.
	 */
	private ProgressDialog pDialog;
	public MySkillAdapter(Context context,int resource,List<SkillEndorsements> list_skill ){
		c  = context;
		resourceId = resource;
		this.list_skill = list_skill;
		try{
			this.queue =  Volley.newRequestQueue(context);
			this.connectDatabase = new TordaviaDatabase(context);
			notifyDataSetChanged();
			inFlater = LayoutInflater.from(context);
			sharedPreferences = context.getSharedPreferences("Connect", Context.MODE_PRIVATE);
			access_key = sharedPreferences.getString("accesskey", null);
			api_token = sharedPreferences.getString("token", null);
			student_id = sharedPreferences.getString("skill_id", null);
			str_my_id = sharedPreferences.getString("user", null);
		}catch (Exception e) {
			System.out.println("exception in my skill adapter-"+e);
		}
	}
	class ViewHolder {
		private TextView txt_name;
		private TextView txt_date;
		private TextView txt_last_message;
		private TextView image_remove,image_endorse_thumb,img_success_endor;
		private RelativeLayout skill_adapter_relative; 
		private ProgressBar img_progress;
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
	 * Removes the item from the in-memory list by equals and deletes its database row, keyed by
	 * skill name. The dialog's five-skill check counts the database rows, so both removals are
	 * needed.
	 */
	public void remove(SkillEndorsements object) {
		list_skill.remove(object);
		connectDatabase.deleteSingleRow(object.getSkill());
		notifyDataSetChanged();
	}
	
	/**
	 * Removes by index from the list only; the database is left as it is.
	 */
	public void removeUndo(int position){
		list_skill.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Changes the object in place: it stores the state string and the count as text. The caller
	 * must pass the object that sits at position. For example, update(item, 3, "progress", 7)
	 * leaves row 3 with state "progress" and count "7".
	 */
	public void update(SkillEndorsements object,int position,String set_endValue,int skill_count) {
		object.setCan_endo(set_endValue);
		object.setEndorsment(String.valueOf(skill_count));
		list_skill.set(position, object);
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		ViewHolder holder;
		// Replaced on every bind with the parent's context, which the dialog and toasts later use.
		c = viewGroup.getContext();
		if (v == null) {
			holder = new ViewHolder();
			v = inFlater.inflate(R.layout.list_item, viewGroup, false);
			holder.txt_name = v.findViewById(R.id.text_one);
			holder.txt_last_message = v.findViewById(R.id.text_two);
			holder.image_remove = v.findViewById(R.id.img_remove_endo);
			holder.image_endorse_thumb = v.findViewById(R.id.img_endors_thumb);
			holder.img_progress = v.findViewById(R.id.img_progress);
			holder.img_success_endor = v.findViewById(R.id.img_tick);
			holder.skill_adapter_relative = v.findViewById(R.id.rel_main);
			FontClass.overrideFonts(c,holder.skill_adapter_relative);
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();
		// A final copy, so the anonymous click listener can reach this row's views.
		final ViewHolder endorseHolder = holder;
		holder.image_remove.setVisibility(View.INVISIBLE);
			try {
				fontAwesomeFont = Typeface.createFromAsset(c.getAssets(),"fontawesome-webfont.ttf");
				holder.txt_name.setText(list_skill.get(position).getSkill().toUpperCase());
				holder.txt_last_message.setText(list_skill.get(position).getEndorsment());
				holder.image_remove.setTypeface(fontAwesomeFont);
				holder.image_endorse_thumb.setTypeface(fontAwesomeFont);
				holder.img_success_endor.setTypeface(fontAwesomeFont);
				// Listeners are set again on every bind and capture this position, so a recycled
				// row acts on the item it now shows.
				holder.image_remove.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertToAskRemoveSkill(position, c);
					}
				});
				
				holder.image_endorse_thumb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// show the progress state until the server answers
						endorseHolder.image_endorse_thumb.setVisibility(View.INVISIBLE);
						// Keeps the current count, which must be a numeric string for parseInt.
						// The new "progress" state makes the next bind show the progress bar.
						update(list_skill.get(position),position,"progress", 
								Integer.parseInt(list_skill.get(position).getEndorsment()));
						EndorseToOtherStudent(list_skill.get(position).getSkill_id(),position);
					}
				});
				
				// Matching values, compared ignoring case, show only the remove control. Otherwise
				// "CAN_ENDORSE" shows the thumb, "progress" shows the progress bar, and any other
				// state, such as "false" after a successful endorsement, shows the tick.
				if (student_id.equalsIgnoreCase(str_my_id)) {
					holder.image_remove.setVisibility(View.VISIBLE);
					holder.image_endorse_thumb.setVisibility(View.INVISIBLE);
				} else {
					holder.image_remove.setVisibility(View.INVISIBLE);
					if (list_skill.get(position).getCan_endo().equalsIgnoreCase("CAN_ENDORSE")) {
						holder.image_endorse_thumb.setVisibility(View.VISIBLE);
						holder.img_success_endor.setVisibility(View.INVISIBLE);
						holder.img_progress.setVisibility(View.INVISIBLE);
					} else if (list_skill.get(position).getCan_endo().equalsIgnoreCase("progress")) {
						holder.img_progress.setVisibility(View.VISIBLE);
						holder.image_endorse_thumb.setVisibility(View.INVISIBLE);
						holder.img_success_endor.setVisibility(View.INVISIBLE);
					} else {
						holder.img_progress.setVisibility(View.INVISIBLE);
						holder.image_endorse_thumb.setVisibility(View.INVISIBLE);
						holder.img_success_endor.setVisibility(View.VISIBLE);
					}
				}
				
			} catch (Exception e) {
				Log.e("NotAdapter", "Error setting values in MySkillAdapter Adapter: " + e.toString());
			}
		
		return v; 
	}
	
	public void AlertToAskRemoveSkill(final int position, Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage("Are you sure to remove this skill ?");

		alertDialogBuilder.setPositiveButton("REMOVE",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						skillEndorsements = list_skill.get(position);
						// Removal goes ahead only with more than 5 skills in the database, so at
						// least 5 remain. With 6 skills one is removed; with 5 the toast is shown
						// instead.
						aarr_skill = connectDatabase.getSearchSkill(); 
						if(aarr_skill.size() > 5){
							remove(skillEndorsements);
							// Re-read after the deletion so the update request carries only the
							// remaining skills.
							aarr_skill = connectDatabase.getSearchSkill();
							
								sendUpdateResponse();
						}else{
							Toast.makeText(c, "Atleast 5 skills required", Toast.LENGTH_SHORT).show();
						}
						
						
					}
				});

		alertDialogBuilder.setNegativeButton("CANCEL",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}
	
	/**
	 * Sends the full remaining skill list as indexed form fields. For example, ["java","sql"]
	 * becomes skills[0]=java and skills[1]=sql, alongside accesskey and apitoken.
	 */
	public void sendUpdateResponse() { 
		pDialog = new ProgressDialog(c);
		pDialog.setMessage("Updating the skills...");
		pDialog.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("accesskey", access_key);
		map.put("apitoken",api_token);
		for (int i = 0; i < aarr_skill.size(); i++) {
			map.put("skills[" + i + "]", aarr_skill.get(i));
		}
		readPost(GlobalConstants.BASE_URL + "/api_mobile/skills/update", map);

	}

	/**
	 * Posts the form fields in map. Both the success and the error callback dismiss pDialog, so it
	 * must already exist, as sendUpdateResponse ensures.
	 */
	public void readPost(String url, final HashMap<String, String> map) {
		StringRequest myReq = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("update list res", response.toString());
						pDialog.dismiss();
						try { 
							JSONObject object = new JSONObject(response);
							// A response without a "count" string throws here; the exception is
							// only printed and the stored count stays as it was.
							String str_count = object.getString("count");
							 
							SharedPreferences.Editor editor = sharedPreferences.edit();  
							editor.putString("myskill_Count", str_count);
							// commit writes the preference synchronously before returning.
							editor.commit();
						} catch (Exception e) {
							System.out.println("exception in search list response---"+e);
						}
						
					}
				},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pDialog.dismiss();
						if (error.networkResponse != null) {
							Log.e("Friend error response", new String(error.networkResponse.data));
						}
					}
				}

		) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		queue.add(myReq);
		// A 300000 ms timeout with one retry and the default backoff multiplier.
		myReq.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); 
	}
	
	/**
	 * pos passes through to the callbacks so they update the row that was clicked.
	 */
	public void EndorseToOtherStudent(String skill_id, int pos) {
		HashMap<String, String> map_to_endorse = new HashMap<String, String>();
		map_to_endorse.put("accesskey", access_key); 
		map_to_endorse.put("apitoken", api_token);
		map_to_endorse.put("skill_id", skill_id);
		getEndorsementReponseFromServer(GlobalConstants.BASE_URL + "/api_mobile/endorsements/create", map_to_endorse, pos);
	}
	
	/**
	 * On success the row moves to state "false", which shows the tick, and takes the count from
	 * the server. On error the count is kept and the state goes back to "CAN_ENDORSE".
	 */
	public void getEndorsementReponseFromServer(String url,final HashMap<String, String> map,final int pos) {
		StringRequest myReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("endorsement res", response.toString());
						try {
							JSONObject obj = new JSONObject(response.toString());
							// The value is not kept, but a response without "status" still throws
							// here and leads to the toast branch.
							obj.getString("status");
							String count = obj.getString("count");
							// For example, {"status":"ok","count":"8"} sets the row's state to
							// "false" and its count to "8", which shows the tick.
							update(list_skill.get(pos),pos,"false", Integer.parseInt(count));
						} catch (Exception e) { 
							// On a parse failure only the toast is shown; the row keeps its
							// "progress" state.
							CommonUtils.showToast(c);
						}

					}
				},

				new Response.ErrorListener() { 
					@Override
					public void onErrorResponse(VolleyError error) {
						try { 
							// networkResponse is null when there was no HTTP response, so reading
							// data throws and the toast is shown instead.
							Log.e("endorsement response", new String(error.networkResponse.data)); 
						} catch (Exception e) {
							CommonUtils.showToast(c);
						}
						update(list_skill.get(pos),pos,"CAN_ENDORSE", 
								Integer.parseInt(list_skill.get(pos).getEndorsment()));
					}
				}

		) { 
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		queue.add(myReq);
		myReq.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

	}
}
