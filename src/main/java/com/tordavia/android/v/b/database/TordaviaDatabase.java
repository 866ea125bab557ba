/*
 * Keeps the app's chat data in a local SQLite file: it defines seven tables, creates them on first
 * open and offers insert, query, update and delete helpers for each one. Chat rows come in through
 * insertchat with a status code. getChatList and getGroupChat page them back 30 at a time and move
 * incoming rows to status 3, while getPendingSend picks up a status-0 row and the UpdateMsgStatus
 * and UpdateMsgUniqueID overloads move it forward. Recent chats are keyed by ENTITYID, which is
 * the sender for type "1" and the conversation id otherwise; InsertUpdateRecentChat upserts them,
 * and unread counts come from CHATS rows with STATUS -2 whose UNREADMSGID matches. Groups reach
 * their members through GROUPMAP.GROUPID, the local autoincrement key, so several lookups first
 * resolve it from a CONVERSATIONID. Most readers take columns by position, so the column order in
 * the CREATE strings is part of how every reader works.
 */
package com.tordavia.android.v.b.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tordavia.android.v.b.chat.ChatMessages;
import com.tordavia.android.v.b.groups.Group;
import com.tordavia.android.v.b.groups.GroupMap;
import com.tordavia.android.v.b.model.AllFriend;
import com.tordavia.android.v.b.model.NotificationGcm;
import com.tordavia.android.v.b.model.RecentChat;
import com.tordavia.android.v.b.model.Skill;

import java.util.ArrayList;
import java.util.List;

/**
 * As an SQLiteOpenHelper, it opens the file lazily: the first getReadableDatabase or
 * getWritableDatabase call on a fresh install runs onCreate.
 */
public class TordaviaDatabase extends SQLiteOpenHelper {

    /**
     * Every method reassigns this field before use, so it only holds the handle from the most
     * recent call; SQLiteOpenHelper returns its cached database while that database stays open.
     */
    SQLiteDatabase db;

    /**
     * Readers depend on these positions: 0 MSGID, 1 MSGUNIQUEID, 2 STATUS, 3 SENDERID, 4
     * RECEIVERID, 5 MSGTYPE, 6 DISPLAYNAME, 7 CONTENT, 8 LOCALLOGTIME, 9 UNREADMSGID. getChatList
     * treats MSGTYPE 1 as one-to-one, and getRecentChat counts unread rows by matching UNREADMSGID
     * to a recent chat's ENTITYID.
     */
    String TableChat = "CREATE TABLE CHATS (" +
            "MSGID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "MSGUNIQUEID VARCHAR(200)," +   // MESSAGE UNIQUE ID FOR DEDUPLICATION
            "STATUS INT," +                 // NOT SENT - 0, SENT - 1, READ BY RECIPIENT - 2, READ BY SENDER - 3, UNREAD BY RECIPIENT - -2
            "SENDERID VARCHAR(100)," +
            "RECEIVERID VARCHAR(100)," +
            "MSGTYPE INT,"+
            "DISPLAYNAME VARCHAR(200),"+
            "CONTENT TEXT," +
            "LOCALLOGTIME DATETIME," +
            "UNREADMSGID TEXT)";

    /**
     * Readers take columns by position: 1 FIRSTNAME, 2 LASTNAME, 3 DISPLAYPIC, 4 XMPPID, 5 BATCH,
     * 6 COURSE, 7 COLLEGENAME, 8 ROLLNUMBER. XMPPID is the lookup key but has no UNIQUE
     * constraint, so inserting the same friend twice leaves two rows, and both come back from
     * getFriendList and checkFriendProfileId.
     */
    String TableProfiles = "CREATE TABLE PROFILES (" +
            "PROFILEID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "FIRSTNAME VARCHAR(50)," +
            "LASTNAME VARCHAR(50)," +
            "DISPLAYPIC VARCHAR(50)," +
            "XMPPID VARCHAR(50)," +
            "BATCH INT," +
            "COURSE VARCHAR(20)," +
            "COLLEGENAME VARCHAR(100)," +
            "ROLLNUMBER VARCHAR(50),"+
            "DPLOCAL VARCHAR(200))";

    /**
     * GROUPID is the local key that GROUPMAP refers to, and CONVERSATIONID is the outside id that
     * callers pass in. CONVERSATIONID is not unique, so the single-value lookups below read only
     * the first matching row.
     */
    String TableGroups = "CREATE TABLE GROUPS (" +
            "GROUPID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "GROUPNAME VARCHAR(100)," +
            "CONVERSATIONID VARCHAR(50)," +
            "GROUPADMIN VARCHAR(50)," +
            "DISPLAYPIC VARCHAR(200)," +
            "CREATIONDATE DATETIME)";

    /**
     * GROUPID holds GROUPS.GROUPID, not the conversation id. getGroupMember reads columns 2, 3 and
     * 4 (member id, name, picture) by position.
     */
    String TableGroupMap = "CREATE TABLE GROUPMAP (" +
            "GROUPMAPID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "GROUPID INT," +
            "MEMBERPROFILEID VARCHAR(50)," +
            "MEMBERNAME VARCHAR(100)," +
            "DISPLAYPIC VARCHAR(200)," +
            "LOCALLOGTIME DATETIME)";

