/*
 * Shows notification rows, each with a photo, the sender's full name, a skill name and a phrase
 * chosen by the notification type. The constructor keeps the caller's list itself, so add and
 * remove change that list and then refresh the view. Rows follow the view-holder pattern, with the
 * view lookups cached in each row's tag.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.EndorsementNotification;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class EndorsementNotificationAdapter extends BaseAdapter {
    private Context c;
    private List<EndorsementNotification> list_notification;
    private LayoutInflater inFlater;

    /**
     * Creating constructor for the intialisation of items below
     */

    public EndorsementNotificationAdapter(Context c, List<EndorsementNotification> notificationList) {
        this.c = c;
        list_notification = notificationList;
        this.inFlater = LayoutInflater.from(c);
    }


    /**
     * Appends the item at the end of the shared list and redraws.
     */
    public void add(EndorsementNotification notification) {
        list_notification.add(notification);
        notifyDataSetChanged();
    }

    /**
     * Clears every notification, not a single one, leaving an empty list.
     */
    public void remove() {
        list_notification.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Return Type of Row (This will return the position)
        return position;
    }


    @Override
    public int getCount() {
        return list_notification.size();
    }

    @Override
    public EndorsementNotification getItem(int i) {
        return list_notification.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View convertView = view;
        ViewHolder viewHolder;
        // A new row is inflated without a parent and its lookups are cached in a new holder. A
        // recycled row reuses its holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            c = viewGroup.getContext();
            LayoutInflater vi;
            vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.endor_notifi_list_item, null);
            viewHolder.txt_endorser = convertView.findViewById(R.id.txt_endorser);
            viewHolder.img_profile = convertView.findViewById(R.id.circle_image);
            viewHolder.txt_skill = convertView.findViewById(R.id.txt_endorser_skill);
            viewHolder.txt_endorser_name = convertView.findViewById(R.id.txt_endorser_name);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is swallowed, so a row may keep text from the view it was
        // recycled from.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(c));
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .build();
            imageLoader.displayImage(list_notification.get(i).getProfilepicture(), viewHolder.img_profile, displayImageOptions);
            viewHolder.txt_endorser_name.setText(list_notification.get(i).getFirstname() + " " + list_notification.get(i).getLastname());
            viewHolder.txt_skill.setText(list_notification.get(i).getSkill_name());

            // A type of "friend accept", in any letter case, gives the accepted phrase, and every
            // other type gives the endorsement phrase. A null type throws and is caught, which
            // leaves this text unchanged.
            if (list_notification.get(i).getType().equalsIgnoreCase("friend accept")) {
                viewHolder.txt_endorser.setText("accepted your friend request.");
            } else {
                viewHolder.txt_endorser.setText("endorsed you for skill");
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Holds the three text views and the profile image of one row.
     */
    class ViewHolder {
        TextView txt_endorser, txt_skill, txt_endorser_name;
        ImageView img_profile;
    }

}
