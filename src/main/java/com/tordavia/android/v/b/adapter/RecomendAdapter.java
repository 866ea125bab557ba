/*
 * RecyclerView adapter that shows AllFriend entries as items holding the first name in upper case
 * and a profile image loaded through Universal Image Loader. onCreateViewHolder inflates the item
 * layout and wraps it in a MyViewHolder, and onBindViewHolder fills that holder from the list item
 * at the given position.
 */
package com.tordavia.android.v.b.adapter;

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
import com.tordavia.android.v.b.model.AllFriend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class RecomendAdapter extends RecyclerView.Adapter<RecomendAdapter.MyViewHolder> {

    private List<AllFriend> list_recoment_friend;

    /**
     * Overwritten on every bind, so it holds the most recently bound friend.
     */
    private AllFriend friend;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {


        private TextView txt_name, txt_date, txt_time, txt_msg_count, txt_last_message;
        private RelativeLayout recent_adapter_relative, rel_unread_cirlce;

        private ImageView recent_image_prof;

        /**
         * Only the name, image, unread circle and count views are looked up; the other view fields
         * stay null.
         */
        public MyViewHolder(View view) {
            super(view);

            txt_name = view.findViewById(R.id.chat_name);
            recent_image_prof = view.findViewById(R.id.img_profile);
            rel_unread_cirlce = view.findViewById(R.id.rel_blood);
            txt_msg_count = view.findViewById(R.id.msg_count);
        }
    }


    public RecomendAdapter(List<AllFriend> list_friend, Context context) {
        list_recoment_friend = list_friend;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_bottom_recent_items, parent, false);
        final MyViewHolder dataObjectHolder = new MyViewHolder(itemView);

        dataObjectHolder.setIsRecyclable(false);
        return new MyViewHolder(itemView);
    }




    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Any exception while binding, for example a null first name, is swallowed, leaving the
        // item partly bound.
        try {
            // Marks the holder non-recyclable on each bind, so RecyclerView will not reuse this
            // item view while the flag is set.
            holder.setIsRecyclable(false);
            friend = list_recoment_friend.get(position);
            holder.txt_name.setText(friend.getFirst_name().toUpperCase());

            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Initialised with a default configuration on every bind; setup and display
                // failures are logged and skip only the image.
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                        .build();
                imageLoader.displayImage(friend.getProfile_pic(), holder.recent_image_prof,
                        options);
            } catch (Exception e) {
                Log.e("logger - RecentChat", "Error occured while displaying profile photos: " + e.toString());
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getItemCount() {
        // Size of the list passed to the constructor, which is used as given.
        return list_recoment_friend.size();
    }
}
