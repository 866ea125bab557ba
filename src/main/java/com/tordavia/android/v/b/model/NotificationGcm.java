/*
 * Holds one notification in mutable fields, built either field by field from the empty constructor
 * or all at once by the full one. Each String field defaults to "", so an object made empty and
 * filled only in part never returns null. The full constructor, though, stores exactly what it is
 * given, null included. existing_reply, designation and pixel have no setters, so only the full
 * constructor can set them.
 */
package com.tordavia.android.v.b.model;

/**
 * A notification, from the server list, a push or the NOTIFICATIONS table. type is 1 for a normal
 * notification and 2 for one that asks for a reply; pixel "1" means already read. The String
 * fields start as "" because the list adapter compares them without a null check.
 */
public class NotificationGcm {

    private String id = "";
    /**
     * Defaults to 0 when left unset, which is neither of the two listed types.
     */
    private int type;
    private int status;
    private String title = "";
    private String content = "";
    private String datetime_receive = "";
    private String datetime_process = "";
    private String existing_reply = "";
    private String designation = "";
    private String pixel = "";

    public NotificationGcm() {
    }

    /**
     * The arguments follow the field order. Apart from type and status, all are Strings, so two
     * swapped String arguments still compile and land in the wrong fields.
     */
    public NotificationGcm(String id, int type, int status, String title, String content, String datetime_receive,
                           String datetime_process, String existing_reply, String designation, String pixel) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.title = title;
        this.content = content;
        this.datetime_receive = datetime_receive;
        this.datetime_process = datetime_process;
        this.existing_reply = existing_reply;
        this.designation = designation;
        this.pixel = pixel;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDatetime_receive() {
        return datetime_receive;
    }

    public void setDatetime_receive(String datetime_receive) {
        this.datetime_receive = datetime_receive;
    }

    public String getDatetime_process() {
        return datetime_process;
    }

    public void setDatetime_process(String datetime_process) {
        this.datetime_process = datetime_process;
    }

    public String getExisting_reply() {
        return existing_reply;
    }

    public String getDesignation() {
        return designation;
    }

    public String getPixel() {
        return pixel;
    }
}
