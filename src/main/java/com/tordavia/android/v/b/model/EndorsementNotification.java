package com.tordavia.android.v.b.model;

/**
 * An entry of the endorsement notification list. type "friend accept" marks an accepted friend
 * request; anything else is an endorsement for skill_name. Only the fields the list shows have
 * getters.
 */
public class EndorsementNotification {

    private String endorsement_id;
    private String skill_id;
    private String skill_name;
    private String firstname;
    private String lastname;
    private String rollnumber;
    private String batch;
    private String course;
    private String gender;
    private String profilepicture;
    private String college;
    private String type;

    public EndorsementNotification(String endorsement_id, String skill_id, String skill_name, String firstname, String lastname, String rollnumber, String batch, String course, String gender, String profilepicture, String college, String type) {
        this.endorsement_id = endorsement_id;
        this.skill_id = skill_id;
        this.skill_name = skill_name;
        this.firstname = firstname;
        this.lastname = lastname;
        this.rollnumber = rollnumber;
        this.batch = batch;
        this.course = course;
        this.gender = gender;
        this.profilepicture = profilepicture;
        this.college = college;
        this.type = type;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public String getType() {
        return type;
    }
}
