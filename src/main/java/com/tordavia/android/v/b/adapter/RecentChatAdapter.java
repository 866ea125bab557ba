/*
 * Binds RecentChat entries to list rows showing the entity name in upper case, the last message,
 * the time part of the date, a profile image and an unread-count badge. getView inflates a row and
 * caches its views in a tagged ViewHolder only when no recycled view is given, then fills every
 * field from the item at that position.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.RecentChat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class RecentChatAdapter extends BaseAdapter {

	private Context c;

	/**
	 * Used as passed in; getCount and getView read it directly.
	 */
	private List<RecentChat> list_recent_chat;

	private RecentChat recentChat;

	private Typeface fontAwesomeFont;

	class ViewHolder {
		private TextView txt_name, txt_last_message, txt_date, txt_time, txt_msg_count;

		private ImageView recent_image_prof;
		private RelativeLayout recent_adapter_relative, rel_unread_cirlce;

	}

	public RecentChatAdapter(Context c, List<RecentChat> list_recent_chat) {
		this.c = c;
		this.list_recent_chat = list_recent_chat;
	}

	@Override
	public int getCount() {
		return list_recent_chat.size();
	}

	@Override
	public RecentChat getItem(int i) {
		return list_recent_chat.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View ConvertView = view;
		ViewHolder holder;

		if (ConvertView == null) {
			holder = new ViewHolder();
			// Switches to the parent's context, which is then used for inflation and asset
			// loading.
			c = viewGroup.getContext();
			LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated with a null parent, so the root's layout_ attributes from XML are not
			// resolved against the list.
			ConvertView = inflater.inflate(R.layout.recent_list_items, null);

			holder.txt_name = ConvertView.findViewById(R.id.text_one);
			 holder.txt_time = ConvertView.findViewById(R.id.txt_time);
			 

			 holder.txt_last_message = ConvertView.findViewById(R.id.text_two);
			holder.txt_date = ConvertView.findViewById(R.id.text_three);
			holder.txt_msg_count = ConvertView.findViewById(R.id.msg_count);
			holder.recent_image_prof = ConvertView.findViewById(R.id.img_profile);
			holder.recent_adapter_relative = ConvertView.findViewById(R.id.rel_main);
			holder.rel_unread_cirlce = ConvertView.findViewById(R.id.rel_blood);
			

			ConvertView.setTag(holder);
		} else {
			holder = (ViewHolder) ConvertView.getTag();
		}

		// Builds the typeface from the bundled asset on each bind.
		fontAwesomeFont = Typeface.createFromAsset(c.getAssets(), "fontawesome-webfont.ttf");
		recentChat = list_recent_chat.get(i);
		// getEntity_name must not be null; toUpperCase uses the default locale.
		holder.txt_name.setText(recentChat.getEntity_name().toUpperCase());
		
		holder.txt_last_message.setText(recentChat.getMessage());

        String date = recentChat.getDate();
		// The date must contain a space separating two parts: "X 10:30" gives splitTime[1] =
		// "10:30", while a string without a space makes index 1 throw
		// ArrayIndexOutOfBoundsException.
		String[] splitTime = date.split(" ");
		 
		
		 
		holder.txt_time.setText(splitTime[1]);
		System.out.println("Date: " + splitTime[0]);
		System.out.println("Time: " + splitTime[1]);
	

		// The singleton loader is initialised with a default configuration on each bind; any
		// exception from setup or display is logged, and the rest of the row is still bound.
		try {
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(c));
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
					.build();
			imageLoader.displayImage(recentChat.getEntity_dp_url(), holder.recent_image_prof,
					options);
		} catch (Exception e) {
			Log.e("logger - RecentChat", "Error occured while displaying profile photos: " + e.toString());
		}
		holder.txt_msg_count.setText(recentChat.getUnread_count() + "");

		// The badge shows only for a count above zero; zero hides both the circle and the number,
		// so a recycled row does not keep an old badge.
		if (recentChat.getUnread_count()>0) {
			holder.rel_unread_cirlce.setVisibility(View.VISIBLE);
			holder.txt_msg_count.setVisibility(View.VISIBLE);
			holder.txt_msg_count.setText(Integer.toString(recentChat.getUnread_count()));
		} else {
			holder.rel_unread_cirlce.setVisibility(View.GONE);
			holder.txt_msg_count.setVisibility(View.GONE);
		}

		return ConvertView;
	}

}
