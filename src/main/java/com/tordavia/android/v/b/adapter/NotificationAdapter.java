/*
 * Binds a list of NotificationGcm items into rows that show title, content, receive time, a reply
 * status, a reply icon letter and read or unread styling. Each bind resets the status text and the
 * outer background, fills the text fields inside one try block, gives the title and a date circle
 * a random color, and styles the row from the item's pixel value inside a second try block, so a
 * failure in one block does not stop the other.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.NotificationGcm;

import java.util.List;
import java.util.Random;

public class NotificationAdapter  extends BaseAdapter{

	private Context c;
	private LayoutInflater inFlater;
	private List<NotificationGcm> list_notification;
	Typeface fontAwesomeFont;
	public NotificationAdapter(Context context,
			List<NotificationGcm> listData) {
		this.c = context;
		list_notification = listData;
		inFlater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends the item and refreshes the list.
	 */
	public void add(NotificationGcm object) {
		list_notification.add(object);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int i) {
		return i;
	}

	@Override
	public int getCount() {
		return list_notification.size();
	}

	@Override
	public NotificationGcm getItem(int i) {
		return list_notification.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
	class ViewHolder {
		TextView txt_name;
		TextView txt_desc;
		TextView status_int;
		RelativeLayout not_list_outer;
		TextView not_dt;
		ImageView img_intractive;
		TextView txt_clock_Fa;
		TextView txt_notification_Fa;
		RelativeLayout rel_bg_circle;
		RelativeLayout rel_layout;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {

		View v = convertView;
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			c = viewGroup.getContext();
			LayoutInflater inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied.
			v = inflater.inflate(R.layout.new_notification_list_items, null);
			holder.txt_name = v.findViewById(R.id.txt_title);
			holder.txt_desc = v.findViewById(R.id.txt_descripto);
			holder.not_dt = v.findViewById(R.id.txt_time);
			holder.not_list_outer = v.findViewById(R.id.not_list_outer);
			holder.status_int = v.findViewById(R.id.status_int);
			holder.txt_clock_Fa = v.findViewById(R.id.txt_fa_time);
			holder.txt_notification_Fa = v.findViewById(R.id.txt_fa_notification);
			holder.rel_bg_circle = v.findViewById(R.id.rel_date);
			holder.rel_layout = v.findViewById(R.id.rel_layout);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		fontAwesomeFont = Typeface.createFromAsset(c.getAssets(),
				"fontawesome-webfont.ttf");
		holder.txt_clock_Fa.setTypeface(fontAwesomeFont);
		holder.txt_notification_Fa.setTypeface(fontAwesomeFont);
		
		// Reset first because a recycled row still holds the previous item's status text and
		// background.
		holder.not_list_outer.setBackgroundColor(Color.WHITE);
		holder.status_int.setText("");

		try {
			// Status 0 leaves the status text blank, 2 shows "YES", 3 shows "NO", and any other
			// value leaves it blank.
			if (list_notification.get(i).getStatus() == 0) {

			} else {

				if (list_notification.get(i).getType() == 2) {
					if ((list_notification.get(i).getStatus() != 2)
							&& (list_notification.get(i).getStatus() != 3)) {
					}
				}
				if (list_notification.get(i).getStatus() == 2) {

					holder.status_int.setText("YES");
				}
				if (list_notification.get(i).getStatus() == 3) {

					holder.status_int.setText("NO");
				}
			}

			holder.txt_name.setText(list_notification.get(i).getTitle());
			holder.txt_desc.setText(list_notification.get(i).getContent());
			
			// "YES" and "NO", matched ignoring case, set the icon letter; any other value leaves
			// the icon's text as it was.
			if (list_notification.get(i).getExisting_reply().equalsIgnoreCase("YES")) {
				holder.txt_notification_Fa.setText("Y");
			}else if(list_notification.get(i).getExisting_reply().equalsIgnoreCase("NO")){
				holder.txt_notification_Fa.setText("N");
			}
			Log.d("logger - NotAdapter", "Date time receive: "+list_notification.get(i).getDatetime_receive());
			holder.not_dt.setText(list_notification.get(i).getDatetime_receive());
		} catch (Exception e) {
			Log.e("NotAdapter",
					"Error setting values in Notification Adapter: "
							+ e.toString());
		}
		
		// A new random color on every bind: red falls in 100..254, green in 8..162 and blue in
		// 1..155. For example, draws of 0, 0 and 0 give rgb(100, 8, 1).
		Random rnd = new Random();
		int r = rnd.nextInt(155) + 100;
		int g = rnd.nextInt(155) + 8;
		int b = rnd.nextInt(155) + 1;
		int color = Color.rgb(r, g, b);
		holder.txt_name.setTextColor(color);
		
		// mutate gives this view its own drawable state, so recoloring one row's circle does not
		// recolor other views that share the same background. The background must be a
		// GradientDrawable for the cast to work.
		GradientDrawable bgShape = (GradientDrawable)holder.rel_bg_circle.getBackground().mutate();
		bgShape.setColor(color);
		
		try {
			// A pixel value of "1" gives the read styling: the textColor background with a
			// normal-weight title. Any other value gives the unread background with a bold title.
			// A thrown exception is printed, and the row keeps its earlier styling.
			if (list_notification.get(i).getPixel().equalsIgnoreCase("1")) {
				holder.rel_layout.setBackgroundResource(R.color.textColor);
				holder.txt_name.setTypeface(null, Typeface.NORMAL);
			}
			else{
				holder.rel_layout.setBackgroundResource(R.color.notification_unread); 
				holder.txt_name.setTypeface(null, Typeface.BOLD);
			}
		} catch (Exception e) {
			System.out.println("Logger : Exception in adapter");
		}

		return v;
	}

}
