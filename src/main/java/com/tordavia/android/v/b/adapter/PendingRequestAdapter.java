/*
 * Shows pending friend requests as list rows with accept and reject controls, and sends the chosen
 * verdict to the server with Volley. A tap calls acceptRejectRequest, which shows a non-cancelable
 * progress dialog, fills the shared parameter map and passes everything to readPost. On a
 * successful response, readPost removes the row through remove, stores an accepted requester as an
 * AllFriend in the local database and lowers the stored pending-request count by one. The access
 * key and token are read from the "Connect" preferences once, in the constructor.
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
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.model.PendingRequestModel;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.Global;
import com.tordavia.android.v.b.utils.GlobalConstants;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PendingRequestAdapter extends BaseAdapter {

	private LayoutInflater inFlater;
	private PendingRequestModel pendingRequestModel;
	private Context c;
	private List<PendingRequestModel> list_pending;
	/**
	 * Shared parameter map reused by every request; acceptRejectRequest overwrites its four keys
	 * each time, and getParams hands this same instance to Volley when the request is sent.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private ViewHolder holder = null;
	private SharedPreferences sharedPreferences;
	private String access_key, api_token;
	/**
	 * Replaced on each acceptRejectRequest call and dismissed by either readPost callback.
	 */
	private ProgressDialog pDialog;
	TordaviaDatabase connectDatabase;

	public PendingRequestAdapter(Context c, List<PendingRequestModel> list_pending) {
		this.c = c;
		connectDatabase = new TordaviaDatabase(c);
		this.list_pending = list_pending;
		inFlater = LayoutInflater.from(c);
		// getString returns null for a missing key, and both values are kept for the adapter's
		// lifetime rather than re-read per request.
		sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
		access_key = sharedPreferences.getString("accesskey", null);
		api_token = sharedPreferences.getString("token", null);

	}

	/**
	 * Removes by equality from the list the caller passed in, since it is stored rather than
	 * copied, then refreshes the list so the row disappears.
	 */
	public void remove(PendingRequestModel object) {
		list_pending.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list_pending.size();
	}

	@Override
	public PendingRequestModel getItem(int i) {
		return list_pending.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids of later rows shift down by one after a removal.
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		View ConvertView = view;
		// Inflates the row and caches its child views in a tagged ViewHolder only when no recycled
		// view is offered; a recycled row reuses its tagged holder.
		if (ConvertView == null) {
			holder = new ViewHolder();
			// Switches to the parent's context, which later dialogs, toasts and image loads use.
			c = viewGroup.getContext();
			ConvertView = inFlater.inflate(R.layout.pending_list_items, viewGroup, false);
			holder.txt_name = ConvertView.findViewById(R.id.text_one);
			holder.txt_batch = ConvertView.findViewById(R.id.text_two);
			holder.txt_accept = ConvertView.findViewById(R.id.opt_accept);
			holder.txt_reject = ConvertView.findViewById(R.id.opt_reject);
			holder.recent_image_prof = ConvertView.findViewById(R.id.img_profile);
			holder.student_adapter_relative = ConvertView.findViewById(R.id.rel_main);
			FontClass.overrideFonts(c, holder.student_adapter_relative);
			ConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) ConvertView.getTag();
		}

		// This field is overwritten on every bind, so it holds only the row currently being bound.
		pendingRequestModel = list_pending.get(i);
		// Each row's listeners act on the request shown in that row
		final PendingRequestModel rowModel = pendingRequestModel;
		holder.txt_reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rejection passes empty strings for the friend details because readPost reads
				// them only when the verdict is YAY.
				acceptRejectRequest(rowModel.getId(), "NAY", rowModel, "","","","","","","","");
			}
		});
		holder.txt_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acceptance passes the requester's details so readPost can store them as an
				// AllFriend; the batch value must parse as an integer there.
				acceptRejectRequest(rowModel.getId(), "YAY", rowModel,
						 rowModel.getStudent_id(),
						 rowModel.getIst_name(),
						 rowModel.getLast_name(),
						 rowModel.getProfile_photo(),
						 rowModel.getBatch(),
						 rowModel.getCourse(),
						 rowModel.getCollege(),
						 rowModel.getRoll_no());
			}
		});

		holder.txt_name.setText(pendingRequestModel.getIst_name() + " " + pendingRequestModel.getLast_name());

		// Exceptions thrown while starting the image load are printed, so a bad photo value still
		// lets the row be returned.
		try {
			Picasso.with(c).load(pendingRequestModel.getProfile_photo()).into(holder.recent_image_prof);
		} catch (final Exception e) {
			System.out.println("Exception in profile image on PendingRequestAdapter==" + e);
		}
		return ConvertView;
	}

	public void acceptRejectRequest(String id, final String verdict, final PendingRequestModel pendingRequest, final String studentid,
			final String name,
			final String lastname,
			final String pic,
			final String batch,
			final String course,
			final String clg_name,
			final String roll_no) {
		pDialog = new ProgressDialog(c);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		pDialog.show();
		map.put("accesskey", access_key);
		map.put("apitoken", api_token);
		map.put("request_id", id);
		map.put("verdict", verdict);
		readPost(GlobalConstants.BASE_URL + "/api_mobile/request/respond",map, pendingRequest,verdict,studentid,name,lastname , pic, batch,course,clg_name,roll_no);

	}

	public void readPost(String url, HashMap<String, String> map, final PendingRequestModel pendingRequest, final String verdict, final String id,
			final String str_name,
			final String str_last_name,
			final String str_pic,
			final String str_batch,
			final String str_course,
			final String str_clg_name,
			final String str_roll_no) {

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("verdict list res", response.toString());

				remove(pendingRequest);
				// Case-insensitive comparison; the callers pass exactly "YAY" or "NAY".
				if (verdict.equalsIgnoreCase("YAY")) {
					// str_batch must be a decimal integer string: "12" stores 12, while "" or text
					// makes Integer.parseInt throw here, after the row has already been removed.
					connectDatabase.insertAllFriend(new AllFriend(id,str_name,str_last_name, str_pic, Integer.parseInt(str_batch),str_course,str_clg_name,str_roll_no));
					Toast.makeText(c, "Friend Request Accepted", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(c, "Friend Request Rejected", Toast.LENGTH_SHORT).show();
				}

				// The count is kept as a string and the empty default would make parseInt throw,
				// so a value must already be stored; for example "3" becomes 2 and is written back
				// as "2".
				String defaultPendingValue = sharedPreferences.getString("pending_Request", "");
				int pendingRequest_increment = Integer.parseInt(defaultPendingValue) - 1;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("pending_Request", String.valueOf(pendingRequest_increment));
				// commit writes synchronously on the calling thread before the dialog is
				// dismissed.
				editor.commit();
				pDialog.dismiss();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// networkResponse is null for timeouts and connection failures, which falls into
				// the catch and shows the generic toast; otherwise the body is parsed as JSON and
				// its errormsg field is shown.
				try {
					Log.e("verdict error response", new String(error.networkResponse.data));
					String errormsg = new JSONObject(new String(error.networkResponse.data)).getString("errormsg");
					Toast.makeText(c, errormsg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					CommonUtils.showToast(c);
				}
				// Runs after both the server-message and fallback paths, so the dialog closes on
				// any error.
				pDialog.dismiss();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return map;
			}
		};
		Global.getInstance().addToRequestQueue(stringRequest);
		// DefaultRetryPolicy takes a 300000 ms initial timeout, one retry and the default backoff
		// multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(300000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
	}

	/**
	 * Caches a row's child views; it is stored as the row view's tag.
	 */
	class ViewHolder {
		TextView txt_name,txt_reject,txt_batch,txt_accept,txt_date;

		private RelativeLayout student_adapter_relative;
		private ImageView recent_image_prof;
	}

}
