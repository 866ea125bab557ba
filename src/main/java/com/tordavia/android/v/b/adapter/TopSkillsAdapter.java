/*
 * Shows a list of skills, each as a card with the skill name in upper case and a job count. A
 * count of exactly 1 reads "JOB", and any other count reads "JOBS". A ViewHolder kept in the
 * view's tag lets a recycled row skip its view lookups, and fonts are overridden only when a row
 * is inflated.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.TopSkillsModel;
import com.tordavia.android.v.b.utils.FontClass;

import java.util.List;

public class TopSkillsAdapter extends ArrayAdapter<TopSkillsModel>
{

    /**
     * The same list that is handed to ArrayAdapter. The count and the items are read from here.
     */
    private List<TopSkillsModel> list_skill;
    private Context c;
    private ViewHolder holder = null;

    public TopSkillsAdapter(Context context, int resourceId, List<TopSkillsModel> list_skill) {

        super(context, resourceId, list_skill);
        // Logs the list given at construction.
        Log.d("logger - TSKILLAdapter", list_skill.toString());
        notifyDataSetChanged();
        c = context;
        this.list_skill = list_skill;

    }

    @Override
    public int getCount() {
        return list_skill.size();
    }

    @Override
    public TopSkillsModel getItem(int i) {
        return list_skill.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {

            holder = new ViewHolder();
            // The context is taken from the parent on each inflation, and it replaces the one
            // given to the constructor.
            c = viewGroup.getContext();
            LayoutInflater list_inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = list_inflater.inflate(R.layout.top_skill_lv, viewGroup, false);

            // Get Component reference.
            holder.skill_name = convertView.findViewById(R.id.text_one);
            holder.skill_count = convertView.findViewById(R.id.text_two);
            holder.card_skill = convertView.findViewById(R.id.card_view);

            holder.skill_adapter_relative = convertView.findViewById(R.id.rel_main);
            // Fonts are set only here, and recycled rows keep them.
            FontClass.overrideFonts(c, holder.skill_adapter_relative);

            convertView.setTag(holder);

        } else {

            // Restore holder.
            holder = (ViewHolder) convertView.getTag();
        }
            // Set data into TextViews
            holder.skill_name.setText(list_skill.get(i).getSkillName().toUpperCase());

            // For example, a count of 1 gives "1 JOB", while 0 gives "0 JOBS" and 5 gives "5
            // JOBS".
            if(list_skill.get(i).getCount() == 1){
                holder.skill_count.setText(Integer.toString(list_skill.get(i).getCount()) + " JOB");
            }
            else {
                holder.skill_count.setText(Integer.toString(list_skill.get(i).getCount()) + " JOBS");
            }


        return convertView;
    }



    class ViewHolder{

        TextView skill_name, skill_count;
        CardView card_skill;
        RelativeLayout skill_adapter_relative;

    }
}
