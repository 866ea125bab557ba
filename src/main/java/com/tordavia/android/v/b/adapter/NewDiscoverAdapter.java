/*
 * Binds a list of DiscoverCollege items into rows that show each item's name and location next to
 * a location icon drawn with the Font Awesome asset font.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.DiscoverCollege;
import com.tordavia.android.v.b.utils.FontClass;

import java.util.List;

public class NewDiscoverAdapter extends BaseAdapter {

	Context c;
	Typeface fontAwesomeFont;
	List<DiscoverCollege> list_discover;

	public NewDiscoverAdapter(Context context,
			List<DiscoverCollege> list_discover) {
		this.c = context;
		this.list_discover = list_discover;
	}

	class ViewHolder {
		TextView txt_name,txt_year,txt_location,txt_location_icon;
		RelativeLayout main_relative_layout;
	}

	@Override
	public int getCount() {
		return list_discover.size();
	}

	@Override
	public Object getItem(int position) {
		return list_discover.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The context is taken from the parent only when a row is inflated.
			c = viewGroup.getContext();
			LayoutInflater inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.new_discover_items, viewGroup, false);
			holder.txt_name = v.findViewById(R.id.colege_name);
			holder.txt_location = v.findViewById(R.id.location_nmae);
			holder.txt_location_icon = v.findViewById(R.id.fa_location);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The font is loaded from assets on every bind.
		fontAwesomeFont = Typeface.createFromAsset(c.getAssets(),
				"fontawesome-webfont.ttf"); 
		// Looked up again on every bind rather than stored at inflation, then passed to
		// FontClass.overrideFonts together with the context.
		holder.main_relative_layout = v.findViewById(R.id.main_relative_layout);
		holder.txt_name.setText(list_discover.get(pos).getName());
		holder.txt_location.setText(list_discover.get(pos).getLocation());
		holder.txt_location_icon.setTypeface(fontAwesomeFont);
		FontClass.overrideFonts(c,holder.main_relative_layout);
		return v;
	}
}