    /**
     * Because ENTITYID is UNIQUE, a second insert with the same id is rejected.
     * SQLiteDatabase.insert reports that as -1 and leaves the row unchanged, which is why
     * InsertUpdateRecentChat checks for the row before inserting.
     */
    String TableRecentChats = "CREATE TABLE RECENTCHATS (" +
            "RECENTCHATID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "ENTITYID VARCHAR(100) UNIQUE," +
            "ENTITYNAME VARCHAR(100)," +
            "ENTITYDPURL VARCHAR(200)," +
            "ENTITYTYPE INT," +
            "LASTMSGCONTENT VARCHAR(200)," +
            "LASTMSGTIME DATETIME)";

    /**
     * FetchNotification reads by position: 1 server id, 2 TITLE, 3 TYPE, 4 STATUS, 5
     * SERVERPROCESSTIME, 6 CONTENT, 7 SERVERRECEIVETIME. getUnreadNotifications counts rows with
     * STATUS 0.
     */
    String TableNotifications = "CREATE TABLE NOTIFICATIONS (" +
            "NOTIFICATIONID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "NOTIFICATIONIDONSERVER VARCHAR(100) NOT NULL UNIQUE," +
            "TITLE VARCHAR(200)," +
            "TYPE INT,"+
            "STATUS INT,"+
            "SERVERPROCESSTIME DATETIME," +
            "CONTENT TEXT," +
            "SERVERRECEIVETIME DATETIME)";

