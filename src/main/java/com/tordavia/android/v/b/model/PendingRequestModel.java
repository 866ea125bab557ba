/*
 * Immutable: the constructor stores nine Strings in field order, and each has a plain getter with
 * no setter or check. A value can only change by building a new object.
 */
package com.tordavia.android.v.b.model;

/**
 * A friend request received. id is the request's id, student_id the requester's profile id;
 * batch stays a String as the server sends it.
 */
public class PendingRequestModel {

    private String id;
    private String student_id;
    private String profile_photo;
    private String last_name;
    private String ist_name;
    private String batch;
    private String course;
    private String college;
    private String roll_no;

    /**
     * Takes last_name before ist_name. All nine parameters are Strings, so a swapped pair compiles
     * and shows up in the wrong place.
     */
    public PendingRequestModel(String id, String student_id, String profile_photo, String last_name, String ist_name, String batch, String course, String college, String roll_no) {
        this.id = id;
        this.student_id = student_id;
        this.profile_photo = profile_photo;
        this.last_name = last_name;
        this.ist_name = ist_name;
        this.batch = batch;
        this.course = course;
        this.college = college;
        this.roll_no = roll_no;
    }

    public String getId() {
        return id;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getIst_name() {
        return ist_name;
    }

    public String getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getCollege() {
        return college;
    }

    public String getRoll_no() {
        return roll_no;
    }
}
