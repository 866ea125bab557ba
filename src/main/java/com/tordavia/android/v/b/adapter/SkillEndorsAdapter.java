/*
 * Lists skills with their endorsement counts and lets the user endorse a skill from its row. Each
 * item's can_endo value selects the row state: CAN_ENDORSE shows the add button, progress shows a
 * spinner and any other value shows a tick. A tap moves the item to progress through update, then
 * endorsementParamter fills the shared map and getEndorsementReponseFromServer posts it on the
 * adapter's own Volley queue. A successful response stores the server's count with the state
 * "false", and an error restores CAN_ENDORSE with the old count.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.SkillEndorsements;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SkillEndorsAdapter extends BaseAdapter {

	private LayoutInflater inFlater;
	private List<SkillEndorsements> list_skill;
	Context c;
	private SharedPreferences sharedPreferences;
	private String acces_token;
	private HashMap<String, String> map = new HashMap<String, String>();
	private RequestQueue queue;
	/**
	 * Set on every getView call to the holder of the row being bound.
	 */
	private ViewHolder holder = null;
	private int position;

	public SkillEndorsAdapter(Context c, List<SkillEndorsements> list_skill) {
		notifyDataSetChanged();
		this.c = c;

		this.list_skill = list_skill;
		this.inFlater = LayoutInflater.from(c);
		// The queue is created for this adapter and used only by its endorsement requests.
		this.queue = Volley.newRequestQueue(c);

		sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
		// getString returns null when the key is absent; the token is read once and reused for
		// every request.
		acces_token = sharedPreferences.getString("token", null);
	}

	class ViewHolder {

		TextView txt_name, txt_last_message, txt_date;

		ImageView image_add_endor, img_success_endor;
		ProgressBar img_progress;

		RelativeLayout skill_endo_adapter_relative;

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
	 * Mutates the item in place, puts it back at the same position and refreshes every row; the
	 * count is stored as its decimal string, so 7 becomes "7".
	 */
	public void update(final SkillEndorsements object, int position, String set_endValue, int skill_count) {
		object.setCan_endo(set_endValue);
		object.setEndorsment(String.valueOf(skill_count));
		list_skill.set(position, object);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		View ConvertView = view;
		if (ConvertView == null) {
			holder = new ViewHolder();
			ConvertView = inFlater.inflate(R.layout.endorsment_list_items, viewGroup, false);

			holder.txt_name = ConvertView.findViewById(R.id.text_one);
			holder.txt_last_message = ConvertView.findViewById(R.id.text_two);
			holder.image_add_endor = ConvertView.findViewById(R.id.img_endo);
			holder.img_progress = ConvertView.findViewById(R.id.img_progress);
			holder.img_success_endor = ConvertView.findViewById(R.id.img_tick);
			holder.skill_endo_adapter_relative = ConvertView.findViewById(R.id.rel_main);

			FontClass.overrideFonts(c, holder.skill_endo_adapter_relative);

			ConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) ConvertView.getTag();
		}

		try {

			// A null skill, endorsement or can_endo throws and is logged by the catch below, so
			// the row keeps whatever the recycled view last showed.
			holder.txt_name.setText(list_skill.get(i).getSkill().toUpperCase());
			holder.txt_last_message.setText(list_skill.get(i).getEndorsment());

			// The comparison ignores case, so "can_endorse" also shows the add button; the "false"
			// stored after success falls through to the tick.
			if (list_skill.get(i).getCan_endo().equalsIgnoreCase("CAN_ENDORSE")) {
				holder.image_add_endor.setVisibility(View.VISIBLE);
				holder.img_success_endor.setVisibility(View.INVISIBLE);
				holder.img_progress.setVisibility(View.INVISIBLE);
			} else if (list_skill.get(i).getCan_endo().equalsIgnoreCase("progress")) {
				holder.img_progress.setVisibility(View.VISIBLE);
				holder.image_add_endor.setVisibility(View.INVISIBLE);
				holder.img_success_endor.setVisibility(View.INVISIBLE);
			} else {
				holder.img_progress.setVisibility(View.INVISIBLE);
				holder.image_add_endor.setVisibility(View.INVISIBLE);
				holder.img_success_endor.setVisibility(View.VISIBLE);
			}

			// A fresh listener is attached on every bind so it captures this row's position i.
			holder.image_add_endor.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Switches the item to the spinner before sending; getEndorsment must parse as
					// an int, or the click throws before any request is made.
					update(list_skill.get(i), i, "progress", Integer.parseInt(list_skill.get(i).getEndorsment()) );
					endorsementParamter(list_skill.get(i).getSkill(), list_skill.get(i).getId(), i);
					// Hides the tapped button immediately; the rebind triggered by update also
					// hides it through the progress branch.
					v.setVisibility(View.INVISIBLE);
				}
			});

		} catch (Exception e) {
			Log.e("NotAdapter", "Error setting values in Notification Adapter: " + e.toString());
		}

		return ConvertView;
	}

	/**
	 * Overwrites three keys in the shared map, which getParams later returns as the request body.
	 */
	public void endorsementParamter(String skill, String id, int position) {
		map.put("access_token", acces_token);
		map.put("skill", skill);
		map.put("endorsee_id", id);
		getEndorsementReponseFromServer("https://203.0.113.10/tordavia.recursive/api.endorsement/endorsement", map,
				position);
	}

	/**
	 * Posts the form parameters and, in either callback, updates the item at pos, which the tap
	 * handler has already set to progress.
	 */
	public void getEndorsementReponseFromServer(String url, HashMap<String, String> map, final int pos) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("endorsement res", response.toString());

				// These writes act on the holder field; the update call below rebinds rows from
				// item state, and that state decides the final icons.
				holder.image_add_endor.setVisibility(View.INVISIBLE);
				holder.img_success_endor.setVisibility(View.VISIBLE);

				try {
					// The response must be JSON with an endorsement_count that parses as an int;
					// for example {"endorsement_count":"8"} stores "8" with state "false", which
					// shows the tick. Otherwise a generic toast appears and the item stays in
					// progress.
					JSONObject jsonObject = new JSONObject(response.toString());
					String endor_count = jsonObject.getString("endorsement_count");
					update(list_skill.get(pos), pos, "false", Integer.parseInt(endor_count));
				} catch (Exception e) {
					CommonUtils.showToast(c);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// networkResponse is null on timeouts and connection failures, so reading its data
				// throws and the generic toast is shown.
				try {
					Log.e("endorsement response", new String(error.networkResponse.data));
				} catch (Exception e) {
					CommonUtils.showToast(c);
				}
				// Runs for every error, restoring the add button with the unchanged count so the
				// user can try again.
				update(list_skill.get(pos), pos,  "CAN_ENDORSE", Integer.parseInt(list_skill.get(pos).getEndorsment()));
			}
		}) {

			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};

		// Queued with the request's default retry policy, since none is set.
		queue.add(stringRequest);

	}
}
