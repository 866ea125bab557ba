/*
 * Holds one member's entry in a group: group ID, member profile ID, name, picture, local log time,
 * plus relationship, college, batch, course and relation_id. It is a plain mutable holder with
 * getters and setters and no logic of its own.
 */
package com.tordavia.android.v.b.groups;

public class GroupMap {

    private int GroupID;
    private String MemberProfileID;
    private String MemberName;
    private String DisplayPic;
    private String LocalLogTime;

    public String getRelation_id() {
        return relation_id;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    /**
     * These five fields are filled only by the ten-argument constructor or their setters. The
     * five-argument constructor leaves them null.
     */
    private String relationship;
    private String college;
    private String batch;
    private String course;
    private String relation_id;

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    /**
     * Sets only the five core fields, leaving relationship, college, batch, course and relation_id
     * null.
     */
    public GroupMap(int groupID, String memberProfileID, String memberName, String displayPic, String localLogTime) {
        GroupID = groupID;
        MemberProfileID = memberProfileID;
        MemberName = memberName;
        DisplayPic = displayPic;
        LocalLogTime = localLogTime;
    }
    /**
     * Takes the five core values followed by the five extra ones in the order relationship,
     * college, batch, course, relation_id. Swapping arguments silently misplaces data because all
     * five extras are Strings.
     */
    public GroupMap(int groupID, String memberProfileID, String memberName, String displayPic, String localLogTime,
                    String Relationship, String College, String Batch, String Course, String Relation_id) {
        GroupID = groupID;
        MemberProfileID = memberProfileID;
        MemberName = memberName;
        DisplayPic = displayPic;
        LocalLogTime = localLogTime;
        this.relationship = Relationship;
        this.college = College;
        this.batch = Batch;
        this.course = Course;
        this.relation_id = Relation_id;
    }

    public int getGroupID() {
        return GroupID;
    }

    public void setGroupID(int groupID) {
        GroupID = groupID;
    }

    public String getMemberProfileID() {
        return MemberProfileID;
    }

    public void setMemberProfileID(String memberProfileID) {
        MemberProfileID = memberProfileID;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public String getDisplayPic() {
        return DisplayPic;
    }

    public void setDisplayPic(String displayPic) {
        DisplayPic = displayPic;
    }

    public String getLocalLogTime() {
        return LocalLogTime;
    }

    public void setLocalLogTime(String localLogTime) {
        LocalLogTime = localLogTime;
    }
}
