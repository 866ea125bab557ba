package com.tordavia.android.v.b.model;

/**
 * A student in the search, friend and block lists. Note the constructor takes the last name
 * before the first name, as the JSON parsers pass them. relation is REQUEST_RECEIVED, NO_RELATION,
 * ALREADY_FRIENDS (or a transient state the list adapter sets).
 */
public class Student {

    private String id;
    private String profile_pic;
    private int batch;
    private String course;
    private String last_name;
    private String first_name;
    private String clg;
    private String relation;
    private String request_id;
    private String roll_number;

    public Student(String id, String profile_pic, int batch, String course, String last_name, String first_name, String clg, String relation, String request_id, String roll_number) {
        this.id = id;
        this.profile_pic = profile_pic;
        this.batch = batch;
        this.course = course;
        this.last_name = last_name;
        this.first_name = first_name;
        this.clg = clg;
        this.relation = relation;
        this.request_id = request_id;
        this.roll_number = roll_number;
    }

    public String getId() {
        return id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public int getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getClg() {
        return clg;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getRoll_number() {
        return roll_number;
    }
}
