/*
 * A mutable holder for one recent chat entry, built either empty and filled through setters or
 * from its six stored values at once. Both constructors leave unread_count at 0, so the count must
 * be set separately with setUnread_count after the row is read.
 */
package com.tordavia.android.v.b.model;

/**
 * A row of the recent chats list (table RECENTCHATS). type is "1" for a one-to-one chat and "2"
 * for a group; date is "yyyy-MM-dd HH:mm:ss". unread_count is counted by the database, not stored.
 */
public class RecentChat {

    private String entity_id;
    private String entity_name;
    private String entity_dp_url;
    private String type;
    private String message;
    private String date;
    private int unread_count;

    public RecentChat() {
    }

    /**
     * type is kept as a String, so callers compare it with "2" as text rather than as a number.
     */
    public RecentChat(String entity_id, String entity_name, String entity_dp_url, String type, String message, String date) {
        this.entity_id = entity_id;
        this.entity_name = entity_name;
        this.entity_dp_url = entity_dp_url;
        this.type = type;
        this.message = message;
        this.date = date;
    }

    public String getEntity_id() {
        return entity_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public String getEntity_dp_url() {
        return entity_dp_url;
    }

    public void setEntity_dp_url(String entity_dp_url) {
        this.entity_dp_url = entity_dp_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    /**
     * The date is kept as text. It sorts the same as time only while every value keeps the
     * fixed-width, year-first format.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public int getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(int unread_count) {
        this.unread_count = unread_count;
    }
}
