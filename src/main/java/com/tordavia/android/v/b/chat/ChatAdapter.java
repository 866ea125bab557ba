/*
 * Renders a list of chat messages as bubbles, drawing each one on the outgoing side when its
 * sender id matches the user id read from the "Connect" shared preferences and on the incoming
 * side otherwise. getView reuses row views through a tagged ViewHolder, sets the message text and
 * the display name, and picks a status icon for outgoing messages. Tapping a bubble calls
 * showTime, which resets the show_time flag on every message, sets it on the tapped one and
 * refreshes the list. A long press copies the message text to the clipboard. Timestamps arrive as
 * "yyyy-MM-dd HH:mm:ss" strings and are shown in 12-hour form through get12HourTime.
 */
package com.tordavia.android.v.b.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.utils.FontClass;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatMessages> {
    private ChatMessages obj_chatmessage;
    /**
     * Static, so it is shared by every instance and overwritten by each constructor call; getView
     * and its listeners use it for fonts, the clipboard and toasts.
     */
    static Activity activity;
    private View view;
    private List<ChatMessages> arr_chatmessage;
    private LayoutInflater inflate;
    /**
     * Keyed by list position; only true entries are stored, so its size is the number of selected
     * rows.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public static final String RECEIVER_MSG_UNIQUE = "com.connect.msgunique";
    private TordaviaDatabase connectDatabase;

    /**
     * The list is kept by reference and also handed to ArrayAdapter, so remove and showTime change
     * the caller's list in place.
     */
    public ChatAdapter(Activity activity, int textViewResourceId,
                       List<ChatMessages> arr_chatmessages) {
        super(activity, textViewResourceId, arr_chatmessages);
        ChatAdapter.activity = activity;
        connectDatabase = new TordaviaDatabase(activity);
        arr_chatmessage = arr_chatmessages;
        inflate = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSelectedItemsIds = new SparseBooleanArray();
        sharedpreferences = activity.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // This is the id that getView compares with each message's sender id to choose the side a
        // bubble is drawn on.
        str_studentID = sharedpreferences.getString("user", null);

    }

    /**
     * Removes from the held list directly, then refreshes the rows that are showing.
     */
    @Override
    public void remove(ChatMessages object) {
        arr_chatmessage.remove(object);
        notifyDataSetChanged();
    }


    /**
     * Clears show_time to 0 on every message, then sets 1 at position, so at most one message
     * holds 1; tapping position 3 of five leaves 0,0,0,1,0. A position outside the list throws
     * IndexOutOfBoundsException after the reset has already run.
     */
    public void showTime(ChatMessages dataset, int position) {
        for (int i = 0; i < arr_chatmessage.size(); i++) {
            arr_chatmessage.get(i).setShow_time(0);
        }

        arr_chatmessage.get(position).setShow_time(1);
        notifyDataSetChanged();
    }

    /**
     * True records the position; false deletes it and refreshes the list, so only a deselection
     * triggers notifyDataSetChanged.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
            notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public int getCount() {
        return arr_chatmessage.size();
    }

    public ChatMessages getItem(int position) {
        return arr_chatmessage.get(position);
    }

    /**
     * The id is the position itself, so ids shift whenever an earlier message is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    private SharedPreferences sharedpreferences;
    private String str_studentID;

    /**
     * Set in getView to the sender id of the last outgoing message that was bound.
     */
    private String str_lastSenderId = "";

    /**
     * Caches the child views of one inflated row so a recycled row can be rebound without
     * findViewById.
     */
    class ViewHolder {
        RelativeLayout linear_chat_right;
        TextView txt_msg_user;
        TextView txt_time_left;
        ImageView tick_img;
        TextView txt_msg_sender;
        TextView txt_name_group;
        TextView text_time_right;
        RelativeLayout linear_sender;
        RelativeLayout rel_main;
        TextView sticky_date;
    }

    /**
     * Reassigned on every getView call, so it always points at the row currently being bound.
     */
    private ViewHolder holder = null;

    /**
     * Parses with the 24-hour pattern and formats as "hh:mm a", so an input ending in 14:05:00
     * gives 02:05 plus the day-half marker of the default locale. On a null or unparsable input
     * the exception is printed and "" is returned, which blanks both time views.
     */
    public String get12HourTime(String _24HourTime) {
        String _12HourTime = "";
        try {
            SimpleDateFormat _24HourSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");
            Date _24HourDt = _24HourSDF.parse(_24HourTime);
            _12HourTime = _12HourSDF.format(_24HourDt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return _12HourTime;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        view = convertView;
        obj_chatmessage = arr_chatmessage.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflate.inflate(R.layout.chat_list_items, null);
            holder.linear_chat_right = convertView.findViewById(R.id.linear_Chat_right);
            holder.linear_sender = convertView.findViewById(R.id.linear_sender);
            holder.txt_msg_user = convertView.findViewById(R.id.textView_userChat);
            holder.tick_img = convertView.findViewById(R.id.tick_img);
            holder.txt_msg_sender = convertView.findViewById(R.id.textView_sender);
            holder.txt_name_group = convertView.findViewById(R.id.name);
            holder.txt_time_left = convertView.findViewById(R.id.txt_time);
            holder.text_time_right = convertView.findViewById(R.id.txt_time_right);
            holder.rel_main = convertView.findViewById(R.id.chat_font);
            // Fonts are overridden only when a row is first inflated; recycled rows keep the fonts
            // they already had.
            FontClass.overrideFonts(activity, holder.rel_main);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.linear_chat_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Raw dates go in first; the end of getView replaces them with the 12-hour form.
        holder.txt_time_left.setText(obj_chatmessage.getDate());
        holder.text_time_right.setText(obj_chatmessage.getDate());

        holder.txt_time_left.setVisibility(View.VISIBLE);
        holder.text_time_right.setVisibility(View.VISIBLE);

        // Whatever visibility is set for the name here is decided again below: incoming messages
        // force it visible, then the msg_type check hides it for type "1" and shows it otherwise.
        if ("2".equals(obj_chatmessage.getMsg_type())) {
            holder.txt_name_group.setText(obj_chatmessage.getDisplay_name());
            holder.txt_name_group.setTypeface(holder.txt_name_group.getTypeface(), Typeface.BOLD);

        } else {
            holder.txt_name_group.setVisibility(View.GONE);
        }

        // Incoming message: only the left-hand bubble with the sender's name is shown.
        if (!str_studentID.equals(obj_chatmessage.getSender_id())) {
            holder.linear_sender.setVisibility(View.VISIBLE);
            holder.txt_name_group.setVisibility(View.VISIBLE);
            holder.linear_chat_right.setVisibility(View.GONE);
            holder.txt_name_group.setText(obj_chatmessage.getDisplay_name());
            holder.txt_msg_sender.setText(obj_chatmessage.getMessage());

        } else {
            str_lastSenderId = obj_chatmessage.getSender_id();
            holder.linear_sender.setVisibility(View.GONE);
            holder.linear_chat_right.setVisibility(View.VISIBLE);
            // Status 1 gives a single tick, 2 a double tick and 3 a purple tick; any other value,
            // including the default 0, shows the sending icon.
            if (obj_chatmessage.getMsg_status() == 2) {
                holder.tick_img.setImageResource(R.drawable.tick_double);
            } else if (obj_chatmessage.getMsg_status() == 1) {
                holder.tick_img.setImageResource(R.drawable.tick);
            } else if (obj_chatmessage.getMsg_status() == 3) {
                holder.tick_img.setImageResource(R.drawable.tick_purple);
            } else {
                holder.tick_img.setImageResource(R.drawable.sending);
            }
            holder.txt_msg_user.setText(obj_chatmessage.getMessage());
        }

        // A null msg_type throws here and is swallowed, which leaves the name visibility set by
        // the branch above.
        try {
            if (obj_chatmessage.getMsg_type().equalsIgnoreCase("1")) {
                holder.txt_name_group.setVisibility(View.GONE);
            } else {
                holder.txt_name_group.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        // The listener uses the final position parameter, so tapping marks the row that was bound
        // at that position.
        holder.linear_sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime(obj_chatmessage, position);
            }
        });

        holder.linear_chat_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showTime(obj_chatmessage, position);
            }
        });

        try {
            // A message containing "left the group" hides the name and uses 13sp text; any other
            // gets the layout's 16sp back. A null message is caught here.
            if (obj_chatmessage.getMessage().contains("left the group")) {
                holder.txt_name_group.setVisibility(View.GONE);
                holder.txt_msg_sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                holder.txt_msg_sender.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        } catch (Exception e) {
        }

        // Reads the text by position from the list rather than from obj_chatmessage, which is
        // reassigned on each bind; returning false leaves the long press unconsumed.
        holder.linear_sender.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                try {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip;
                    myClip = ClipData.newPlainText("text", arr_chatmessage.get(position).getMessage());
                    cm.setPrimaryClip(myClip);
                    Toast.makeText(activity, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return false;
            }
        });

        holder.linear_chat_right.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                try {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData myClip;
                    myClip = ClipData.newPlainText("text", arr_chatmessage.get(position).getMessage());
                    cm.setPrimaryClip(myClip);
                    Toast.makeText(activity, "Copied to Clipboard", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                return false;
            }
        });

        // Replaces the raw date strings set earlier; a date that fails to parse leaves both views
        // empty.
        holder.txt_time_left.setText(get12HourTime(obj_chatmessage.getDate()));
        holder.text_time_right.setText(get12HourTime(obj_chatmessage.getDate()));
        return convertView;
    }


}
