/*
 * Shows one conversation, read from the local database in pages and kept current by CHAT_UPDATE
 * broadcasts while the screen is in front. onCreate reads the conversation from the intent extras
 * and the user from the "Connect" preferences. initial then builds the toolbar, the message list,
 * the strip of recent chats and the send button. Older messages are put in front page by page
 * through loadChatPage, and a typed message is stored and shown at once as pending. onResume and
 * onPause register and unregister the receiver and set and clear the open-chat preference, so they
 * must stay paired.
 */
package com.tordavia.android.v.b.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.groups.AllGroupMemberActivity;
import com.tordavia.android.v.b.model.RecentChat;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.tordavia.android.v.b.utils.CommonUtils;
import com.tordavia.android.v.b.utils.FontClass;
import com.tordavia.android.v.b.utils.RecyclerItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One conversation, a friend (recent_type "1") or a group ("2", friend_id is then the conversation
 * id). Messages are read from and written to TordaviaDatabase; SendMessageService sends them.
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Action of the broadcasts from GCMIntentService and SendMessageService. Its extra "type" is
     * "sent", "message", "recent_chat" or a receipt status.
     */
    public static final String CHAT_UPDATE = "com.tordavia.android.v.b.chat.CHAT_UPDATE";

    /**
     * These come from the launching intent. student_tab and recent_chat_screen stay null unless
     * the opener set them, and onBackPressed chooses its target by which of them is non-null.
     */
    private String friend_id, recent_name, recent_url, recent_type, student_tab, recent_chat_screen;
    private String my_id, my_name;
    private SharedPreferences sharedPreferences;
    private TordaviaDatabase connectDatabase;
    /**
     * Sends the "read" receipts, both for unread rows loaded by loadChatPage and for pushes that
     * arrive while the chat is open.
     */
    private Receipt receipt;
    private ListView list_chat;
    private EditText edt_message;
    private RecyclerView recycler_recent;
    /**
     * Holds the messages in display order, oldest first: pages are inserted at index 0 and new
     * messages are appended. chatAdapter renders this same list, so every change is followed by
     * notifyDataSetChanged.
     */
    private List<ChatMessages> arr_chat = new ArrayList<>();
    private List<RecentChat> arr_recent = new ArrayList<>();
    private ChatAdapter chatAdapter;
    private ChatReceiver chatReceiver = new ChatReceiver();
    /**
     * The page index passed to the database. It starts at 0 for the newest page and only grows.
     */
    private int chat_page = 0;
    /**
     * True only when the last page came back full (30 rows); this is the only sign that older
     * messages may remain.
     */
    private boolean has_more = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Intent intent = getIntent();
        friend_id = intent.getStringExtra("friend_id");
        recent_name = intent.getStringExtra("recent_name");
        recent_url = intent.getStringExtra("recent_url");
        recent_type = intent.getStringExtra("recent_type");
        student_tab = intent.getStringExtra("student_tab");
        recent_chat_screen = intent.getStringExtra("recent_chat_screen");

        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        // my_id is null when no user is stored. It is used in every chat query and for each new
        // message.
        my_id = sharedPreferences.getString("user", null);
        // A missing part leaves a stray space; for example, first "A" with no last name gives "A
        // ".
        my_name = sharedPreferences.getString("first", "") + " " + sharedPreferences.getString("last", "");
        connectDatabase = new TordaviaDatabase(this);
        receipt = new Receipt(this);
        // Must run after the database and receipt are created, because initial loads the first
        // page straight away.
        initial();
    }

    public void initial() {
        RelativeLayout relativeLayout_main = findViewById(R.id.rel_chat_main);
        FontClass.overrideFonts(getApplicationContext(), relativeLayout_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.txt_chat_title)).setText(recent_name);
        // Any exception while showing the picture is caught and logged, so the chat still opens
        // without it.
        try {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
            imageLoader.displayImage(recent_url, (ImageView) findViewById(R.id.img_chat_user), options);
        } catch (Exception e) {
            System.out.println("exception in chat picture--" + e);
        }
        // A tap does something only for a group; for a friend chat it is ignored.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("2".equals(recent_type)) {
                    // AllGroupMemberActivity reads the group from these and reopens this chat on back.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(CommonUtils.GROUP_ID, friend_id);
                    editor.putString(CommonUtils.GROUP_NAME, recent_name);
                    editor.putString(CommonUtils.GROUP_URL, recent_url);
                    editor.commit();
                    startActivity(new Intent(ChatActivity.this, AllGroupMemberActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    finish();
                }
            }
        });

        list_chat = findViewById(R.id.list_chat);
        chatAdapter = new ChatAdapter(this, R.layout.chat_list_items, arr_chat);
        list_chat.setAdapter(chatAdapter);
        loadChatPage();
        // Jumps to the newest message. With an empty chat the position passed is -1.
        list_chat.setSelection(arr_chat.size() - 1);
        list_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolled to the top: the next 30 older messages go in front.
                if (scrollState == SCROLL_STATE_IDLE && has_more && list_chat.getFirstVisiblePosition() == 0) {
                    // loadChatPage returns how many rows went in front, which is also the new
                    // index of the message that was at the top before. For example, if 30 rows are
                    // added, the old first row is now at 30 and stays in view instead of jumping
                    // to the oldest.
                    list_chat.setSelection(loadChatPage());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        recycler_recent = findViewById(R.id.recycler_chat_recent);
        recycler_recent.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This must come after the layout manager is set. It replaces arr_recent, which the click
        // listener below reads by position.
        showRecentChats();
        recycler_recent.addOnItemTouchListener(new RecyclerItemClickListener(this, recycler_recent, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads arr_recent at the time of the click, so it sees the list from the latest
                // showRecentChats call.
                RecentChat recentChat = arr_recent.get(position);
                Intent in = new Intent(ChatActivity.this, ChatActivity.class);
                in.putExtra("friend_id", recentChat.getEntity_id());
                in.putExtra("recent_name", recentChat.getEntity_name());
                in.putExtra("recent_url", recentChat.getEntity_dp_url());
                in.putExtra("recent_type", recentChat.getType());
                // Type "2" maps to "group" and any other type to "single". Either way
                // recent_chat_screen is non-null in the new chat, so its back button goes to the
                // conversations tab.
                in.putExtra("recent_chat_screen", "2".equals(recentChat.getType()) ? "group" : "single");
                startActivity(in);
                finish();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        edt_message = findViewById(R.id.edt_chat_message);
        findViewById(R.id.txt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    /**
     * Puts the next page (newest first from the DB) in front of the list, so the newest stays
     * last, and answers the messages that arrived unread with a "read" receipt. Returns how many
     * were added.
     */
    public int loadChatPage() {
        List<ChatMessages> page;
        if ("2".equals(recent_type)) {
            // A group page is fetched by the conversation id; a friend page is fetched by both the
            // user's id and the friend's.
            page = connectDatabase.getGroupChat(friend_id, chat_page, my_id);
        } else {
            page = connectDatabase.getChatList(my_id, friend_id, chat_page, my_id);
        }
        chat_page++;
        // A page of exactly 30 counts as maybe more. For example, with 60 messages pages 0 and 1
        // are full, then page 2 comes back empty and clears the flag.
        has_more = page.size() == 30;
        int added = 0;
        for (ChatMessages cm : page) {
            // Pages are offsets, which shift as messages are added here: skip rows already shown.
            if (!arr_chat.isEmpty() && cm.getMsg_id() >= arr_chat.get(0).getMsg_id()) {
                continue;
            }
            // Pages arrive newest first, and each row is inserted at index 0, so the page ends in
            // oldest-first order. For example, ids 50, 49, 48 end up as 48, 49, 50, in front of
            // what was already shown.
            arr_chat.add(0, cm);
            added++;
            // Status -2 marks a message that arrived unread; each such row that is shown gets a
            // "read" receipt.
            if (cm.getMsg_status() == -2) {
                receipt.sendReceipt(cm.getMessage_unique_id(), "read", recent_type, friend_id);
            }
        }
        chatAdapter.notifyDataSetChanged();
        return added;
    }

    public void showRecentChats() {
        // recent_type must be a numeric string here, because parseInt throws on null or on text.
        arr_recent = connectDatabase.getRecentChat(1, Integer.parseInt(recent_type));
        recycler_recent.setAdapter(new ChatBottomRecentAdapter(arr_recent, this));
    }

    /**
     * Stores the message as pending (status 0) and starts SendMessageService, which sends every
     * pending message and broadcasts "sent" for each.
     */
    public void sendMessage() {
        // The text is trimmed, so input of only spaces sends nothing and stays in the box.
        String text = edt_message.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        ChatMessages cm = new ChatMessages(friend_id, my_id, recent_type, now, text, "", my_name, friend_id);
        cm.setMsg_status(0);
        // The row id returned by the insert becomes msg_id, and the later "sent" broadcast finds
        // this message by that id.
        cm.setMsg_id((int) connectDatabase.insertchat(cm));
        arr_chat.add(cm);
        chatAdapter.notifyDataSetChanged();
        list_chat.setSelection(arr_chat.size() - 1);
        edt_message.setText("");
        // Records the text and time as this conversation's latest entry among the recent chats,
        // before the send and whatever its result.
        connectDatabase.InsertUpdateRecentChat(friend_id, friend_id, recent_name, recent_url, recent_type, text, now);
        // Started after the insert, so the service finds this message among the pending ones.
        startService(new Intent(this, SendMessageService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts are received only between onResume and onPause. Updates sent while the screen
        // is paused are missed, and the list is not reloaded on resume.
        registerReceiver(chatReceiver, new IntentFilter(CHAT_UPDATE));
        // GCMIntentService keeps this chat's pushes out of the notification bar while "notifi"
        // holds its id. Receipt reads msg_type and group_id.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CommonUtils.CHECK_RECIEVER_NOTIFICATION, friend_id);
        editor.putString(CommonUtils.sharedMsg_type, recent_type);
        editor.putString(CommonUtils.sharedGroup_Id, friend_id);
        editor.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(chatReceiver);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Cleared so that pushes for this chat reach the notification bar again once the screen is
        // left.
        editor.putString(CommonUtils.CHECK_RECIEVER_NOTIFICATION, "");
        editor.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back to the profile the chat was opened from, or to the conversations tab when the chat
     * came from there or nothing is below it (a notification); else to the screen below.
     */
    @Override
    public void onBackPressed() {
        // student_tab takes priority over recent_chat_screen. In every branch this chat then
        // finishes.
        if (student_tab != null) {
            Intent intent = new Intent(getApplicationContext(), FriendProfileActivity.class);
            intent.putExtra("student_tab", student_tab);
            startActivity(intent);
        } else if (recent_chat_screen != null || isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), MainScreenActivity.class);
            intent.putExtra("main_screen", "group_create");
            // For a group, the "chat_screen" extra makes SingleGroupchatFragment open its groups
            // page.
            if ("2".equals(recent_type)) {
                intent.putExtra("chat_screen", "group");
            }
            startActivity(intent);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    private class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            if ("sent".equals(type)) {
                // msg_id is the local MSGID; SendMessageService has already updated the DB.
                int msg_id = Integer.parseInt(intent.getStringExtra("msg_id"));
                for (ChatMessages cm : arr_chat) {
                    // Matches the pending copy added by sendMessage. Status 1 marks it as sent,
                    // and the unique id lets later receipts find it.
                    if (cm.getMsg_id() == msg_id) {
                        cm.setMessage_unique_id(intent.getStringExtra("msg_unique_id"));
                        cm.setMsg_status(1);
                    }
                }
            } else if ("message".equals(type)) {
                // Sent before GCMIntentService stores the message, so it is built from the extras.
                if (!friend_id.equals(intent.getStringExtra("sender_id"))) {
                    return;
                }
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                ChatMessages cm = new ChatMessages(my_id, intent.getStringExtra("sender_id"),
                        intent.getStringExtra("type_message"), now, intent.getStringExtra("message"),
                        intent.getStringExtra("message_id"), intent.getStringExtra("member_name"), friend_id);
                // Marked as status 3 straight away, since the message is on screen and a read
                // receipt follows.
                cm.setMsg_status(3);
                arr_chat.add(cm);
                chatAdapter.notifyDataSetChanged();
                list_chat.setSelection(arr_chat.size() - 1);
                receipt.sendReceipt(intent.getStringExtra("message_id"), "read", recent_type, friend_id);
                return;
            } else if ("recent_chat".equals(type)) {
                showRecentChats();
                return;
            } else {
                // A receipt for one of my messages: "read" shows purple ticks, others double.
                String message_id = intent.getStringExtra("message_id");
                // Any type other than "read" (compared without case) counts as delivered, status
                // 2; for example, "READ" gives 3 and "delivered" gives 2.
                int status = "read".equalsIgnoreCase(type) ? 3 : 2;
                connectDatabase.UpdateMsgStatus(message_id, status);
                for (ChatMessages cm : arr_chat) {
                    // A null message_id matches no row, though the database update above still
                    // runs with it.
                    if (message_id != null && message_id.equals(cm.getMessage_unique_id())) {
                        cm.setMsg_status(status);
                    }
                }
            }
            // Only the "sent" and receipt branches reach this line; both change rows in place.
            chatAdapter.notifyDataSetChanged();
        }
    }
}
