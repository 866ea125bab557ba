/*
 * Shows the recent chats read from the local database in a list, with an empty-state label when
 * there are none. onCreateView creates the database helper before calling initial. initial loads
 * the rows into arr_recent, binds an adapter to them and registers a receiver for the CHAT_UPDATE
 * action, which onDestroyView unregisters. Each broadcast reloads the rows into a new list and a
 * new adapter. The click and delete handlers read arr_recent when they run, so they index the list
 * currently shown. Tapping a row opens ChatActivity for that entity, tapping the chat label swaps
 * in BuddiesFragment, and a long press offers deletion.
 */
package com.tordavia.android.v.b.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.RecentChatAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.fragments.BuddiesFragment;
import com.tordavia.android.v.b.model.RecentChat;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.List;

public class MessageChatFragment extends Fragment{


	private ListView list_recentChat;
	public static Context context;
	private RecentChatAdapter recentChatAdapter;
	private List<RecentChat> arr_recent = new ArrayList<RecentChat>();
	private View rootview;
	private TordaviaDatabase connect_db;
	public ProgressBarCircular pbc;
	private TextView textView_no_friend,text_chat;
	private RelativeLayout relativeLayout_main;
	/**
	 * Action string that triggers a reload; a sender must use this exact value in its broadcast
	 * intent.
	 */
	public static final String CHAT_UPDATE = "update_recentchat";
	private ReceiverRecentChatUpdate recRecentChatUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.fragment_message_chat, container,
				false);
		
		System.out.println("helooo===");
		// Created before initial, which queries it straight away; the receiver and the delete
		// handler reuse this same helper.
		connect_db = new TordaviaDatabase(getActivity());
		
		initial(rootview);

		return rootview;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in initial on the same activity.
		getActivity().unregisterReceiver(recRecentChatUpdate);
	}

	public void initial(View v) {
		relativeLayout_main=v.findViewById(R.id.rel_main);
		FontClass.overrideFonts(getActivity(), relativeLayout_main);
		list_recentChat = v.findViewById(R.id.list_recentActivity);
		textView_no_friend=v.findViewById(R.id.textView1);
		text_chat=v.findViewById(R.id.txt_chat);
		
		recRecentChatUpdate = new ReceiverRecentChatUpdate();
		// A new receiver is registered with the hosting activity each time the view is built;
		// onDestroyView unregisters it.
		getActivity().registerReceiver(
				recRecentChatUpdate,
				new IntentFilter(CHAT_UPDATE));

		list_recentChat = v.findViewById(R.id.list_recentActivity);
		// Replaces the empty list the field started with; the adapter and the click handlers below
		// work on this result.
		arr_recent = connect_db.getRecentChat(0, 1);
		System.out.println("arr_recent===" + arr_recent.size());
		pbc = v.findViewById(R.id.img_progress);
		pbc.setVisibility(View.GONE);

		recentChatAdapter = new RecentChatAdapter(getActivity(), arr_recent);
		list_recentChat.setAdapter(recentChatAdapter);
		registerForContextMenu(list_recentChat);

		// The label is only shown here and never hidden in this method; the receiver hides it on
		// the next update.
		if (arr_recent.size() == 0) {
			
			textView_no_friend.setVisibility(View.VISIBLE);
		}
		
		text_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no addToBackStack call, so Back does not return to this fragment after
				// the swap.
				FragmentTransaction transection = getActivity().getSupportFragmentManager().beginTransaction();
				BuddiesFragment buddiesFragment = new BuddiesFragment();
				transection.replace(R.id.frame_layout,buddiesFragment);
				transection.commit();
				getActivity().overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
		});
		
		list_recentChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,

			int position, long id) {

				// Extras come from arr_recent at click time, which after a broadcast is the
				// reloaded list, so positions match the rows shown; recent_chat_screen is always
				// "single".
				Intent in = new Intent(getActivity(),ChatActivity.class);
				

				in.putExtra("friend_id",arr_recent.get(position).getEntity_id());
				in.putExtra("recent_name",arr_recent.get(position).getEntity_name());
				in.putExtra("recent_url",arr_recent.get(position).getEntity_dp_url());
				in.putExtra("recent_type",arr_recent.get(position).getType());
				in.putExtra("recent_chat_screen", "single");
				startActivity(in);

				// The hosting activity is finished once ChatActivity has been started, and the
				// transition override applies to that switch.
				getActivity().finish();
				getActivity().overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_right);

			}
		});

	}

	// context menu for recent chat
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the recent-chat list gets the recent_crud menu; any other view registered for a
		// context menu gets nothing added here.
		if(v.getId()==R.id.list_recentActivity){
		getActivity().getMenuInflater().inflate(R.menu.recent_crud, menu);
	}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Position of the long-pressed row in arr_recent, which must still be the list the adapter
		// shows.
		int index = info.position;
		switch (item.getItemId()) {
		case R.id.delete:
			Log.d("logger - RecentChat", "DELETE " + index);
			try {
				// Deletes the stored chat for that entity first, then drops the row and refreshes
				// the adapter; any exception is swallowed and true is still returned.
				connect_db.deleteCHATWith(arr_recent.get(index).getEntity_id());
				arr_recent.remove(index);
				recentChatAdapter.notifyDataSetChanged();
			} catch (Exception ex) {
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	private class ReceiverRecentChatUpdate extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("on rdate",
					"on receive com.connectapp.android.connectap.chat update");
		
			// Hides the empty-state label on every update, even when the reloaded list is empty.
			textView_no_friend.setVisibility(View.GONE);

			arr_recent = connect_db.getRecentChat(0, 1);

			// A fresh adapter is built over the new list rather than notifying the old one,
			// because arr_recent now refers to a different list object.
			recentChatAdapter = new RecentChatAdapter(getActivity(), arr_recent);
			list_recentChat.setAdapter(recentChatAdapter);
		}
	}
}
