/*
 * Builds the group chat list in initial, which onCreateView calls only after it creates the
 * database helper, since initial reads from that helper. A receiver registered on the host
 * activity for CHAT_UPDATE reruns the same query and swaps in a new adapter. Tapping a row passes
 * the entity's id, name, picture URL and type to ChatActivity and finishes the host. The header
 * text swaps BuddiesFragment into the frame, and the context menu deletes a chat from both the
 * database and the list.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.adapter.RecentChatAdapter;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.fragments.BuddiesFragment;
import com.tordavia.android.v.b.model.RecentChat;
import com.tordavia.android.v.b.utils.ProgressBarCircular;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists recent group chats from TordaviaDatabase. Tapping one opens ChatActivity; long press
 * offers delete.
 */
public class GroupChatFragment extends Fragment {

	private RecentChatAdapter recentChatAdapter;
	private ListView list_recentChat;
	/**
	 * Backs the adapter and is also indexed by the click and delete handlers; the receiver
	 * replaces it with a freshly queried list.
	 */
	private List<RecentChat> arr_recent = new ArrayList<RecentChat>();
	private View rootview;
	private TordaviaDatabase connect_db;
	private TextView textView_no_friend;
	public ProgressBarCircular pbc;

	static public Context context;

	private TextView text_chat;
	/**
	 * Broadcast action that triggers a reload of the list.
	 */
	public final static String CHAT_UPDATE = "update_recentchat";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.fragment_group_chat, container,
				false);
		// Must exist before initial runs, because initial queries it straight away.
		connect_db = new TordaviaDatabase(getActivity());
		initial(rootview);
		return rootview;

	}

	private ReceiverRecentChatUpdate recRecentChatUpdate;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registerReceiver call in initial on the same activity.
		getActivity().unregisterReceiver(recRecentChatUpdate);
	}

	private class ReceiverRecentChatUpdate extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("on rdate",
					"on receive com.connectapp.android.connectap.chat update");
			// The empty label is hidden on every update, whatever the reloaded query returns.
			textView_no_friend.setVisibility(View.GONE);
			// Same query as initial; the new list replaces arr_recent so later clicks and deletes
			// index the rows that are now shown.
			arr_recent = connect_db.getRecentChat(0, 2);
			recentChatAdapter = new RecentChatAdapter(getActivity(),
					arr_recent);
			list_recentChat.setAdapter(recentChatAdapter);
		}
	}

	public void initial(View v) {
		list_recentChat = v.findViewById(R.id.list_recentActivity);
		textView_no_friend = v.findViewById(R.id.textView1);
		text_chat = v.findViewById(R.id.txt_chat);
		// Registered on the host activity for the CHAT_UPDATE action; onDestroyView unregisters it.
		recRecentChatUpdate = new ReceiverRecentChatUpdate();
		getActivity().registerReceiver(recRecentChatUpdate,
				new IntentFilter(CHAT_UPDATE));

		// From here on the list view is the one with id list_recentActivit, which is also the id
		// onCreateContextMenu checks.
		list_recentChat = v.findViewById(R.id.list_recentActivit);
		arr_recent = connect_db.getRecentChat(0, 2);
		list_recentChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("friend_id", arr_recent.get(position)
						.getEntity_id());
				intent.putExtra("recent_name", arr_recent.get(position)
						.getEntity_name());
				intent.putExtra("recent_url", arr_recent.get(position)
						.getEntity_dp_url());
				intent.putExtra("recent_type", arr_recent.get(position)
						.getType());
				intent.putExtra("recent_chat_screen", "group");
				startActivity(intent);
				// The host activity is finished right after the chat screen starts, with a slide
				// animation.
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
		});
		pbc = v.findViewById(R.id.img_progress);
		pbc.setVisibility(View.GONE);
		// The adapter is attached only while the fragment has an activity.
		if (getActivity() != null) {
			recentChatAdapter = new RecentChatAdapter(getActivity(),
					arr_recent);
			list_recentChat.setAdapter(recentChatAdapter);
		}
		registerForContextMenu(list_recentChat);
		// The empty label is shown only when the query returns no rows, and nothing in this method
		// hides it again.
		if (arr_recent.size() == 0) {
			textView_no_friend.setVisibility(View.VISIBLE);
		}
		text_chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Replaces the content of frame_layout without adding to the back stack.
				FragmentTransaction transection = getActivity()
						.getSupportFragmentManager().beginTransaction();
				Fragment buddies_fragment = new BuddiesFragment();
				transection.replace(
						R.id.frame_layout, buddies_fragment);
				transection.commit();

				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.list_recentActivit) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.delete_group_chat, menu);
		}
	}

	/**
	 * info.position indexes arr_recent; the database row is deleted first, then the list entry.
	 * Any exception skips the remaining steps without a message, and true is still returned.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = info.position;
		switch (item.getItemId()) {

		case R.id.delete_group:
			Log.d("logger - RecentChat",
					"DELETE " + menuItemIndex + "=="
							+ arr_recent.get(menuItemIndex).getEntity_id());
			try {
				connect_db.deleteCHATWith(arr_recent.get(menuItemIndex)
						.getEntity_id());
				arr_recent.remove(menuItemIndex);
				recentChatAdapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
}
