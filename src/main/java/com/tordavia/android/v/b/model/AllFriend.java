/*
 * Holds one friend's profile data: ID, names, picture, batch, course, college and roll number. The
 * fields are public and also exposed through getters and setters, so either path reads or changes
 * the same values.
 */
package com.tordavia.android.v.b.model;

public class AllFriend {

    public String friend_id;
    public String first_name;
    public String last_name;
    public String profile_pic;
    /**
     * Batch is the only int field. The no-argument constructor leaves it 0 and every String field
     * null.
     */
    public int batch;
    public String course;
    public String clg;
    public String roll_no;

    /**
     * Creates an empty instance whose fields are filled afterwards through the setters or the
     * public fields.
     */
    public AllFriend(){

    }
    public AllFriend(String friend_id, String first_name, String last_name, String profile_pic, int batch, String course, String clg, String roll_no) {
        this.friend_id = friend_id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.profile_pic = profile_pic;
        this.batch = batch;
        this.course = course;
        this.clg = clg;
        this.roll_no = roll_no;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCourse() {
        return course;
    }

    public int getBatch() {
        return batch;
    }

    public String getClg() {
        return clg;
    }

    public String getFriend_id() {
        return friend_id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setFriend_id(String friend_id) {
        this.friend_id = friend_id;
    }

    public void setClg(String clg) {
        this.clg = clg;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }
}
