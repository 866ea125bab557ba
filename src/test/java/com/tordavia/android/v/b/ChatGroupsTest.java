/*
 * Runs chat and group jobs end to end. The logged-in user works through real screens, while a
 * friend on another phone acts through direct HTTP calls made by httpLogin, call and send. Pushes
 * the server holds for the user's device are replayed with deliverPushes, and those held for the
 * friend's phone are read with takePushes. The send service never runs on its own: runSendService
 * starts it by hand and keeps one instance in the sender field until it stops itself. Most helpers
 * end by idling the main looper, so posted UI work has finished before the next check.
 */
package com.tordavia.android.v.b;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavia.android.v.b.activity.MainActivity;
import com.tordavia.android.v.b.adapter.RecentChatAdapter;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.chat.ChatMessages;
import com.tordavia.android.v.b.chat.GroupChatFragment;
import com.tordavia.android.v.b.chat.MessageChatFragment;
import com.tordavia.android.v.b.chat.SendMessageService;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.groups.AllGroupMemberActivity;
import com.tordavia.android.v.b.groups.GroupDescriptionActivity;
import com.tordavia.android.v.b.groups.GroupImageActivity;
import com.tordavia.android.v.b.groups.GroupMap;
import com.tordavia.android.v.b.model.RecentChat;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations, chat and its receipts, groups: as a user runs them against the stand-in. */
public class ChatGroupsTest extends AppTest {

    /**
     * Roll numbers of four students the server knows. Their profile ids come from id(). The first
     * logs in on the app, the second acts from another phone, and the other two join groups.
     */
    private static final String ASHA = "NIT16001", ROHAN = "NIT16002", PRIYA = "NIT16003", KARAN = "NIT16004";
    /** The push id of Rohan's own phone; he uses the app there over plain HTTP. */
    private static final String ROHAN_PHONE = "rohan-phone";

    /**
     * Controller of the running SendMessageService. It is null until runSendService first runs in
     * a test and is replaced once the service has stopped itself. JUnit makes a new instance per
     * test, so it never carries over.
     */
    private ServiceController<SendMessageService> sender;

    // ---- job 2: send a message ----

    @Test
    public void messageSentFromBuddiesGetsItsServerIdTickAndReceiptTicks() throws Exception {
        // The friend logs in over HTTP first, with that phone's push id, so the server has a
        // device to hold pushes for.
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        ChatActivity chat = chatFromBuddies(login(ASHA, PASSWORD), "ROHAN MEHTA");
        assertEquals("Rohan", text(chat, R.id.txt_chat_title));

        type(chat, R.id.edt_chat_message, "Lab at five?");
        tap(chat, R.id.txt_send);
        ListView list = chat.findViewById(R.id.list_chat);
        // The new message is row 0. It shows the sending icon and the input box is already
        // cleared, before the service has run.
        ChatMessages sent = (ChatMessages) list.getAdapter().getItem(0);
        assertEquals(R.drawable.sending, tick(list, 0));
        assertEquals("", text(chat, R.id.edt_chat_message));
        // The send tap only starts the service, so nothing reaches the server until runSendService
        // runs it.
        runSendService();
        waitUntil("the tick", () -> tick(list, 0) == R.drawable.tick);

        List<String> pushes = server.takePushes(ROHAN_PHONE);
        // Exactly one push reached the friend's phone. It carries the text, the sender's profile
        // id and the unique message id the app generated.
        assertEquals(1, pushes.size());
        JSONObject push = new JSONObject(pushes.get(0));
        assertEquals("Lab at five?", push.getString("message_text"));
        assertEquals(id(ASHA), push.getString("sender_profile_id"));
        assertEquals(sent.getMessage_unique_id(), push.getString("message_id"));

        // Rohan's phone answers with its receipts; each reaches Asha as a status push.
        call(rohan, "receipt/create", "message_id", sent.getMessage_unique_id(), "receipt", "delivered");
        // Each receipt becomes one status push to the user's device, and the tick moves from
        // sending to tick, tick_double, then tick_purple.
        assertEquals(1, deliverPushes());
        assertEquals(R.drawable.tick_double, tick(list, 0));
        call(rohan, "receipt/create", "message_id", sent.getMessage_unique_id(), "receipt", "read");
        deliverPushes();
        assertEquals(R.drawable.tick_purple, tick(list, 0));
    }


