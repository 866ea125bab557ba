/*
 * Handles each push message that Google Cloud Messaging delivers, on the IntentService worker
 * thread. onHandleIntent parses the "message" extra as JSON and picks one branch from the "event"
 * value or from which keys are present. That branch updates the local database, the "Connect"
 * SharedPreferences file, in-app broadcasts and status-bar notifications. Whether a token is
 * stored decides most database writes and all notifications, while most broadcasts go out either
 * way. The "notifi" preference holds the conversation on screen, so chat messages for it become a
 * ChatActivity broadcast rather than a notification.
 */
package com.tordavia.android.v.b.notificationgcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tordavia.android.v.b.R;
import com.tordavia.android.v.b.activity.FriendProfileActivity;
import com.tordavia.android.v.b.activity.PendingRequestsActivity;
import com.tordavia.android.v.b.chat.ChatActivity;
import com.tordavia.android.v.b.chat.ChatMessages;
import com.tordavia.android.v.b.chat.Receipt;
import com.tordavia.android.v.b.database.TordaviaDatabase;
import com.tordavia.android.v.b.drawerActivity.NotificationActivity;
import com.tordavia.android.v.b.fragments.DashboardFragment;
import com.tordavia.android.v.b.groups.Group;
import com.tordavia.android.v.b.groups.GroupMap;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.model.NotificationGcm;
import com.tordavia.android.v.b.rssfeeds.MainScreenActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
    /**
     * Slot shared by chat and endorsement notifications, so a new one of either kind replaces
     * whichever of them is showing.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Slot for friend-request notifications; showNotificationforNotification posts with the
     * literal 2, so college notifications share this slot too.
     */
    public static final int NOTIFICATION_PENDING = 2;
    /**
     * Reassigned by every notification builder before it is used, so no builder relies on another
     * having run.
     */
    private NotificationManager mNotificationManager;
    /**
     * Re-read at the start of each intent, so values written by an earlier intent or by the UI are
     * seen.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Recomputed for every chat message. sender_unread_msg_id is the key compared against "notifi"
     * and stored with the message, and message_type ("1" or "2") goes into the receipt and the
     * chat broadcast.
     */
    private String sender_unread_msg_id, api_token, message_type;
    /**
     * Handles every database call in the branches except the status branch, which uses db below.
     */
    private TordaviaDatabase connectDatabase;
    private TordaviaDatabase db;
    private Notification noti;
    /**
     * Sends "delivered" receipts for incoming chat messages; rebuilt for each intent.
     */
    private Receipt receipt;

    public GCMIntentService() {
        // The name given to IntentService labels its worker thread.
        super("GcmIntentService");
    }


    /**
     * Runs once per delivered intent, and intents are handled one after another. The if/else chain
     * is tested in order, so the first match wins. GROUP_INVITATION is tested first, then any
     * payload carrying group_name whose conversation has no recent-chat row. A message that has
     * both group_name and message_text for an unknown conversation is therefore handled as a group
     * re-creation, not as a chat message.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        noti = new Notification();
        Bundle extras = intent.getExtras();

        // The whole payload arrives as one JSON string in the "message" extra, and everything
        // below reads from it.
        String objectMessage = extras.getString("message");
        sharedPreferences = getSharedPreferences("Connect", Context.MODE_PRIVATE);
        db = new TordaviaDatabase(this);
        // Most writes and every notification below check this for null, so with no stored token
        // the service mostly just broadcasts.
        api_token = sharedPreferences.getString("token", null);
        receipt = new Receipt(this);
        // Own profile id. It becomes the receiver of one-to-one chat messages and is replaced by
        // the conversation id for groups.
        String MyProfileID = sharedPreferences.getString("user", null);
        // Id of the conversation currently open on screen, compared with a sender id or a
        // conversation id. Null means none is open, so notifications are shown.
        String check_receiever_notification = sharedPreferences.getString("notifi", null);

        connectDatabase = new TordaviaDatabase(this);
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // GCM also delivers deleted-message and send-error types, and only MESSAGE_TYPE_MESSAGE is
        // processed below.
        String messageType = gcm.getMessageType(intent);
        try {
            // A 200 ms pause before parsing. An InterruptedException here lands in the catch, and
            // nothing is processed.
            Thread.sleep(200);
            // A null or malformed payload throws here, so the catch logs it and no branch runs.
            JSONObject inmsg = new JSONObject(objectMessage);
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    Log.d("logger - GCM", "Incoming GCM Message: " + inmsg.toString());
                    if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("GROUP_INVITATION")) {
                        Log.d("incoming", "A GROUP INVITATION: " + inmsg);
                        // Every group key is read with getString, so one missing key throws before
                        // the group is stored and the rest of the branch is skipped.
                        String groupName = inmsg.getString("group_name");
                        String groupMembers = inmsg.getString("group_members");
                        String groupAdmin = inmsg.getString("group_admin");
                        String conversationID = inmsg.getString("conversation_id");

                        String creationDate = inmsg.getString("group_createdat");
                        String displayPic = inmsg.getString("group_photo");
                        //Insert in Database
                        Group obj_group = new Group(groupName, conversationID, groupAdmin, displayPic, creationDate);
                        // With no token the group row and notification are skipped, but the member
                        // loop and recent-chat row below still run.
                        if (api_token != null) {
                            connectDatabase.insertGroup(obj_group);

                            //Update Recent Chat Generic Group
                            Intent recent = new Intent("update_recentchat");
                            sendAppBroadcast(recent);


                            // Type "2" is passed on as "recent_type", which marks a group
                            // conversation for ChatActivity.
                            sendNotification(groupName, "You are added in this group!", conversationID, "2", displayPic);

                        }

                        // group_members is itself a JSON string holding an array, and each element
                        // is read as a string and parsed again into an object.
                        JSONArray jsonArrayGroupMembers = new JSONArray(groupMembers);
                        for (int i = 0; i < jsonArrayGroupMembers.length(); i++) {
                            String memberObjectString = jsonArrayGroupMembers.getString(i);
                            JSONObject jsonObjectGroupMember = new JSONObject(memberObjectString);
                            String member_id = jsonObjectGroupMember.getString("profile_id");
                            String member_name = jsonObjectGroupMember.getString("first_name") + " " + jsonObjectGroupMember.getString("last_name");
                            String member_displaypic = jsonObjectGroupMember.getString("profile_picture");
                            // Looked up on every pass; members are mapped only when the lookup
                            // returns an id above zero.
                            int GroupAUTOID = connectDatabase.getGroupIDFromConversationID(conversationID);
                            if (GroupAUTOID > 0) {
                                GroupMap obj_gm = new GroupMap(GroupAUTOID, member_id, member_name, member_displaypic, creationDate);
                                if (api_token != null)
                                    connectDatabase.insertGroupMap(obj_gm);
                                Log.d("incoming", "Insert Group Member: " + jsonArrayGroupMembers.getString(0));
                            }
                        }
                        // Written whether or not a token is stored, and before the refresh
                        // below, so the reloaded list has it.
                        connectDatabase.InsertUpdateRecentChat(conversationID, "", groupName, displayPic, "2", "Invitation", creationDate);

                        //Update Recent Chat Generic Group
                        Intent recent = new Intent("update_recentchat");
                        sendAppBroadcast(recent);


                    } else if (inmsg.has("group_name") && !connectDatabase.CheckRecentChatExists(inmsg.getString("conversation_id"))) {
                        Log.d("incoming", "Create new group again after logout : " + inmsg);
                        String groupName = inmsg.getString("group_name");
                        String groupMembers = inmsg.getString("group_members");
                        String groupAdmin = inmsg.getString("group_admin");
                        String conversationID = inmsg.getString("conversation_id");

                        String creationDate = inmsg.getString("group_createdat");
                        String displayPic = inmsg.getString("group_photo");
                        // message_text is required here and becomes both the notification text and
                        // the recent-chat preview.
                        String message_text = inmsg.getString("message_text");

                        //Insert in Database
                        Group obj_group = new Group(groupName, conversationID, groupAdmin, displayPic, creationDate);
                        if (api_token != null) {
                            connectDatabase.insertGroup(obj_group);
                            //Update Recent Chat Generic Group
                            Intent recent = new Intent("update_recentchat");
                            sendAppBroadcast(recent);

                            sendNotification(groupName, message_text, conversationID, "2", displayPic);

                        }

                        JSONArray jsonArrayGroupMembers = new JSONArray(groupMembers);
                        for (int i = 0; i < jsonArrayGroupMembers.length(); i++) {
                            String memberObjectString = jsonArrayGroupMembers.getString(i);
                            JSONObject jsonObjectGroupMember = new JSONObject(memberObjectString);
                            String member_id = jsonObjectGroupMember.getString("profile_id");
                            String member_name = jsonObjectGroupMember.getString("first_name") + " " + jsonObjectGroupMember.getString("last_name");
                            String member_displaypic = jsonObjectGroupMember.getString("profile_picture");
                            int GroupAUTOID = connectDatabase.getGroupIDFromConversationID(conversationID);
                            if (GroupAUTOID > 0) {
                                GroupMap obj_gm = new GroupMap(GroupAUTOID, member_id, member_name, member_displaypic, creationDate);
                                if (api_token != null)
                                    connectDatabase.insertGroupMap(obj_gm);
                                Log.d("incoming", "Insert Group Member: " + jsonArrayGroupMembers.getString(0));
                            }
                        }
                        // Preview text is the incoming message rather than the "Invitation" label
                        // used above.
                        connectDatabase.InsertUpdateRecentChat(conversationID, "", groupName, displayPic, "2", inmsg.getString("message_text"), creationDate);

                        //Update Recent Chat Generic Group
                        Intent recent = new Intent("update_recentchat");
                        sendAppBroadcast(recent);

                        //Update Recent Chat Generic Group
                        Intent recent_intent = new Intent("update_recentchat");
                        sendAppBroadcast(recent_intent);


                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("FRIEND_REQUEST")) {
                        Log.d("logger - GCM", "Friend Request Received");
                        // All five keys are required; a missing one aborts before any notification
                        // or broadcast.
                        String request_id = inmsg.getString("id");
                        String first_name = inmsg.getString("first_name");
                        String last_name = inmsg.getString("last_name");
                        // The value is discarded, but the key must still exist or getString
                        // throws.
                        inmsg.getString("profile_picture");
                        String profile_id = inmsg.getString("profile_id");


                        if (api_token != null) {

                            // The last argument picks the target screen: "SENT_REQUEST" opens
                            // PendingRequestsActivity. The msg argument is the text shown.
                            showNotificationTop("", first_name, last_name, " Sent you Friend Request", "SENT_REQUEST");

                            //Alert dashboard for pending request count
                            String defaultPendingValue = sharedPreferences.getString("pending_Request", "");
                            // The counter is stored as a string, and a missing or empty value
                            // counts as 0. For example "3" becomes 4. A non-numeric value throws
                            // NumberFormatException after the notification is already shown.
                            if (defaultPendingValue.equalsIgnoreCase("")) {
                                defaultPendingValue = "0";
                            }
                            int pendingRequest_increment = Integer.parseInt(defaultPendingValue) + 1;
                            SharedPreferences.Editor editor1 = sharedPreferences.edit();
                            editor1.putString("pending_Request", String.valueOf(pendingRequest_increment));
                            // commit() writes at once, so the new count is saved before the
                            // dashboard broadcast below is handled.
                            editor1.commit();
                            // The RECEIVE_ENDORSEMENT action also carries the pending count, and
                            // "new_msg" = "pending" tells it apart from endorsement and chat
                            // updates.
                            Intent intent1 = new Intent(DashboardFragment.RECEIVE_ENDORSEMENT);
                            intent1.putExtra("new_msg", "pending");
                            intent1.putExtra("pending_request_inrement", String.valueOf(pendingRequest_increment));
                            sendAppBroadcast(intent1);
                        }

                        // Sent with or without a token, so an open FriendProfileActivity can
                        // update its accept/reject state.
                        Intent acceptRejectIntent = new Intent(FriendProfileActivity.Accept_Reject_Receiver);
                        acceptRejectIntent.putExtra("type", "FRIEND_REQUEST");
                        acceptRejectIntent.putExtra("profile_id", profile_id);
                        acceptRejectIntent.putExtra("request_id", request_id);
                        sendAppBroadcast(acceptRejectIntent);


                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("REQUEST_ACCEPTED")) {
                        Log.d("logger - GCM", "Friend Request Accepted!");
                        String friend_id = inmsg.getString("id");
                        String first_name = inmsg.getString("first_name");
                        String last_name = inmsg.getString("last_name");
                        String profile_picture = inmsg.getString("profile_picture");
                        // Read as an int, so a non-numeric "batch" throws; it is saved below as a
                        // string under "frnd_branch".
                        int batch = inmsg.getInt("batch");
                        String course = inmsg.getString("course");
                        String college = inmsg.getString("college");
                        String rollNumber = inmsg.getString("roll_number");

                        if (api_token != null) {
                            //Save recently accepted friend details in shared preferences
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("frnd_branch", String.valueOf(batch));
                            editor.putString("frnd_profile", profile_picture);
                            editor.putString("frnd_course", course);
                            editor.putString("frnd_name", first_name);
                            editor.putString("last_name", last_name);
                            editor.putString("frnd_clg", college);
                            editor.putString("frnd_id", friend_id);
                            editor.putString("shared_previous_screen", "AllStudent");
                            editor.commit();


                            // Because the request type is not "SENT_REQUEST", the friend id
                            // becomes the "profile_intent" extra of FriendProfileActivity.
                            showNotificationTop(friend_id, first_name, last_name, "Accepted your friend request!", "ACCEPT_REQUEST");
                            connectDatabase.insertAllFriend(new AllFriend(friend_id, first_name, last_name,
                                    profile_picture, batch, course, college, rollNumber));

                        }


                        //Alert hunter side
                        Intent acceptRejectIntent = new Intent(FriendProfileActivity.Accept_Reject_Receiver);
                        acceptRejectIntent.putExtra("type", "REQUEST_ACCEPTED");
                        acceptRejectIntent.putExtra("profile_id", friend_id);
                        // Both extras carry the same "id" value here, while FRIEND_REQUEST sends
                        // distinct profile and request ids.
                        acceptRejectIntent.putExtra("request_id", friend_id);
                        sendAppBroadcast(acceptRejectIntent);


                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("profile_picture_update")) {

                        Log.d("logger - GCM", "Friend Profile Pic Change EVENT");

                        String friend_id = inmsg.getString("profile_id");
                        String profile_picture = inmsg.getString("profile_picture");

                        // Applied whether or not a token is stored.
                        connectDatabase.updateProfilePicture(profile_picture, friend_id);

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("FRIEND_BLOCK")) {

                        Log.d("logger - GCM", "Friend Profile Pic Change EVENT");

                        // The other user's id comes from the "hunter" key, as in FRIEND_REMOVE.
                        String friend_id = inmsg.getString("hunter");

                        connectDatabase.deleteFriend(friend_id);

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("FRIEND_REMOVE")) {

                        Log.d("logger - GCM", "Friend Removed EVENT");

                        String friend_id = inmsg.getString("hunter");

                        // Removal clears the chat with that user as well as the friend row, while
                        // FRIEND_BLOCK deletes only the friend row.
                        connectDatabase.deleteCHATWith(friend_id);
                        connectDatabase.deleteFriend(friend_id);

                    } else if (inmsg.has("event") && inmsg.getString("event").equalsIgnoreCase("endorsement_received")) {

                        String skill_name = inmsg.getString("skill_name");
                        // First and last name of the endorser are joined with one space for the
                        // notification text.
                        String senderName = inmsg.getString("endorser_firstname") + " " + inmsg.getString("endorser_lastname");


                        if (api_token != null) {
                            sendEndorsementNotification(senderName, skill_name);

                            //Alert dashboard for new endorsement count
                            String defaultValue = sharedPreferences.getString("new_Endorsement", "");
                            if (defaultValue.equalsIgnoreCase("")) {
                                defaultValue = "0";
                            }
                            // Same string-counter pattern as pending requests: with nothing stored
                            // yet, "" becomes 0, then 1 is saved.
                            int endorse_increment = Integer.parseInt(defaultValue) + 1;
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("new_Endorsement", String.valueOf(endorse_increment));
                            editor.commit();
                            Intent dashboardIntent = new Intent(DashboardFragment.RECEIVE_ENDORSEMENT);
                            dashboardIntent.putExtra("new_msg", "endor");
                            dashboardIntent.putExtra("new_endor", String.valueOf(endorse_increment));
                            sendAppBroadcast(dashboardIntent);
                        }

                    } else if (inmsg.has("message_text")) {

                        Log.d("incoming", "A Text MSG: " + inmsg);
                        String grp_img;
                        String conversationID = inmsg.getString("conversation_id");
                        String senderID = inmsg.getString("sender_profile_id");
                        String created_at = inmsg.getString("created_at");
                        String messageText = inmsg.getString("message_text");
                        String messageID = inmsg.getString("message_id");
                        String senderName = inmsg.getString("sender_first_name") + " " + inmsg.getString("sender_last_name");


                        // Defaults describe a one-to-one chat (type "1", titled with the sender
                        // name) and are switched below when a local group row exists.
                        String receiverID, entityName = senderName, ConversationType = "1";


                        receiverID = MyProfileID;//Profile ID of receiver i.e my
                        //senderID = Profile ID of person who sends the msg


                        if (conversationID.equalsIgnoreCase(messageID)) {
                            sender_unread_msg_id = senderID;
                            message_type = "1";
                        } else {
                            sender_unread_msg_id = conversationID;
                            message_type = "2";
                        }

                        // The receipt names this message's own type and group.
                        receipt.sendReceipt(messageID, "delivered", message_type, conversationID);


                        // Group handling here depends on a local group row existing, which is
                        // checked apart from message_type above.
                        if ((connectDatabase.getGroupIDFromConversationID(conversationID) > 0)) {
                            ConversationType = "2";//It's a group
                            receiverID = conversationID;
                            entityName = connectDatabase.getGroupName(conversationID);
                            grp_img = connectDatabase.getGroupDisplayPic(conversationID);

                            // If this group is the open conversation, the message is handed to
                            // ChatActivity by broadcast and no notification is shown.
                            if (check_receiever_notification != null && check_receiever_notification.equalsIgnoreCase(conversationID)) {

                                final Intent i = new Intent(ChatActivity.CHAT_UPDATE);
                                i.putExtra("message", messageText);
                                i.putExtra("sender_id", conversationID);
                                i.putExtra("message_id", messageID);
                                i.putExtra("type", "message");
                                i.putExtra("member_name", senderName);
                                i.putExtra("type_message", message_type);
                                sendAppBroadcast(i);
                            } else {
                                if (api_token != null)
                                    sendNotification(entityName, messageText, conversationID, ConversationType, grp_img);

                            }
                        } else {
                            // One-to-one messages use the sender's stored picture for the
                            // notification and the recent-chat row.
                            grp_img = connectDatabase.getSingleDisplayPic(senderID);
                            System.out.println("CHAT_UPDATE==" + check_receiever_notification + "==" + senderID);
                            // For one-to-one chats the open conversation is matched against the
                            // sender id, not the conversation id.
                            if (check_receiever_notification != null && check_receiever_notification.equalsIgnoreCase(senderID)) {

                                final Intent i = new Intent(ChatActivity.CHAT_UPDATE);
                                i.putExtra("message", messageText);
                                i.putExtra("sender_id", senderID);
                                i.putExtra("message_id", messageID);
                                i.putExtra("type", "message");
                                i.putExtra("member_name", senderName);
                                i.putExtra("type_message", message_type);
                                sendAppBroadcast(i);
                            } else {
                                if (api_token != null)
                                    sendNotification(senderName, messageText, senderID, ConversationType, grp_img);
                            }
                        }


                        // Building and inserting the message and the dashboard broadcast run while
                        // holding this service instance's lock.
                        synchronized (this) {
                            ChatMessages obj_cm_insert = new ChatMessages(receiverID, senderID, ConversationType, created_at, messageText, messageID, senderName, sender_unread_msg_id);
                            // Status 3 when the unread key matches the open conversation,
                            // otherwise -2, so the stored status follows the same open-chat test
                            // as the notification choice.
                            if (check_receiever_notification != null && check_receiever_notification.equalsIgnoreCase(sender_unread_msg_id)) {
                                obj_cm_insert.setMsg_status(3);
                            } else {
                                obj_cm_insert.setMsg_status(-2);
                            }


                            connectDatabase.insertchat(obj_cm_insert);

                            // Sent after the insert, so a dashboard that reloads on "chat" already
                            // sees the new row.
                            Intent dashboardIntent = new Intent(DashboardFragment.RECEIVE_ENDORSEMENT);
                            dashboardIntent.putExtra("new_msg", "chat");
                            sendAppBroadcast(dashboardIntent);


                            Log.d("logger - GCM", "Message Inserted. " + obj_cm_insert.getMessage());
                        }


                        // Written after the message row, so the recent-chat refresh broadcasts
                        // below show the new preview.
                        connectDatabase.InsertUpdateRecentChat(conversationID, senderID, entityName, grp_img, ConversationType, messageText, created_at);


                        // Only when some other conversation is open is ChatActivity told to
                        // refresh its recent list; a null "notifi" sends nothing here.
                        if (check_receiever_notification != null && !check_receiever_notification.equalsIgnoreCase(sender_unread_msg_id)) {
                            System.out.println("check_receiever_notification==" + check_receiever_notification + senderID);
                            //Update Recent Chat Generic Group
                            Intent recent = new Intent(ChatActivity.CHAT_UPDATE);
                            recent.putExtra("type", "recent_chat");
                            sendAppBroadcast(recent);
                        }


                        //Update Recent Chat Generic Group
                        Intent recent = new Intent("update_recentchat");
                        // Carries the message details, unlike the bare "update_recentchat"
                        // broadcasts of the group branches.
                        recent.putExtra("message", messageText);
                        recent.putExtra("message_id", messageID);
                        recent.putExtra("convo_id", conversationID);
                        recent.putExtra("sender_id", senderID);
                        recent.putExtra("created", created_at);
                        sendAppBroadcast(recent);


                    } else if (inmsg.has("status")) {

                        System.out.println("status==" + inmsg.getString("status"));
                        String message_id = inmsg.getString("message_id");
                        String conversation_id = inmsg.getString("conversation_id");
                        String status = inmsg.getString("status");
                        if (db.getGroupIDFromConversationID(conversation_id) <= 0) {
                            final Intent i = new Intent(ChatActivity.CHAT_UPDATE);
                            i.putExtra("type", status);
                            i.putExtra("conversation_id", conversation_id);
                            i.putExtra("message_id", message_id);
                            sendAppBroadcast(i);
                        }


                    } else if (inmsg.has("notification_type")) {
                        String notification_type_str = inmsg.getString("notification_type");
                        String notification_title = inmsg.getString("notification_name");
                        String notification_id = inmsg.getString("notification_id");
                        String notification_content = inmsg.getString("notification_content");
                        String notification_dt = inmsg.getString("notification_date");


                        int notification_type_int;

                        // Any value other than "Normal" (any case), including unknown types, is
                        // stored as type 2.
                        if (notification_type_str.equalsIgnoreCase("Normal"))
                            notification_type_int = 1;
                        else
                            notification_type_int = 2;

                        NotificationGcm not_obj = new NotificationGcm(notification_id, notification_type_int, 0, notification_title, notification_content, notification_dt, "", "", "", "");

                        if (api_token != null) {
                            connectDatabase.insertNotification(not_obj);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // A flag rather than a counter, set to "1" on each new college
                            // notification.
                            editor.putString("new_notification", "1");
                            editor.commit();
                            //Show notification in the top bar.
                            showNotificationforNotification(notification_content);
                        }


                        //Update the notification activity if it is on top.
                        Intent notificationUpdate = new Intent(NotificationActivity.NOT_UPDATE);
                        notificationUpdate.putExtra("notification_type", notification_type_int);
                        notificationUpdate.putExtra("notification_title", notification_title);
                        notificationUpdate.putExtra("notification_id", notification_id);
                        notificationUpdate.putExtra("notification_dt", notification_dt);
                        notificationUpdate.putExtra("notification_content", notification_content);
                        sendAppBroadcast(notificationUpdate);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after both normal completion and a caught exception, handing the intent back to
        // GCMMessageReceiver.
        GCMMessageReceiver.completeWakefulIntent(intent);
    }

    /**
     * On Lollipop (API 21) and newer the logo drawable is used, while older releases get the
     * launcher icon.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.logo : R.drawable.ic_launcher;
    }

    /**
     * Every broadcast in this service goes through here, and setPackage limits delivery to
     * receivers in this app's own package.
     */
    private void sendAppBroadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Tapping opens NotificationActivity with "tab_two" set to "1". The title is fixed, and the
     * server's notification_content is the body.
     */
    public void showNotificationforNotification(String notificationText) {


        Log.d("logger - GCM", "Showing Notification on the top!");

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        //intent
        Intent notificationIntent;

        notificationIntent = new Intent(getApplicationContext(), NotificationActivity.class);
        notificationIntent.putExtra("tab_two", "1");
        Bundle bundle = new Bundle();
        synchronized (notificationIntent) {
            notificationIntent.notify();
        }

        notificationIntent.putExtras(bundle);
        // CLEAR_TOP removes activities above an existing NotificationActivity in its task, and
        // MULTIPLE_TASK is combined with it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite extras of an earlier notification for the same
        // activity.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The vibration array alternates wait and vibrate times in milliseconds from a wait: 1 s
        // pause, 1 s buzz, 1 s pause, 1 s buzz, 1 s pause.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
                        .setContentTitle("New Notification from college")
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setContentText(notificationText).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // The literal 2 equals NOTIFICATION_PENDING, so this replaces a showing friend-request
        // notification and vice versa.
        mNotificationManager.notify(2, mBuilder.build());
    }

    /**
     * Friend-request notification. The title joins sender and last_name with a space, and id is
     * used only on the FriendProfileActivity path.
     */
    public void showNotificationTop(String id, String sender, String last_name, String msg, String request_type) {


        Log.d("logger - GCM", "Showing Notification on the top!");

        //get colour
        int color = getResources().getColor(R.color.colorPrimaryDark);

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        //intent
        Intent notificationIntent;
        Bundle bundle = new Bundle();

        // Only "SENT_REQUEST" opens the pending list. Any other request_type opens
        // FriendProfileActivity with id as "profile_intent".
        if (request_type.equalsIgnoreCase("SENT_REQUEST")) {
            notificationIntent = new Intent(getApplicationContext(), PendingRequestsActivity.class);

        } else {
            notificationIntent = new Intent(getApplicationContext(), FriendProfileActivity.class);
            bundle.putString("profile_intent", id);

        }

        synchronized (notificationIntent) {
            notificationIntent.notify();
        }

        notificationIntent.putExtras(bundle);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
                        .setContentTitle(sender + " " + last_name)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setContentText(msg).setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        // Posted in the friend-request slot, so a new request or acceptance replaces the previous
        // one.
        mNotificationManager.notify(NOTIFICATION_PENDING, mBuilder.build());
    }

    // Chat notification shown when the conversation is not open
    private void sendNotification(String senderName, String msg, String sender_id, String type, String url) {

        //get colour
        int color = getResources().getColor(R.color.colorPrimaryDark);

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        //intent
        Intent notificationIntent;

        notificationIntent = new Intent(getApplicationContext(), ChatActivity.class);
        // ChatActivity receives type, display name, picture URL and "friend_id". For groups the
        // caller passes the conversation id as sender_id, and for one-to-one chats the sender's
        // profile id.
        Bundle bundle = new Bundle();
        bundle.putString("recent_type", type);
        bundle.putString("recent_name", senderName);
        bundle.putString("recent_url", url);
        bundle.putString("friend_id", sender_id);
        synchronized (notificationIntent) {
            notificationIntent.notify();
        }

        notificationIntent.putExtras(bundle);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // Random request code per call, as in the other builders, so each chat notification keeps
        // its own target conversation.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(getNotificationIcon())
                        .setContentTitle(senderName).setColor(color)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setContentText(msg).setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }


    private void sendEndorsementNotification(String senderName, String skill) {

        //get colour
        int color = getResources().getColor(R.color.colorPrimaryDark);

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        //intent
        Intent notificationIntent;

        // Tapping an endorsement notification opens MainScreenActivity with no extras.
        notificationIntent = new Intent(getApplicationContext(), MainScreenActivity.class);


        synchronized (notificationIntent) {
            notificationIntent.notify();
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every endorsement
        // notification; it has no extras, so nothing is lost.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );


        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(getNotificationIcon())
                        .setContentTitle("New Endorsement").setColor(color)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setContentText(senderName + " endorse you for skill " + skill).setAutoCancel(true);


        mBuilder.setContentIntent(resultPendingIntent);
        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        // Uses the chat slot, so an endorsement replaces a showing chat notification and a later
        // chat message replaces it.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