    /**
     * The UNIQUE SKILLTEXT means inserting the same text twice keeps a single row; the second
     * insert returns -1.
     */
    String TableSkill = "CREATE TABLE SKILL (" +
            "SKILLID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "SKILLTEXT VARCHAR(100) UNIQUE)";

    public TordaviaDatabase(Context context)
    {
        // Database file "TordaviaDB" at schema version 1. Raising the version runs onUpgrade on
        // existing installs.
        super(context,"TordaviaDB",null,1);
    }

    /**
     * Runs only when the database file does not exist yet. No table references another through a
     * constraint, so the creation order has no effect.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(TableChat);
        sqLiteDatabase.execSQL(TableProfiles);
        sqLiteDatabase.execSQL(TableGroups);
        sqLiteDatabase.execSQL(TableGroupMap);
        sqLiteDatabase.execSQL(TableNotifications);
        sqLiteDatabase.execSQL(TableRecentChats);
        sqLiteDatabase.execSQL(TableSkill);
    }

    /**
     * Removes all seven tables, which discards every stored chat, profile, group, notification and
     * skill.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS CHATS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PROFILES");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GROUPS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS GROUPMAP");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS RECENTCHATS");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS SKILL");
    }

    /**
     * Insert  Group Map
     * @param groupMap
     */
    public void insertGroupMap(GroupMap groupMap){
        // GROUPID must be the local GROUPS.GROUPID, for example from getGroupIDFromConversationID;
        // otherwise getGroupMember and getGroupID never find the row. The insert result is
        // ignored.
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("GROUPID",groupMap.getGroupID());
        cv.put("MEMBERPROFILEID",groupMap.getMemberProfileID());
        cv.put("MEMBERNAME",groupMap.getMemberName());
        cv.put("DISPLAYPIC", groupMap.getDisplayPic());
        cv.put("LOCALLOGTIME",groupMap.getLocalLogTime());
        db.insert("GROUPMAP",null,cv);
    }

    /**
     * Insert Groups
     * @param obj_group
     */
    public void insertGroup(Group obj_group){
        // SQLite assigns GROUPID here. CONVERSATIONID may be empty at first and filled in later
        // through UpdateGroupConversation.
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("GROUPNAME",obj_group.getGroupName());
        cv.put("CONVERSATIONID",obj_group.getConversationID());
        cv.put("GROUPADMIN", obj_group.getGroupAdmin());
        cv.put("DISPLAYPIC",obj_group.getDisplayPic());
        cv.put("CREATIONDATE",obj_group.getCreationDate());

        db.insert("GROUPS",null,cv);

    }
    /**
     * Insert chats into database
     * @param chat
     * @return
     */
    public long insertchat(ChatMessages chat)
    {
        // MSGID is left for SQLite to assign and is returned, or -1 if the insert failed. That id
        // is what UpdateMsgStatus(int, int), UpdateMsgUniqueID and markAsRead expect.
        db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("SENDERID", chat.getSender_id());
        cv.put("RECEIVERID",chat.getReciever_id());
        cv.put("MSGTYPE",chat.getMsg_type());
        cv.put("DISPLAYNAME",chat.getDisplay_name());
        cv.put("LOCALLOGTIME",chat.getDate());
        cv.put("CONTENT", chat.getMessage());
        cv.put("MSGUNIQUEID", chat.getMessage_unique_id());
        cv.put("STATUS", chat.getMsg_status());
        cv.put("UNREADMSGID", chat.getUnread_msg_id());

        return db.insert("CHATS",null,cv);
    }

    /**
     * Insert skill into database
     * @param skill
     */
    public void insertSkill(Skill skill){
        // A skill text that is already stored is rejected by the UNIQUE constraint, so calling
        // this twice with the same text is harmless.
        db = this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("SKILLTEXT",skill.getText_skil());
        db.insert("SKILL",null,cv);
    }


    public void insertAllFriend(AllFriend allFriend){

        // Nothing stops duplicates here; callers that refresh the friend list clear PROFILES first
        // with deleteAllFriends or deleteProfileTable.
        db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("XMPPID",allFriend.getFriend_id());       /** profile_id to xmppid*/
        cv.put("FIRSTNAME",allFriend.getFirst_name());
        cv.put("LASTNAME",allFriend.getLast_name());
        cv.put("DISPLAYPIC",allFriend.getProfile_pic());
        cv.put("BATCH",allFriend.getBatch());
        cv.put("COURSE",allFriend.getCourse());
        cv.put("COLLEGENAME",allFriend.getClg());
        cv.put("ROLLNUMBER",allFriend.getRoll_no());
        db.insert("PROFILES",null,cv);
    }

    /**
     * Insert Recent Chat into database
     * @param recentChat
     */
    public void insertRecentChat(RecentChat recentChat){

        // If ENTITYID already exists, the UNIQUE constraint makes insert return -1 and nothing
        // changes; use InsertUpdateRecentChat to update in that case.
        db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        cv.put("ENTITYID",recentChat.getEntity_id());
        cv.put("ENTITYNAME",recentChat.getEntity_name());
        cv.put("ENTITYDPURL",recentChat.getEntity_dp_url());
        cv.put("ENTITYTYPE",recentChat.getType());
        cv.put("LASTMSGCONTENT",recentChat.getMessage());
        cv.put("LASTMSGTIME",recentChat.getDate());

        db.insert("RECENTCHATS",null,cv);

    }

    /**
     * Insert Notification into database
     * @param notificationGcm
     */
    public void insertNotification(NotificationGcm notificationGcm){

        // Looks up the server id first and inserts only when it is absent, so a notification
        // delivered twice is stored once. The UNIQUE column would also reject the second copy.
        String not_id_server = notificationGcm.getId();
        // check if notification already exists

        db=this.getReadableDatabase();

        String CHECK_NOTIFICATION_EXISTANCE = "SELECT NOTIFICATIONID from NOTIFICATIONS where NOTIFICATIONIDONSERVER=?";

        // String.valueOf on a null id yields the text "null", so a null id is matched against that
        // literal string.
        Cursor c = db.rawQuery(CHECK_NOTIFICATION_EXISTANCE,new String[]{String.valueOf(not_id_server)});

        if(c.moveToFirst()){
            Log.d("logger - ConnectDB", "Notification Found in DB!");
        }
        else {
            db=this.getWritableDatabase();
            ContentValues cv=new ContentValues();
                        /** Populating Notification instance in NOTIFICATIONS table */
            cv.put("NOTIFICATIONIDONSERVER",notificationGcm.getId());
            cv.put("STATUS", notificationGcm.getStatus());
            cv.put("TYPE", notificationGcm.getType());
            cv.put("CONTENT", notificationGcm.getContent());
            cv.put("TITLE", notificationGcm.getTitle());
            cv.put("SERVERRECEIVETIME", notificationGcm.getDatetime_receive());
            cv.put("SERVERPROCESSTIME", notificationGcm.getDatetime_process());

            db.insert("NOTIFICATIONS",null,cv);

        }

    }

    public List<NotificationGcm> FetchNotification(){

        List<NotificationGcm> notList = new ArrayList<>();
        db=this.getReadableDatabase();
        // Newest first by local insertion order (NOTIFICATIONID), not by either server timestamp.
        // Returns an empty list when the table is empty.
        String sql="SELECT * from NOTIFICATIONS ORDER BY NOTIFICATIONID DESC";

        Cursor c = db.rawQuery(sql,null);

        if(c.moveToFirst()) {
            do  {
                NotificationGcm notificationGcm = new NotificationGcm();
                notificationGcm.setId(c.getString(1));
                notificationGcm.setTitle(c.getString(2));
                notificationGcm.setType(c.getInt(3));
                notificationGcm.setStatus(c.getInt(4));
                // Column 7 is SERVERRECEIVETIME and column 5 is SERVERPROCESSTIME, matching the
                // CREATE order, so receive and process times are read from out-of-sequence
                // indexes.
                notificationGcm.setDatetime_receive(c.getString(7));
                notificationGcm.setDatetime_process(c.getString(5));
                notificationGcm.setContent(c.getString(6));

                notList.add(notificationGcm);
            }while (c.moveToNext());
        }

        return notList;
    }

         /** Get skills from database */

    public List<String> getSearchSkill()
    {
        List<String> skillList=new ArrayList<>();

        db=this.getReadableDatabase();
        String sql="SELECT * from SKILL";
        // There is no ORDER BY, so the skill order is whatever SQLite returns. Column 1 is
        // SKILLTEXT.
        Cursor c=db.rawQuery(sql,null);

        if (c.moveToFirst()) {
            do  {
                String skill=c.getString(1);
                skillList.add(skill);
            }while (c.moveToNext());
        }

        return skillList;
    }

    /**
     * Fetch group name for a conversation id
     */
    public String getGroupName(String conversationid)
    {
        // Returns the name of the first matching group, or "" when no group has this conversation
        // id.
        db = this.getReadableDatabase();
        String selectQuery="SELECT GROUPNAME from GROUPS where CONVERSATIONID=?";
        Cursor c = db.rawQuery(selectQuery,new String[]{String.valueOf(conversationid)});
        if(c.moveToFirst()){
            return c.getString(0);
        }
        else{
            return "";
        }

    }


    /**
     * Fetches All Friends
     */
    public List<AllFriend> getFriendList(){
        List<AllFriend> buddyList=new ArrayList<>();
        db=this.getReadableDatabase();
        // FIRSTNAME sorts with SQLite's default binary collation, so capitalised names come before
        // lowercase ones.
        String sql="SELECT * from PROFILES order by FIRSTNAME";

        Cursor c=db.rawQuery(sql,null);

        if (c.moveToFirst()) {
            do  {
                AllFriend friend = new AllFriend();
                // Index 4 is XMPPID, which the rest of this class uses as the friend's id.
                friend.setFriend_id(c.getString(4));
                friend.setFirst_name(c.getString(1));
                friend.setLast_name(c.getString(2));
                friend.setProfile_pic(c.getString(3));
                friend.setBatch(c.getInt(5));
                friend.setCourse(c.getString(6));
                friend.setClg(c.getString(7));
                friend.setRoll_no(c.getString(8));

                buddyList.add(friend);
            }while (c.moveToNext());
        }

        return buddyList;
    }

    /**
     * This method is for group chat
     * @param conversation_id
     * @param chatcounter
     * @param user_id
     * @return
     */
    public List<ChatMessages> getGroupChat(String conversation_id,int chatcounter ,String user_id) {

        List<ChatMessages> chatList = new ArrayList<>();
        db=this.getReadableDatabase();

        // Paging: page n starts at n*30 rows from the newest. For example, chatcounter 2 gives
        // OFFSET 60, which is messages 61 to 90 counted from the newest.
        int msgLimit=30;
        int startIndex=chatcounter*msgLimit;
        int startOffset = chatcounter*msgLimit;

        // Group messages are stored with the conversation id as RECEIVERID, so matching RECEIVERID
        // alone finds them, with no MSGTYPE filter.
        final String SELECT_QUERY = "Select * from CHATS where RECEIVERID=?"
                + " order by MSGID desc limit "+msgLimit+" OFFSET "+startIndex;

        System.out.println("selectquery==="+SELECT_QUERY);

        Cursor c = db.rawQuery(SELECT_QUERY,new String[]{String.valueOf(conversation_id)});

        if (c.moveToFirst()){
           do {
                ChatMessages chat = new ChatMessages();
                chat.setMsg_id(c.getInt(0));
                chat.setMessage_unique_id(c.getString(1));
                chat.setSender_id(c.getString(3));
                chat.setReciever_id(c.getString(4));
                chat.setMsg_type(c.getString(5));
                chat.setDisplay_name(c.getString(6));
                chat.setMessage(c.getString(7));
                chat.setDate(c.getString(8));
                chat.setMsg_status(c.getInt(2));

                // Any row not sent by user_id (compared ignoring case) that is not yet 3 is set to
                // 3 by its unique id. The returned object still carries the status read before
                // this update. SENDERID must be non-null here, because equalsIgnoreCase is called
                // on it.
                int status=c.getInt(2);
                if(!c.getString(3).equalsIgnoreCase(user_id) && status != 3){
                    UpdateMsgStatus(c.getString(1),3);}

               chatList.add(chat);
            }while (c.moveToNext());
        }
        return chatList;
    }

    public List<ChatMessages> getChatList(String senderId, String recieverID, int chatcounter, String user_id) {

        List<ChatMessages> chatList = new ArrayList<>();

        db=this.getReadableDatabase();

        int msgLimit=30;
        int startIndex=chatcounter*msgLimit;

        // Matches both directions of the pair, and the arguments are bound in the order sender,
        // receiver, receiver, sender to fill the two clauses. It uses the same 30-row,
        // newest-first paging as getGroupChat.
        final String SELECT_QUERY = "Select * from CHATS where ((SENDERID=? and " +
                "RECEIVERID=?) or (SENDERID=? and " +
                "RECEIVERID=?)) and MSGTYPE=1 order by MSGID desc limit "+msgLimit+" OFFSET "+startIndex;

        Log.d("logger - ConnectDB", SELECT_QUERY);

        Cursor chatInstance = db.rawQuery(SELECT_QUERY,new String[]{String.valueOf(senderId), String.valueOf(recieverID),
                String.valueOf(recieverID), String.valueOf(senderId)});
        if (chatInstance.moveToFirst()){
            do {
                ChatMessages chat = new ChatMessages();
                chat.setMsg_id(chatInstance.getInt(0));
                chat.setMsg_status(chatInstance.getInt(2));
                chat.setMessage_unique_id(chatInstance.getString(1));
                chat.setSender_id(chatInstance.getString(3));
                chat.setReciever_id(chatInstance.getString(4));
                chat.setMsg_type(chatInstance.getString(5));
                chat.setDisplay_name(chatInstance.getString(6));
                chat.setMessage(chatInstance.getString(7));
                chat.setDate(chatInstance.getString(8));

                int status=chatInstance.getInt(2);
                // Incoming messages in the page are marked status 3 through
                // UpdateMsgStatus(String, int). That update hits every row sharing the
                // MSGUNIQUEID, not only this one.
                if(!chatInstance.getString(3).equalsIgnoreCase(user_id) && status != 3){
                    UpdateMsgStatus(chatInstance.getString(1),3);}

                chatList.add(chat);
            }while (chatInstance.moveToNext());
        }

        return chatList;
    }

    public String getGroupsId(){

        // Walks every group and keeps overwriting id, so it returns the GROUPID of the last row
        // scanned, or null when GROUPS is empty. Without ORDER BY, which row comes last is up to
        // SQLite.
        db = this.getReadableDatabase();

        String query = "SELECT * FROM GROUPS";
        String id = null;

        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {

            do {
                System.out.println("id: " + c.getString(0));
                id = c.getString(0);
            }   while (c.moveToNext());
        }
        c.close();
        return id;

    }

    public List<AllFriend> checkFriendProfileId(String profile_id){
        // Returns every PROFILES row with this XMPPID; an empty list means the profile is not
        // stored.
        String selectquery="Select * from PROFILES where XMPPID=?";

        List<AllFriend> friendList = new ArrayList<>();
        db=this.getReadableDatabase();
        Cursor c=db.rawQuery(selectquery,new String[]{String.valueOf(profile_id)});

        if (c.moveToFirst()){
            do {
                AllFriend friend = new AllFriend();
                friend.setFriend_id(c.getString(4));
                friend.setFirst_name(c.getString(1));
                friend.setLast_name(c.getString(2));
                friend.setProfile_pic(c.getString(3));
                friend.setBatch(c.getInt(5));
                friend.setCourse(c.getString(6));
                friend.setClg(c.getString(7));
                friend.setRoll_no(c.getString(8));

                friendList.add(friend);
            }while (c.moveToNext());
        }
        return friendList;
    }

    public List<RecentChat> getRecentChat(int source,int type){

        String selectquery;
        List<RecentChat> recentchatList=new ArrayList<>();

        db=this.getReadableDatabase();

        // source 1 limits the result to the 5 most recent entries of the given type; any other
        // value returns them all. LASTMSGTIME is ordered by how the stored values compare, so text
        // timestamps sort only as well as their text order allows.
        if(source==1)
        {
            selectquery="Select * from RECENTCHATS where ENTITYTYPE="+type+" order by LASTMSGTIME DESC limit 5";
        }
        else{
            selectquery="Select * from RECENTCHATS where ENTITYTYPE="+type+" order by LASTMSGTIME DESC";
        }

        Cursor c=db.rawQuery(selectquery,null);
        if (c.moveToFirst()){
            do {
                RecentChat chat=new RecentChat();
                        /** Setting Values fetched from RECENTCHATS table */
                chat.setEntity_id(c.getString(1));
                chat.setEntity_name(c.getString(2));
                chat.setEntity_dp_url(c.getString(3));
                chat.setType(c.getString(4));
                chat.setMessage(c.getString(5));
                chat.setDate(c.getString(6));

                // ENTITYID is also the key for unread messages: CHATS rows with STATUS -2 and
                // UNREADMSGID equal to this id are counted.
                String sender = c.getString(1);

                        /** Fetching Total Unread Messages details */

                String getTotalCount = "select count(1) from CHATS where STATUS=-2 and UNREADMSGID=?";
                Cursor unreadCount = db.rawQuery(getTotalCount,new String[]{String.valueOf(sender)});

                        /** When Recent Chat has any unread msg */
                if(unreadCount.moveToFirst ()){
                    chat.setUnread_count(unreadCount.getInt(0));
                    Log.d("logger - DB", "Unread MSGS COUNT: "+unreadCount.getInt(0) + " with "+sender);
                }
                unreadCount.close();

                recentchatList.add(chat);

            }while (c.moveToNext());
        }
        c.close();

        String getTotalCount = "select count(1) from CHATS";
        Cursor unreadCount = db.rawQuery(getTotalCount,null);
        unreadCount.close();
        return recentchatList;
    }

    public int getTotalUnreadMsg(){

        db = this.getReadableDatabase();
        // Counts status -2 rows across every conversation.
        String getTotalCount = "select count(1) from CHATS where STATUS=-2";
        Cursor unreadCount = db.rawQuery(getTotalCount,null);

        if(unreadCount.moveToFirst ()){
            Log.d("logger - DB", "Total Unread MSGS COUNT: "+unreadCount.getInt(0));
        }

        // COUNT returns exactly one row, so the cursor is still on that row after moveToFirst even
        // though the log call is the only thing inside the if.
        return unreadCount.getInt(0);
    }

    public List<String> getGroupID(String group_id){

        // GROUPMAP keys members by the group's local GROUPID; the conversation id is in GROUPS.
        String selectquery="select MEMBERPROFILEID from GROUPMAP where GROUPID in (select GROUPID from GROUPS where CONVERSATIONID =?)";

        List<String> memberIdList = new ArrayList<>();

        db =this.getReadableDatabase();

        // Returns member profile ids; the list is empty both when the conversation is unknown and
        // when the group has no members.
        Cursor c=db.rawQuery(selectquery,new String[]{String.valueOf(group_id)});

        if(c.moveToFirst()){
            do{
                String group_mem_id=c.getString(0);
                memberIdList.add(group_mem_id);

            }while (c.moveToNext());
        }

        return memberIdList;
    }


    public List<String> getConversationId(String group_id){

        // Selects the same value it filters on, so the result is just group_id repeated once per
        // matching group. Its size tells whether, and how many times, the conversation id is
        // stored.
        String selectquery="select CONVERSATIONID from GROUPS where CONVERSATIONID =?";

        List<String> conversationIdList = new ArrayList<>();

        db =this.getReadableDatabase();

        Cursor c=db.rawQuery(selectquery,new String[]{String.valueOf(group_id)});

        if(c.moveToFirst()){
            do{
                String conversation_id=c.getString(0);
                conversationIdList.add(conversation_id);

            }while (c.moveToNext());
        }

        return conversationIdList;
    }

    public int getGroupIDFromConversationID(String ConversationID)
    {
        /** Fetching Auto Increment Group ID */
        db=this.getReadableDatabase();

        // Returns -1 when the conversation is unknown. AUTOINCREMENT ids start at 1, so -1 never
        // collides with a real group.
        Cursor cursor_grpid = db.rawQuery("select GROUPID from GROUPS where CONVERSATIONID= ?",new String[]{String.valueOf(ConversationID)});

        if(cursor_grpid.moveToFirst()){
            return cursor_grpid.getInt(0);
        }
        return -1;
    }

    public String getGroupDisplayPic(String ConversationID)
    {
        /** Fetching Group Display Picture */
        db=this.getReadableDatabase();

        // Returns "" when no group matches; a matching group with no picture stored gives null.
        Cursor cursor_DisplayPIC_Group = db.rawQuery("select DISPLAYPIC from GROUPS where CONVERSATIONID= ?",new String[]{String.valueOf(ConversationID)});

        if(cursor_DisplayPIC_Group.moveToFirst()){
            return cursor_DisplayPIC_Group.getString(0);
        }
        return "";
    }


    public String getSingleDisplayPic(String ProfileID)
    {
        /** Fetching Profile Display Picture */
        db=this.getReadableDatabase();

        // Same contract as getGroupDisplayPic, but keyed by the friend's XMPPID in PROFILES.
        Cursor cursor_DisplayPIC_Profile = db.rawQuery("select DISPLAYPIC from PROFILES where XMPPID= ?",new String[]{String.valueOf(ProfileID)});

        if(cursor_DisplayPIC_Profile.moveToFirst()){
            return cursor_DisplayPIC_Profile.getString(0);
        }
        return "";
    }


    /**
     * List of Group Members
     * @param group_id
     * @return
     */
    public List<GroupMap> getGroupMember(String group_id)
    {

        /** Fetching Auto Increment Group ID */
        db=this.getReadableDatabase();

        List<GroupMap> memberList=new ArrayList<>();
        String selectquery="";
        // First resolves the local GROUPID from the conversation id, then reads the members under
        // that key.
        Cursor cursor_getGRPAUTOID=db.rawQuery("select GROUPID from GROUPS where CONVERSATIONID= ?",new String[]{String.valueOf(group_id)});

        if(cursor_getGRPAUTOID.moveToFirst()){
            int GroupAUTOID = cursor_getGRPAUTOID.getInt(0);
            selectquery="select * from GROUPMAP where GROUPID ="+GroupAUTOID;

            Cursor c=db.rawQuery(selectquery,null);

            if (c.moveToFirst()) {
                do {
                    // Each member is built from the resolved GROUPID, the member id, name and
                    // picture, with an empty log time.
                    GroupMap groupMap=new GroupMap(GroupAUTOID,c.getString(2),c.getString(3),c.getString(4),"");
                    memberList.add(groupMap);

                } while (c.moveToNext());
            }
        }
        else{
            // Returns null, not an empty list, when the conversation is unknown. A known group
            // with no members returns an empty list, so callers must check for null.
            memberList= null;
        }

        return memberList;

    }

    /**
     * Update Recent Chats details
     */
    public void UpdateRecentChat(String message, String date, String id){

        // Does nothing if no row has this ENTITYID. The stored name and picture URL are left as
        // they are.
        db = this.getWritableDatabase();
        String sqlupdategroup="UPDATE RECENTCHATS set LASTMSGCONTENT=? ," +
                "LASTMSGTIME=? where ENTITYID=?";

        db.execSQL(sqlupdategroup, new Object[]{message, date, id});
    }

    /**
     * Update Notification status
     * @param notification_id
     * @param new_status
     */
    public void UpdateNotStatus(String notification_id, int new_status){
        db = this.getWritableDatabase();
        // Setting any status other than 0 removes the notification from getUnreadNotifications'
        // count.
        String sqlupdategroup="UPDATE NOTIFICATIONS SET STATUS = "+new_status+" WHERE " +
                "NOTIFICATIONIDONSERVER=?";
        db.execSQL(sqlupdategroup, new Object[]{notification_id});

    }


    /**
     * Delete All Friends
     */
    public void deleteAllFriends(){
        // Empties PROFILES, which has the same effect as deleteProfileTable.
        db = this.getWritableDatabase();
        String sqlupdategroup="DELETE FROM PROFILES";
        db.execSQL(sqlupdategroup);
    }

    public void deleteSkills()
    {
        // Empties SKILL so that a fresh list can be inserted without UNIQUE conflicts.
        db = this.getWritableDatabase();
        String sqlupdateskill = "DELETE FROM SKILL";
        db.execSQL(sqlupdateskill);

    }

    /**
     * Return Unread Count Notifications
     * @return
     */
    public int getUnreadNotifications(){

        db=this.getReadableDatabase();
        // Unread means STATUS 0; the result is 0 when nothing matches.
        Cursor cursor_getrc=db.rawQuery("select COUNT(1) from NOTIFICATIONS WHERE STATUS=0",null);
        if(cursor_getrc.moveToFirst()){
            return cursor_getrc.getInt(0);
        }

        return 0;
    }

    public int getGroupsMemberCount(String grp_id){
        db=this.getReadableDatabase();
        // grp_id is the local GROUPID as text. SQLite applies numeric affinity when comparing it
        // with the INT column, so "5" matches GROUPID 5.
        Cursor cursor_getrc=db.rawQuery("select COUNT(1) from GROUPMAP WHERE GROUPID=?",new String[]{String.valueOf(grp_id)});
        if(cursor_getrc.moveToFirst()){
            return cursor_getrc.getInt(0);
        }

        return 0;
    }

    /**
     * This method is used to update Profile picture of a profile
     * @param profile_pic
     * @param profile_id
     */
    public void updateProfilePicture(String profile_pic, String profile_id){
        db = this.getWritableDatabase();

        // Updates every PROFILES row carrying this XMPPID, including duplicates.
        String sqlupdatepic="UPDATE PROFILES SET DISPLAYPIC=? where XMPPID=?";
        db.execSQL(sqlupdatepic, new Object[]{profile_pic, profile_id});
    }

    /**
     * Return TRUE, if senderId already exists as Recent Chat
     * @param senderId
     * @return
     */
    public boolean CheckRecentChatExists(String senderId){

        db=this.getReadableDatabase();
        // True as soon as one row with this ENTITYID exists; InsertUpdateRecentChat relies on it
        // to decide between insert and update.
        Cursor cursor_getrc=db.rawQuery("select RECENTCHATID from RECENTCHATS where ENTITYID= ?",new String[]{String.valueOf(senderId)});
        if(cursor_getrc.moveToFirst()){
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Inserts a Recent Chat, or updates it if it already exists in Database
     */
    public void InsertUpdateRecentChat(String conversationId,String senderId, String entityName, String entityDpUrl,
                                       String type, String lastMsg, String lastReceived){

        String entityId = "";

        // Type "1" keys the entry by the sender, any other type by the conversation. For example,
        // type "1" with sender "a" and conversation "g" stores the entry under "a", while type "2"
        // stores it under "g".
        if("1".equals(type))
            entityId = senderId;
        else
            entityId = conversationId;

        if(!CheckRecentChatExists(entityId)){
            RecentChat obj_rc = new RecentChat(entityId, entityName, entityDpUrl, type, lastMsg, lastReceived);
            insertRecentChat(obj_rc);
        }
        else{
            // An existing entry only gets its last message and time changed; the name and picture
            // URL passed in are ignored.
            UpdateRecentChat(lastMsg, lastReceived, entityId);
        }
    }

    /**
     * Sets the conversation id of the group whose local GROUPID is group_id
     * @param conversation_id
     * @param group_id
     */
    public void UpdateGroupConversation(String conversation_id, String group_id){

        db = this.getWritableDatabase();
        String sqlupdategroup="UPDATE GROUPS set CONVERSATIONID=? where GROUPID=?";
        // group_id is compared with the INTEGER GROUPID through numeric affinity, so a text id
        // such as "3" matches row 3.
        db.execSQL(sqlupdategroup, new Object[]{conversation_id, group_id});

    }

    public void markAsRead(int msg_id){

        db = this.getWritableDatabase();
        // Sets status 2 whatever the current value is; msg_id is the MSGID returned by insertchat.
        String sqlupdategroup = "UPDATE CHATS set STATUS=2 where MSGID="+msg_id;
        db.execSQL(sqlupdategroup);
    }

    public AllFriend getStudentRecord(String profile_id){
                        /** Get Friend record of student */
        AllFriend studRecord = new AllFriend();
        db=this.getReadableDatabase();

        Cursor cursor_getStudRecord = db.rawQuery("select * from PROFILES where XMPPID=?",new String[]{String.valueOf(profile_id)});

        if(cursor_getStudRecord.moveToFirst()){
            studRecord.setFirst_name(cursor_getStudRecord.getString(1));
            studRecord.setLast_name(cursor_getStudRecord.getString(2));
            studRecord.setBatch(cursor_getStudRecord.getInt(5));
            studRecord.setClg(cursor_getStudRecord.getString(7));
            studRecord.setProfile_pic(cursor_getStudRecord.getString(3));
            studRecord.setCourse(cursor_getStudRecord.getString(6));
            studRecord.setRoll_no(cursor_getStudRecord.getString(8));
        }

        return studRecord;
    }

    public void deleteCHATWith(String profile_id){

        db = this.getWritableDatabase();

        // Clears messages in both directions with this id. Group messages use the conversation id
        // as RECEIVERID, so passing a conversation id clears that group's chat as well.
        String sqldeletechat = "DELETE FROM CHATS WHERE SENDERID=? or RECEIVERID=?";
        db.execSQL(sqldeletechat, new Object[]{profile_id, profile_id});

        // Also drops the recent-chat entry so the conversation no longer appears in getRecentChat.
        String sqldeleterecent = "DELETE FROM RECENTCHATS WHERE ENTITYID=?";
        db.execSQL(sqldeleterecent, new Object[]{profile_id});

    }

    public void deleteFriend(String profile_id){
        db = this.getWritableDatabase();
        String sqlupdategroup="DELETE FROM PROFILES WHERE XMPPID = ?";
        Log.d("logger - ConnectDB", "DELETE FROM PROFILES WHERE XMPPID = '" + profile_id + "'");
        db.execSQL(sqlupdategroup, new Object[]{profile_id});
    }

    public void DeletedMemberExitFromGroup(String member_id){
        db = this.getWritableDatabase();
        // Removes the member from every group they belong to, not just one.
        String sqlupdategroup="delete from GROUPMAP where MEMBERPROFILEID = ?";
        Log.d("logger - ConnectDB", "delete from GROUPMAP where MEMBERPROFILEID  = '"+member_id+"'");
        db.execSQL(sqlupdategroup, new Object[]{member_id});

    }

    public boolean checkGroupExitOrNot(String member_id){

        db=this.getReadableDatabase();
        // True when the member appears in any group at all.
        Cursor cursor_getrc=db.rawQuery("select GROUPMAPID from GROUPMAP WHERE MEMBERPROFILEID =  ?",new String[]{String.valueOf(member_id)});
        if(cursor_getrc.moveToFirst()){
            return true;
        }
        else{
            return false;
        }
    }

    public void deleteSingleRow(String id){
        db= this.getWritableDatabase();
        // Deletes by skill text, not by SKILLID. SKILLTEXT is unique, so at most one row goes.
        db.delete("SKILL", "SKILLTEXT=?", new String[]{id});
    }

    public void deleteProfileTable(){
        db = this.getWritableDatabase();
        db.execSQL("delete from PROFILES");
    }

    /**
     * Targets one row by its local MSGID, for example the value returned by insertchat.
     */
    public void UpdateMsgStatus(int msg_id, int status){

        db = this.getWritableDatabase();

        String sqlupdategroup="UPDATE CHATS SET STATUS="+status+" WHERE MSGID="+msg_id;
        db.execSQL(sqlupdategroup);
    }

    /**
     * Targets by MSGUNIQUEID, which is how the chat readers and remote acknowledgements identify a
     * message; every row sharing that id is updated.
     */
    public void UpdateMsgStatus(String msg_id, int status){

        db = this.getWritableDatabase();

        String sqlupdategroup="UPDATE CHATS SET STATUS="+status+" WHERE MSGUNIQUEID=?";
        db.execSQL(sqlupdategroup, new Object[]{msg_id});
    }

    public void UpdateMsgUniqueID(int msg_id, String msguniqueid){

        db = this.getWritableDatabase();

        // Sets the unique id on a row after insertion, using the local MSGID that insertchat
        // returned.
        String sqlupdategroup="UPDATE CHATS SET MSGUNIQUEID=? WHERE MSGID="+msg_id;
        db.execSQL(sqlupdategroup, new Object[]{msguniqueid});
    }

    public ChatMessages getPendingSend(){
        ChatMessages obj_pcm = null;

        List<ChatMessages> chatList = new ArrayList<>();
        db=this.getReadableDatabase();
        // Only the first row with status 0 is turned into an object, so repeated calls return
        // pending messages one at a time as each one's status moves past 0. The result is null
        // when none are pending.
        Cursor cursor_getPending = db.rawQuery("select * from CHATS where STATUS=0",null);

        if(cursor_getPending.moveToFirst()) {

            // Column values are passed in the order RECEIVERID, SENDERID, MSGTYPE, LOCALLOGTIME,
            // CONTENT, MSGUNIQUEID, DISPLAYNAME, UNREADMSGID.
            obj_pcm = new ChatMessages(
                    cursor_getPending.getString(4),
                    cursor_getPending.getString(3),
                    cursor_getPending.getString(5),
                    cursor_getPending.getString(8),
                    cursor_getPending.getString(7),
                    cursor_getPending.getString(1),
                    cursor_getPending.getString(6),
                    cursor_getPending.getString(9)
            );
            // MSGID is set separately so that callers can update this exact row afterwards through
            // UpdateMsgStatus(int, int) or UpdateMsgUniqueID.
            obj_pcm.setMsg_id(cursor_getPending.getInt(0));
        }

        return obj_pcm;
    }

}
