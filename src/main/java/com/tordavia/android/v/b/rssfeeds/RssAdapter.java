/*
 * Binds a list of RssFeedModel to list rows, showing each item's title and date in a
 * rss_feeds_adapter row. Rows are recycled through a ViewHolder stored as the view's tag, so a
 * row's child views are looked up once, when it is first inflated.
 */
package com.tordavia.android.v.b.rssfeeds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.android.v.b.R;

import java.util.List;

public class RssAdapter extends BaseAdapter {

    private ViewHolder holder=null;
    private LayoutInflater inFlater;
    private List<RssFeedModel> list_rss;
    private Context c;

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public RssAdapter(Context c, List<RssFeedModel> list_rss) {
        this.c = c;
        this.list_rss = list_rss;
        inFlater = LayoutInflater.from(c);
    }

    @Override
    public int getCount() {
        return list_rss.size();
    }

    @Override
    public RssFeedModel getItem(int i) {
        return list_rss.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow positions, not items.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View ConvertView = view;
        if (ConvertView==null){
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.rss_feeds_adapter, viewGroup, false);

            holder.txt_date = ConvertView.findViewById(R.id.rss_date);
            holder.txt_title = ConvertView.findViewById(R.id.rss_title);

            ConvertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from the branch above.
            holder=(ViewHolder)ConvertView.getTag();
        }

        holder.txt_title.setText(list_rss.get(i).getTitle());
        holder.txt_date.setText(list_rss.get(i).getDate());

        return ConvertView;
    }

    class ViewHolder{
        ImageView img_bg ;
        TextView txt_date, txt_title ;
    }
}
