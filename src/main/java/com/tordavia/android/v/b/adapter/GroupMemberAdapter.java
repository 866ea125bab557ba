/*
 * Backs a list view of group members, drawing each entry's name and display picture into a row
 * layout. getView inflates the row and applies the font override only for new views, keeping the
 * view lookups in a holder stored in the view's tag so that recycled views skip the lookups.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.groups.GroupMap;
import com.tordavia.android.v.b.utils.FontClass;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {

    private Context c;
    private List<GroupMap> list_getmember;
    private GroupMap group_map;
    private LayoutInflater inFlater;

    public GroupMemberAdapter(Context c, List<GroupMap> list_groupmap) {
        this.c = c;
        this.list_getmember = list_groupmap;
        inFlater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list_getmember.size();
    }

    @Override
    public GroupMap getItem(int i) {
        return list_getmember.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The name and image steps are wrapped separately so a failure in one still lets the other
     * run; a name error is swallowed without logging, while an image error is logged.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View ConvertView = view;
        ViewHolder holder;

        if (ConvertView == null) {
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.group_mem_items, viewGroup, false);
            holder.txt_name = ConvertView.findViewById(R.id.text_one);
            holder.recent_image_prof = ConvertView.findViewById(R.id.img_profile);
            holder.adapter_relative_layout = ConvertView.findViewById(R.id.rel_main);
            FontClass.overrideFonts(c, holder.adapter_relative_layout);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }

        group_map = list_getmember.get(i);

        System.out.println("member_name=="+list_getmember.get(i).getMemberName());

        try {
            // The "" + prefix turns a null name into the text "null" instead of passing null to
            // setText.
            holder.txt_name.setText("" + list_getmember.get(i).getMemberName());
        }catch (Exception e){
        }

        try {
            Picasso.with(c).load(list_getmember.get(i).getDisplayPic()).into(holder.recent_image_prof);
        }catch (Exception e){
            Log.e("logger - GroupMem", "Error setting profile pics: " + e.toString());
        }

        return ConvertView;
    }

    class ViewHolder {
        TextView txt_name,txt_depart,txt_year;
        RelativeLayout adapter_relative_layout;
        ImageView recent_image_prof;
    }
}
