/*
 * Backs a list view of friends: each row shows name, batch, roll number, course, photo and a chat
 * button, plus a letter header on the first friend of each initial. The visible list is the
 * caller's own list, while a copy taken at construction is the source that filter rebuilds it from
 * by name. Selection is kept by row position in a sparse array that getView reads to colour each
 * row. readPost sends a form POST through a Volley queue created once per adapter.
 */
package com.tordavia.android.v.b.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.utils.FontClass;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter {

    private Context c;
    private LayoutInflater inFlater;
    private AllFriend all_friend;
    /**
     * The caller's list, used directly; add and filter change it in place, so the caller sees the
     * same changes.
     */
    private List<AllFriend> list_friend;
    /**
     * Copy of the list taken in the constructor; filter rebuilds list_friend only from this copy,
     * so friends passed to add later are not part of it.
     */
    private List<AllFriend> search_friend;
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    private HashMap<String,String> MAP = new HashMap<String, String>();
    private String acces_token;

    /**
     * Keys are row positions, not friend ids; only selected positions are stored, so size() is the
     * selection count.
     */
    private SparseBooleanArray selectedItems;

    public FriendListAdapter(Context c, List<AllFriend> list_friend) {
        this.c= c;
        this.list_friend = list_friend;

        search_friend = new ArrayList<AllFriend>();
        search_friend.addAll(list_friend);
        inFlater = LayoutInflater.from(c);
        selectedItems = new SparseBooleanArray();
        // One request queue per adapter; readPost adds its requests to it.
        queue = Volley.newRequestQueue(c);
        // acces_token stays null when no "token" is stored.
        sharedPreferences = c.getSharedPreferences("Connect", Context.MODE_PRIVATE);
        acces_token=sharedPreferences.getString("token",null);
    }

    public void add(AllFriend friend){
        list_friend.add(friend);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * get returns false for a position never stored, so the first toggle selects it and the next
     * one deselects it.
     */
    public void toggleSelection(int position) {
        selectView(position, !selectedItems.get(position));
    }

    public SparseBooleanArray getSelectedIds() {
        return selectedItems;
    }

    /**
     * Swaps in a new array instead of clearing the old one, so an array obtained earlier from
     * getSelectedIds keeps its old entries.
     */
    public void removeSelection() {
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Unselected positions are deleted rather than stored as false, which keeps getSelectedCount
     * equal to the number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            selectedItems.put(position, value);
        else
            selectedItems.delete(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_friend.size();
    }

    @Override
    public AllFriend getItem(int i) {
        return list_friend.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        View ConvertView = view;
        final ViewHolder holder;

        // Lookups, bold style and the font override run only when a row view is first inflated;
        // recycled views reuse the holder stored in their tag.
        if (ConvertView == null) {
            holder = new ViewHolder();
            ConvertView = inFlater.inflate(R.layout.friend_list_items, viewGroup, false);
            holder.txt_name = ConvertView.findViewById(R.id.text_one);
            holder.txt_name.setTypeface(null, Typeface.BOLD);
            holder.txt_year = ConvertView.findViewById(R.id.text_three);
            holder.start_chat = ConvertView.findViewById(R.id.start_chat);
            holder.txt_roll_no = ConvertView.findViewById(R.id.text_five);
            holder.txt_depart = ConvertView.findViewById(R.id.text_two);
            holder.img_profile = ConvertView.findViewById(R.id.img_profile);
            holder.headerLetterTextView = ConvertView.findViewById(R.id.item_row_letter);
            holder.login_main_relative_layout = ConvertView.findViewById(R.id.rel_main);
            holder.rel_name = ConvertView.findViewById(R.id.rel_name_image);
            FontClass.overrideFonts(c, holder.login_main_relative_layout);
            ConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) ConvertView.getTag();
        }

        // all_friend is a shared field overwritten for every row bound, so it holds the current
        // row only during this call.
        all_friend = list_friend.get(i);
        holder.txt_name.setText(all_friend.getFirst_name().toUpperCase() + " " + all_friend.getLast_name().toUpperCase());
        holder.txt_year.setText(""+all_friend.getBatch());
        holder.txt_roll_no.setText(all_friend.getRoll_no());
        holder.txt_depart.setText(all_friend.getCourse().toUpperCase());

        // The header letter is the first character of the first name as stored, without
        // upper-casing, unlike the name text above.
        holder.headerLetterTextView.setText(list_friend.get(i).getFirst_name().substring(0,1));
        // Show the letter header only on the first entry of each letter group
        holder.headerLetterTextView.setVisibility(isFirstOfLetterGroup(list_friend.get(i)) ? View.VISIBLE : View.GONE);

        // A new listener is attached on every bind, capturing this call's position i, so a
        // recycled view opens the chat for the row it now shows.
        holder.start_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chat_act = new Intent(FriendListAdapter.this.c,ChatActivity.class);
                chat_act.putExtra("recent_type", "1");
                chat_act.putExtra("friend_id",list_friend.get(i).getFriend_id());
                chat_act.putExtra("recent_name", list_friend.get(i).getFirst_name());
                chat_act.putExtra("recent_url", list_friend.get(i).getProfile_pic());
                FriendListAdapter.this.c.startActivity(chat_act);
            }
        });

        try {
            Picasso.with(c).load(all_friend.getProfile_pic()).into(holder.img_profile);
        }catch (Exception e){
            System.out.println("exception in image is blank in friendlistadapter---" + e);
        }
        // Both branches set the state and colour because a recycled view may still carry the other
        // state: selected rows get a blue name background, the rest white.
        if (selectedItems.get(i)) {
            ConvertView.setSelected(true);
            ConvertView.setPressed(true);
            holder.rel_name.setBackgroundColor(Color.parseColor("#32d6ff"));
        }else {
            ConvertView.setSelected(false);
            ConvertView.setPressed(false);
            holder.rel_name.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        return ConvertView;
    }

    class ViewHolder {
        TextView txt_name, txt_depart, txt_roll_no, txt_year, headerLetterTextView;
        RelativeLayout login_main_relative_layout,rel_name;
        ImageView img_profile,start_chat;
    }

    /**
     * Matching is a case-insensitive substring test on "first last" in the default locale, and an
     * empty query restores every entry from the copy. For example, "n sm" matches Ann Smith, whose
     * full name lowers to "ann smith".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        list_friend.clear();

        if (charText.length() == 0) {
            list_friend.addAll(search_friend);
        }
        else
        {
            for (AllFriend dtf : search_friend)
            {
                String str_full_name = dtf.getFirst_name()+" "+dtf.getLast_name();

                if (str_full_name.toLowerCase(Locale.getDefault()).contains(charText))
                {
                    list_friend.add(dtf);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Posts the map as form parameters, since Volley calls getParams when building the body.
     * Success only logs the reply and shows a toast; on failure the server's body is logged when a
     * response exists, otherwise the error itself.
     */
    public void readPost(String url, final HashMap<String, String> map){
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("remove friend res", response.toString());
                        Toast.makeText(c,"Remove ",Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            Log.e("remove error response", new String(error.networkResponse.data));
                        } else {
                            Log.e("remove error response", String.valueOf(error));
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Collects every row whose first name starts with the same character, sorts them by first
     * name, and returns true when the earliest entry's first name is the same String object as the
     * current item's, as == is used. Each call scans the whole list, so drawing n rows takes about
     * n squared comparisons. For Alex, Anna and Bob, the A group sorts to Alex, so only Alex's row
     * can show the header.
     */
    private boolean isFirstOfLetterGroup(final AllFriend currentItem) {
        List<AllFriend> filteredList = new ArrayList<AllFriend>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getFirst_name().charAt(0) == currentItem.getFirst_name().charAt(0)) {
                filteredList.add(getItem(i));
            }
        }

        Collections.sort(filteredList, new LetterSectionListItemComparator());

        if (filteredList.get(0).getFirst_name() == currentItem.getFirst_name()) {
            return true;
        }
        else {
            return false;
        }
    }
}
