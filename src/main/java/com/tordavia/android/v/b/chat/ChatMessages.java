/*
 * Data holder for one chat message, with its receiver and sender ids, type, timestamp string,
 * text, display name, delivery status and show_time flag. Fields are public and are also reached
 * through getters and setters, and ChatAdapter reads them to draw each row.
 */
package com.tordavia.android.v.b.chat;

public class ChatMessages {

    public String getUnread_msg_id() {
        return unread_msg_id;
    }

    public void setUnread_msg_id(String unread_msg_id) {
        this.unread_msg_id = unread_msg_id;
    }

    /**
     * ChatAdapter maps 1, 2 and 3 to tick icons and draws any other value as still sending.
     */
    public int getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(int msg_status) {
        this.msg_status = msg_status;
    }

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    /**
     * Holds 0 or 1; showTime in ChatAdapter leaves 1 on the tapped message only.
     */
    public int getShow_time() {
        return show_time;
    }

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getReciever_id() {
        return reciever_id;
    }

    public void setReciever_id(String reciever_id) {
        this.reciever_id = reciever_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    /**
     * ChatAdapter compares this with "1" and "2" to decide whether the display name is shown.
     */
    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    /**
     * Expected in "yyyy-MM-dd HH:mm:ss" form, which get12HourTime in ChatAdapter parses.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ChatMessages() {
    }

    /**
     * msg_id and msg_status are not set here and keep their default of 0, so a new message draws
     * with the sending icon until its status is set.
     */
    public ChatMessages(String reciever_id, String sender_id, String msg_type,
                        String date, String message, String message_unique_id
                        , String display_name, String unread_msg_id) {
        this.reciever_id = reciever_id;
        this.sender_id = sender_id;
        this.msg_type = msg_type;
        this.date = date;
        this.message = message;
        this.message_unique_id = message_unique_id;
        this.display_name = display_name;
        this.unread_msg_id = unread_msg_id;
        this.show_time = 0;
    }

    public String getMessage_unique_id() {
        return message_unique_id;
    }

    public void setMessage_unique_id(String message_unique_id) {
        this.message_unique_id = message_unique_id;
    }

    public String reciever_id;
    public String sender_id;
    public String msg_type;
    public String date;
    public String message;
    public String display_name;
    public String message_unique_id;
    public String unread_msg_id;
    public int msg_id;
    public int msg_status;

    public int show_time;
}
