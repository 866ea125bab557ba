/*
 * RecyclerView adapter for a strip of recent chats, where each row shows the upper-cased entity
 * name, a profile picture loaded through Universal Image Loader, and an unread-count badge.
 * Binding reads entries by position from the list it was given, and every holder is marked
 * non-recyclable when it is bound.
 */
package com.tordavia.android.v.b.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.model.RecentChat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ChatBottomRecentAdapter extends RecyclerView.Adapter<ChatBottomRecentAdapter.MyViewHolder> {
    /**
     * Held by reference, and getItemCount reads its size on each call, so a change to the caller's
     * list shows after a notify.
     */
    private List<RecentChat> list_recent_chat;
    Context context;
    /**
     * Reassigned on each bind to the entry at the current position.
     */
    private RecentChat recentChat;

    public ChatBottomRecentAdapter(List<RecentChat> list_recent_chat, Context context) {
        this.list_recent_chat = list_recent_chat;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_bottom_recent_items, parent, false);
        MyViewHolder dataObjectHolder = new MyViewHolder(itemView);
        dataObjectHolder.setIsRecyclable(false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Once a holder is non-recyclable, the RecyclerView does not reuse its view for other
            // positions.
            holder.setIsRecyclable(false);
            recentChat = list_recent_chat.get(position);
            // A null entity name leaves the name empty; the picture and badge are still set.
            if (recentChat.getEntity_name() != null)
                holder.txt_name.setText(recentChat.getEntity_name().toUpperCase());
            try {
                // The singleton loader is initialised with default settings on every bind, and
                // images are cached both in memory and on disk.
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
                imageLoader.displayImage(recentChat.getEntity_dp_url(), holder.recent_image_prof, options);

                // The badge and count are shown only for a positive count; zero hides both.
                if (recentChat.getUnread_count() > 0) {
                    holder.rel_unread_cirlce.setVisibility(View.VISIBLE);
                    holder.txt_msg_count.setVisibility(View.VISIBLE);
                    holder.txt_msg_count.setText(Integer.toString(recentChat.getUnread_count()));
                } else {
                    holder.rel_unread_cirlce.setVisibility(View.GONE);
                    holder.txt_msg_count.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("logger - RecentChat", "Error occured while displaying profile photos: " + e.toString());
            }
        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        return list_recent_chat.size();
    }

    /**
     * Looks up only the name, picture, badge container and count views from the row layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_name;
        private ImageView recent_image_prof;
        private RelativeLayout rel_unread_cirlce;
        private RelativeLayout recent_adapter_relative;
        private TextView txt_msg_count;
        private TextView txt_last_message;
        private TextView txt_time;
        private TextView txt_date;

        public MyViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.chat_name);
            recent_image_prof = view.findViewById(R.id.img_profile);
            rel_unread_cirlce = view.findViewById(R.id.rel_blood);
            txt_msg_count = view.findViewById(R.id.msg_count);
        }
    }


}
