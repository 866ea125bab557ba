/*
 * Binds a list of skill-name strings to rows inflated from skill_list_item, putting each string in
 * the txt_skill view. Rows are recycled through a ViewHolder kept in the row's tag, and fonts are
 * reapplied to the row container on every bind.
 */
package com.tordavia.android.v.b.skill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.Skill;
import com.tordavia.android.v.b.utils.FontClass;

import java.util.List;

public class SearchSkillAdapter extends BaseAdapter{
	LayoutInflater inFlater;
	Context context;
	List<String> list_skill;
	Skill skill;

	/**
	 * Keeps the caller's list by reference, so the caller can change it and then call
	 * notifyDataSetChanged to refresh the rows.
	 */
	public SearchSkillAdapter(Context context, List<String>list_skill) {
        this.context = context;
        this.list_skill = list_skill;
        inFlater = LayoutInflater.from(context); 
	}
	
	@Override
	public int getCount() {
		return list_skill.size();
	}

	@Override
	public String getItem(int position) {
		return list_skill.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so it changes whenever the list is reordered or shrunk.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inFlater.inflate(R.layout.skill_list_item, parent, false);

			holder.txt_name = convertView
					.findViewById(R.id.txt_skill);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Looked up on every bind, for new and recycled rows alike, so the font pass below always
		// has this row's container.
		holder.main_relative_layout = convertView
				.findViewById(R.id.main_relative_layout);
		
		holder.txt_name.setText(list_skill.get(position));
		FontClass.overrideFonts(context, holder.main_relative_layout);
		return convertView;
	}
	class ViewHolder {

		TextView txt_name, txt_year, txt_depart;
		RelativeLayout main_relative_layout;

	}

}