    // ---- job 3: receive a message ----

    @Test
    public void messageFromAFriendIsNotifiedAndReadWhenOpenedThenShownInTheOpenChat() throws Exception {
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        login(ASHA, PASSWORD);
        // send gives back the server's message id, which is what the receipts are matched on.
        String first = send(rohan, "student_id", id(ASHA), "Are you coming?");
        assertEquals(1, deliverPushes());
        // The app sends the delivered receipt as soon as the push is handled, before any chat is
        // opened.
        waitForReceipt(first, "delivered");
        Notification shown = notification();
        assertEquals("Rohan Mehta", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Are you coming?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opens the chat from the notification's saved intent, as tapping the notification would.
        ChatActivity chat = start(ChatActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        assertEquals("Rohan Mehta", text(chat, R.id.txt_chat_title));
        ListView list = chat.findViewById(R.id.list_chat);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("Are you coming?"));
        // Opening the chat is what marks the waiting message as read.
        waitForReceipt(first, "read");

        // With the chat open, the next message joins it and raises no notification.
        String second = send(rohan, "student_id", id(ASHA), "The bus leaves at 6");
        deliverPushes();
        // The second message is appended as row 1 of the open chat, and the only notification
        // still holds the first text.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("The bus leaves at 6"));
        assertEquals("Are you coming?", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitForReceipt(second, "read");
    }

    // ---- job 1: the conversations tab ----

    @Test
    public void conversationsTabListsChatsAndGroupsAndLongPressDeletes() throws Exception {
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        MainScreenActivity main = login(ASHA, PASSWORD);
        send(rohan, "student_id", id(ASHA), "Notes please");
        call(rohan, "group/create", "group_name", "Robotics", "member_ids[0]", id(ASHA));
        // A message and a group invitation arrive as two separate pushes.
        assertEquals(2, deliverPushes());

        tap(main, R.id.txt_chat);
        ListView chats = conversations(main, MessageChatFragment.class);
        String row = texts(chats.getAdapter().getView(0, null, chats));
        // texts() ends each visible TextView's text with "|", so "|NAME|" matches a whole field.
        // The regex requires a field that ends in a time such as 10:05:00; (?s) lets "." cross
        // line breaks.
        assertTrue(row, row.contains("|ROHAN MEHTA|") && row.contains("|Notes please|") && row.contains("|1|")
                && row.matches("(?s).*\\d\\d:\\d\\d:\\d\\d\\|.*"));
        deleteByLongPress(chats, "Delete");
        assertEquals(0, chats.getAdapter().getCount());

        ListView groups = conversations(main, GroupChatFragment.class);
        row = texts(groups.getAdapter().getView(0, null, groups));
        assertTrue(row, row.contains("|ROBOTICS|") && row.contains("|Invitation|"));
        deleteByLongPress(groups, "Delete group");
        assertEquals(0, groups.getAdapter().getCount());
        // With both rows deleted, the app's database query for recent chats comes back empty as
        // well.
        assertTrue(new TordaviaDatabase(app()).getRecentChat(0, 2).isEmpty());
    }

    // ---- job 4: create a group ----

    @Test
    public void groupMadeFromBuddiesOpensInTheGroupsPageAndInvitesItsMembers() throws Exception {
        httpLogin(ROHAN, ROHAN_PHONE);
        // With the permission granted, Utility.checkPermission returns true at once and the
        // gallery opens without a permission prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainScreenActivity main = login(ASHA, PASSWORD);
        ListView buddies = buddies(main);
        // The long press starts the selection action mode with one buddy. A plain click after that
        // adds a buddy rather than opening a chat.
        longPress(buddies, row(buddies, "PRIYA NAIR"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("1 selected"));
        clickRow(buddies, "ROHAN MEHTA");
        assertTrue(texts(main.getWindow().getDecorView()).contains("2 selected"));
        tapDone(main);

        GroupDescriptionActivity description = follow(main, GroupDescriptionActivity.class);
        type(description, R.id.grpName, "Robotics Club");
        tap(description, R.id.next_imageView);
        GroupImageActivity image = follow(description, GroupImageActivity.class);
        tap(image, R.id.image_group);
        choose("Choose from Library");
        // The gallery request is answered with a file URI of a picture the test wrote. The app
        // then hands it to the cropper.
        ShadowActivity.IntentForResult gallery = shadowOf(image).getNextStartedActivityForResult();
        File picked = picture("picked.png", Color.BLUE);
        shadowOf(image).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Keeps the cropped file's bytes so the uploaded photo can be compared with them.
        byte[] cropped = crop(image);
        tap(image, R.id.next_icon);

        waitForToast("Group created successfully!");
        MainScreenActivity opened = follow(image, MainScreenActivity.class);
        // The main screen opens on view pager page 1, the groups page.
        assertEquals(1, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());
        ListView groups = conversations(opened, GroupChatFragment.class);
        String row = texts(groups.getAdapter().getView(0, null, groups));
        assertTrue(row, row.contains("|ROBOTICS CLUB|") && row.contains("|Invitation Sent!|"));

        JSONObject invitation = new JSONObject(server.takePushes(ROHAN_PHONE).get(0));
        assertEquals("GROUP_INVITATION", invitation.getString("event"));
        assertEquals("Robotics Club", invitation.getString("group_name"));
        // Three members: the two picked buddies plus the creator.
        assertEquals(3, invitation.getJSONArray("group_members").length());
        String photo = invitation.getString("group_photo");
        // The photo URL the invitation carries serves exactly the cropped bytes, and the app's
        // database stores the same URL under the conversation id.
        assertTrue(Arrays.equals(cropped, get(photo)));
        assertEquals(photo, new TordaviaDatabase(app()).getGroupDisplayPic(invitation.getString("conversation_id")));
    }

    // ---- job 5: group members and leave ----

    @Test
    public void groupHeaderShowsItsMembersAndExitLeavesTheGroup() throws Exception {
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        MainScreenActivity main = login(ASHA, PASSWORD);
        // The friend creates the group with the user and the fourth student, and the reply's
        // group_id is kept for the later membership checks.
        String group = new JSONObject(call(rohan, "group/create", "group_name", "Chess",
                "member_ids[0]", id(ASHA), "member_ids[1]", id(KARAN))).getString("group_id");
        deliverPushes();
        tap(main, R.id.txt_chat);
        clickRow(conversations(main, GroupChatFragment.class), "CHESS");
        ChatActivity chat = follow(main, ChatActivity.class);
        assertEquals("Chess", text(chat, R.id.txt_chat_title));

        // Tapping the group chat's toolbar opens the member list.
        chat.findViewById(R.id.toolbar).performClick();
        AllGroupMemberActivity members = follow(chat, AllGroupMemberActivity.class);
        assertEquals("Chess", text(members, R.id.name_grp));
        ListView list = members.findViewById(R.id.list_member);
        waitForRows(list, 3);
        StringBuilder names = new StringBuilder();
        // Members come back in the order creator, user, fourth student, and each one has the
        // server's default picture URL.
        for (int i = 0; i < 3; i++) {
            GroupMap member = (GroupMap) list.getAdapter().getItem(i);
            names.append(member.getMemberName()).append(',');
            assertEquals(server.baseUrl() + "/images/default.png", member.getDisplayPic());
        }
        assertEquals("Rohan Mehta,Asha Rao,Karan Shah,", names.toString());

        // Leaving needs the confirm dialog's YES. The check then polls group/info as the friend
        // until the user's name is gone, while the fourth student stays.
        tap(members, R.id.txt_remove_friend);
        confirm("EXIT GROUP ?", "YES");
        waitUntil("Asha out of the group", () -> !groupInfo(rohan, group).contains("Asha"));
        assertTrue(groupInfo(rohan, group).contains("Karan"));
    }

    // ---- rules and error paths ----

    @Test
    public void aGroupMessageQueuedAfterAOneToOneMessageGoesToTheGroup() throws Exception {
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        MainScreenActivity main = login(ASHA, PASSWORD);
        String group = new JSONObject(call(rohan, "group/create", "group_name", "Chess",
                "member_ids[0]", id(ASHA))).getString("group_id");
        deliverPushes();
        // The first goes while the server can't be reached, so the send service stays on it.
        ChatActivity single = chatFromBuddies(main, "ROHAN MEHTA");
        int port = server.port();
        // With the server stopped, the one-to-one send fails with a toast and the service keeps
        // that message pending.
        server.stop();
        type(single, R.id.edt_chat_message, "Just you");
        tap(single, R.id.txt_send);
        runSendService();
        waitForToast("Something went wrong! Please try again.");
        // The server restarts on the same port, so the app's unchanged base URL reaches it again.
        server.start(port);
        tap(main, R.id.txt_chat);
        clickRow(conversations(main, GroupChatFragment.class), "CHESS");
        ChatActivity groupChat = follow(main, ChatActivity.class);
        type(groupChat, R.id.edt_chat_message, "Everyone");
        tap(groupChat, R.id.txt_send);
        runSendService();
        List<String> pushes = new ArrayList<>();
        waitUntil("two pushes for Rohan", () -> {
            pushes.addAll(server.takePushes(ROHAN_PHONE));
            return pushes.size() >= 2;
        });
        // The retried one-to-one message arrives before the group one. Its conversation_id equals
        // its own message_id, while the group message carries the group's id.
        JSONObject toHim = new JSONObject(pushes.get(0)), toGroup = new JSONObject(pushes.get(1));
        assertEquals("Just you", toHim.getString("message_text"));
        assertEquals(toHim.getString("message_id"), toHim.getString("conversation_id"));
        assertEquals("Everyone", toGroup.getString("message_text"));
        assertEquals(group, toGroup.getString("conversation_id"));
    }

    @Test
    public void sendToAnExFriendIsRefusedAndAnExpiredSessionLogsOut() throws Exception {
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        ChatActivity chat = chatFromBuddies(login(ASHA, PASSWORD), "ROHAN MEHTA");
        // The friend removes the user before the send, so the server refuses it: a toast appears,
        // the row keeps the sending icon, and no push is sent.
        call(rohan, "friends/remove", "friend_id", id(ASHA));
        type(chat, R.id.edt_chat_message, "Still there?");
        tap(chat, R.id.txt_send);
        runSendService();
        waitForToast("Something went wrong!");
        ListView list = chat.findViewById(R.id.list_chat);
        assertEquals(R.drawable.sending, tick(list, 0));
        assertTrue(server.takePushes(ROHAN_PHONE).isEmpty());

        // The session ends on the server; the next send (the first one is still pending) logs out.
        SharedPreferences connect = app().getSharedPreferences("Connect", 0);
        // Ends the app's session directly on the server with the token and access key the app
        // saved in "Connect". The next send then gets the expired reply.
        post("logout", "apitoken", connect.getString("token", ""), "accesskey", connect.getString("accesskey", ""));
        type(chat, R.id.edt_chat_message, "Hello?");
        tap(chat, R.id.txt_send);
        runSendService();
        waitForToast("Access Token Expired!");
        // The expired reply sends the app to MainActivity and empties the "Connect" preferences.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(connect.getAll().isEmpty());
    }

    @Test
    public void aGroupNeedsTwoBuddiesANameAndAPicture() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainScreenActivity main = login(ASHA, PASSWORD);
        ListView buddies = buddies(main);
        longPress(buddies, row(buddies, "PRIYA NAIR"));
        // With only one buddy picked, Done shows a toast and the selection stays open.
        tapDone(main);
        waitForToast("Please select atleast 2 buddies!");
        assertTrue(texts(main.getWindow().getDecorView()).contains("1 selected"));
        clickRow(buddies, "ROHAN MEHTA");
        tapDone(main);

        GroupDescriptionActivity description = follow(main, GroupDescriptionActivity.class);
        tap(description, R.id.next_imageView);
        waitForToast("Please enter group name!");
        // An empty group name starts no screen.
        assertNull(shadowOf(description).getNextStartedActivity());
        type(description, R.id.grpName, "Quiz");
        tap(description, R.id.next_imageView);
        GroupImageActivity image = follow(description, GroupImageActivity.class);
        // Next with no picture yet selected is refused with a toast.
        tap(image, R.id.next_icon);
        waitForToast("Please select an image first");

        // The camera's photo goes to the cropper too, from the file it was saved to.
        tap(image, R.id.image_group);
        choose("Take Photo");
        ShadowActivity.IntentForResult camera = shadowOf(image).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera result carries an 8 by 8 bitmap in its "data" extra. The app writes it to a
        // file and passes that file to uCrop as the input URI.
        shadowOf(image).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        Intent crop = shadowOf(image).peekNextStartedActivityForResult().intent;
        File captured = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        assertTrue(captured.length() > 0);
        crop(image);
        tap(image, R.id.next_icon);
        waitForToast("Group created successfully!");
    }

    @Test
    public void aReusedConversationRowShowsItsUnreadCountAgain() {
        // Checks only the adapter: row 0 has no unread count set, and its view is then reused for
        // row 1, which must show its count of 2 again.
        RecentChat read = new RecentChat("1", "Priya", "", "1", "Hi", "2024-03-01 10:00:00");
        RecentChat unread = new RecentChat("2", "Rohan", "", "1", "Hello", "2024-03-01 10:05:00");
        unread.setUnread_count(2);
        RecentChatAdapter adapter = new RecentChatAdapter(app(), Arrays.asList(read, unread));
        ListView parent = new ListView(app());
        View row = adapter.getView(0, null, parent);
        row = adapter.getView(1, row, parent);
        TextView count = row.findViewById(R.id.msg_count);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
    }

    @Test
    public void aGroupThatCannotBeCreatedSaysSoAndCanBeSentAgain() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainScreenActivity main = login(ASHA, PASSWORD);
        ListView buddies = buddies(main);
        longPress(buddies, row(buddies, "PRIYA NAIR"));
        clickRow(buddies, "ROHAN MEHTA");
        tapDone(main);
        GroupDescriptionActivity description = follow(main, GroupDescriptionActivity.class);
        type(description, R.id.grpName, "Quiz");
        tap(description, R.id.next_imageView);
        GroupImageActivity image = follow(description, GroupImageActivity.class);
        tap(image, R.id.image_group);
        choose("Choose from Library");
        ShadowActivity.IntentForResult gallery = shadowOf(image).getNextStartedActivityForResult();
        shadowOf(image).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png", Color.BLUE))));
        crop(image);

        // First no network, then a Wi-Fi sign-in page answering in the server's place.
        int port = server.port();
        // Two failed attempts with the same picture: first with nothing listening on the port,
        // then with a sign-in page answering 200 HTML there.
        server.stop();
        HttpServer portal = null;
        for (int attempt = 0; attempt < 2; attempt++) {
            if (attempt == 1) portal = signInPage(port, new AtomicInteger());
            // The toasts are reset so the latest toast checked is the one from this attempt.
            ShadowToast.reset();
            tap(image, R.id.next_icon);
            // Each attempt must close its progress dialog before the generic error toast is
            // checked.
            waitUntil("the dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Something went wrong! Please try again.", ShadowToast.getTextOfLatestToast());
        }
        portal.stop(0);
        // With the real server back on its port, the same screen creates the group, so a failed
        // attempt leaves it ready to send again.
        server.start(port);
        tap(image, R.id.next_icon);
        waitForToast("Group created successfully!");
    }

    @Test
    public void leavingTheConversationsTabStopsItsPagesListening() {
        MainScreenActivity main = login(ASHA, PASSWORD);
        tap(main, R.id.txt_chat);
        conversations(main, GroupChatFragment.class);
        tap(main, R.id.text_buddies);
        // After switching to the buddies tab, no receiver for CHAT_UPDATE remains registered.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(MessageChatFragment.CHAT_UPDATE)));
    }

    @Test
    public void aSentReplyThatIsNoAnswerStopsTheResending() throws Exception {
        ChatActivity chat = chatFromBuddies(login(ASHA, PASSWORD), "ROHAN MEHTA");
        // A Wi-Fi sign-in page answers in the server's place.
        int port = server.port();
        server.stop();
        AtomicInteger sends = new AtomicInteger();
        // The sign-in page counts every request that arrives on the server's port.
        HttpServer portal = signInPage(port, sends);
        type(chat, R.id.edt_chat_message, "Hello");
        tap(chat, R.id.txt_send);
        runSendService();
        waitForToast("Invalid Response from Server!");
        long end = System.currentTimeMillis() + 1000;
        // The time-only wait still idles the looper, so a retry scheduled in that second would run
        // and be counted.
        waitUntil("a second", () -> System.currentTimeMillis() > end);
        portal.stop(0);
        assertEquals(1, sends.get());
    }

    @Test
    public void quickSendsGoOnceEachAndAGroupMessageAfterThemIsReceiptedForItsGroup() throws Exception {
        JSONObject rohan = httpLogin(ROHAN, ROHAN_PHONE);
        ChatActivity chat = chatFromBuddies(login(ASHA, PASSWORD), "ROHAN MEHTA");
        // Baseline count of Volley dispatcher threads before the send service makes its own queue.
        long threads = volleyThreads();
        type(chat, R.id.edt_chat_message, "One");
        tap(chat, R.id.txt_send);
        type(chat, R.id.edt_chat_message, "Two");
        // Both sends are queued before the service runs once. Each must reach the friend once, in
        // order.
        tap(chat, R.id.txt_send);
        runSendService();
        waitUntil("the send service to stop", () -> shadowOf(sender.get()).isStoppedBySelf());
        sender.destroy();
        // After the service stops itself and is destroyed, the dispatcher count returns to the
        // baseline, meaning its queue was stopped.
        waitUntil("the send service's threads to end", () -> volleyThreads() <= threads);
        List<String> texts = new ArrayList<>();
        for (String push : server.takePushes(ROHAN_PHONE)) texts.add(new JSONObject(push).getString("message_text"));
        assertEquals(Arrays.asList("One", "Two"), texts);

        // The delivered receipt of a group message names that group, not the chat last sent to.
        String group = new JSONObject(call(rohan, "group/create", "group_name", "Chess",
                "member_ids[0]", id(ASHA))).getString("group_id");
        String toGroup = send(rohan, "group_id", group, "Chess at four");
        deliverPushes();
        // The delivered receipt for the group message must name its message id. The test waits
        // until one with status delivered appears.
        waitForReceipt(toGroup, "delivered");
    }


    // ---- helpers ----

    /** Buddies tab, the friend's row, its chat button. */
    private static ChatActivity chatFromBuddies(MainScreenActivity main, String name) {
        ListView buddies = buddies(main);
        tap(row(buddies, name), R.id.start_chat);
        return follow(main, ChatActivity.class);
    }

    private static ListView buddies(MainScreenActivity main) {
        tap(main, R.id.text_buddies);
        ListView buddies = main.findViewById(R.id.list);
        // At least two rows mean the buddies list has loaded.
        waitForRows(buddies, 2);
        return buddies;
    }

    /** The action mode's Done. */
    private static void tapDone(Activity screen) {
        // Done sits in the action mode bar, which is in the window's decor view rather than the
        // content view.
        View done = screen.getWindow().getDecorView().findViewById(R.id.done);
        assertNotNull("no Done", done);
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A page of the conversations tab, picked by its tab. */
    private static ListView conversations(MainScreenActivity main, Class<? extends Fragment> page) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Tab 1 is the groups page and tab 0 the chats page. The page's fragment is then found
        // among the shown fragment's children by exact class.
        tabs.getTabAt(page == GroupChatFragment.class ? 1 : 0).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : shownFragment(main).getChildFragmentManager().getFragments()) {
            if (f.getClass() == page) {
                // The two pages use different ids for their lists.
                return f.getView().findViewById(page == GroupChatFragment.class ? R.id.list_recentActivit : R.id.list_recentActivity);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** Long-presses the first row and picks the item of the context menu that opens. */
    private static void deleteByLongPress(ListView list, String item) {
        // Scrolling to row 0 makes it the first laid-out child before the long click.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        choose(item);
    }

    private static void clickRow(ListView list, String text) {
        View row = row(list, text);
        // Maps the row view to its adapter position and id, then clicks it as a tap on that row
        // would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog on screen (a context menu or the photo source). */
    private static void choose(String item) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog on screen may be a framework or a support AlertDialog; both give a list view.
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (texts(items.getAdapter().getView(i, null, items)).contains(item)) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the dialog");
    }

    private static void confirm(String message, String button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the message and the positive button's label before pressing it.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives back what the uCrop screen would: a cropped picture written to its output file. */
    private static byte[] crop(GroupImageActivity image) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(image).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Reads the output URI the app handed to uCrop, writes a red PNG there, and returns
        // RESULT_OK with that URI, as uCrop would.
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        File cropped = picture(output.getPath(), Color.RED);
        shadowOf(image).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        return Files.readAllBytes(cropped.toPath());
    }

    /** A small picture of the test's own making, written as a PNG file. */
    private static File picture(String path, int color) throws Exception {
        // Absolute paths, such as the crop output, are used as given. Other paths go under the
        // app's cache directory.
        File file = path.startsWith("/") ? new File(path) : new File(app().getCacheDir(), path);
        // A 16 by 16 bitmap filled with one color and saved as PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Notification notification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Requires exactly one notification, so a second message in an open chat must not add
        // another.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Sends as a friend on another phone; gives the message id. */
    private String send(JSONObject session, String toKey, String to, String text) throws Exception {
        // custom_token "1" is sent as a fixed field with every message.
        return new JSONObject(call(session, "message/send", toKey, to, "message", text, "custom_token", "1"))
                .getString("message_id");
    }

    /** Waits until Rohan's phone gets the receipt of that message. */
    private void waitForReceipt(String messageId, String status) {
        List<String> seen = new ArrayList<>();
        // Pushes accumulate in seen across polls, so a match taken in an earlier poll still
        // counts. The check is a substring match on compact JSON, for example "status":"read" with
        // no spaces.
        waitUntil(status + " receipt", () -> {
            seen.addAll(server.takePushes(ROHAN_PHONE));
            for (String push : seen) {
                if (push.contains("\"status\":\"" + status + "\"") && push.contains("\"message_id\":\"" + messageId + "\"")) {
                    return true;
                }
            }
            return false;
        });
    }

    private String groupInfo(JSONObject session, String group) {
        try {
            // Wraps the checked exception because waitUntil's BooleanSupplier cannot throw one.
            return call(session, "group/info", "group_id", group);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toByteArray();
        }
    }

    /** Runs the send service as the system does for each start, in one service instance. */
    private void runSendService() {
        Intent start;
        // Handles every queued start of the service. Each start must be SendMessageService. A live
        // instance is reused, as the system delivers starts to a running service, and a new one is
        // built only after it stopped itself. Every start uses start id 1.
        while ((start = shadowOf(app()).getNextStartedService()) != null) {
            assertEquals(SendMessageService.class.getName(), start.getComponent().getClassName());
            if (sender == null || shadowOf(sender.get()).isStoppedBySelf()) {
                sender = Robolectric.buildService(SendMessageService.class, start).create();
            }
            sender.withIntent(start).startCommand(0, 1);
        }
    }

    /** The tick image a row of the chat shows. */
    private static int tick(ListView list, int position) {
        // Idles first so pending list updates apply, then builds a fresh row view and reads the
        // resource id its tick drawable was created from.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getAdapter().getView(position, null, list);
        ImageView tick = row.findViewById(R.id.tick_img);
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Scrolls so row i is laid out. Its child index is i minus the first visible position.
            list.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row with " + text);
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press as the finger gives it: down, held past the long-press time, up. */
    private static void longPress(ListView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Looper time is advanced a full second while the finger is down, past the long-press
        // timeout, before the up is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only visible TextViews count. Texts are joined depth-first with a trailing "|", so a row
        // holding "A" then "B" gives "A|B|".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(texts(group.getChildAt(i)));
        }
        return out.toString();
    }

    private String id(String roll) {
        return server.student(roll).id;
    }

    /** A friend on another phone: logs in over plain HTTP with that phone's push id. */
    private JSONObject httpLogin(String roll, String pushId) throws Exception {
        // The push id sent at login is the phone the server holds this friend's pushes for.
        return new JSONObject(post("login/credentials", "username", roll, "password", PASSWORD, "pushid", pushId));
    }

    /** A call as that logged-in friend. */
    private String call(JSONObject session, String path, String... params) throws Exception {
        // Appends apitoken and accesskey from the login reply. For example call(s, "group/info",
        // "group_id", "7") posts group_id, apitoken, accesskey in that order.
        String[] all = Arrays.copyOf(params, params.length + 4);
        all[params.length] = "apitoken";
        all[params.length + 1] = session.getString("apitoken");
        all[params.length + 2] = "accesskey";
        all[params.length + 3] = session.getString("accesskey");
        return post(path, all);
    }

}
