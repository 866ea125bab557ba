/*
 * Holds one skill entry with its id, skill text, endorsment, can_endo and skill_id, all kept as
 * Strings. The fields are public and also have getters and setters.
 */
package com.tordavia.android.v.b.model;

public class SkillEndorsements {

    public String id;
    public String skill;
    public String endorsment;
    public String can_endo;
    public String skill_id;

    public String getSkill_id() {
        return skill_id;
    }

    public void setSkill_id(String skill_id) {
        this.skill_id = skill_id;
    }

    /**
     * Arguments are assigned in the order id, skill, endorsment, can_endo, skill_id. All are
     * Strings, so the compiler will not catch a swapped argument.
     */
    public SkillEndorsements(String id, String skill, String endorsment, String can_endo, String skill_id) {
        this.id = id;
        this.skill = skill;
        this.endorsment = endorsment;
        this.can_endo = can_endo;
        this.skill_id = skill_id;
    }

    public String getCan_endo() {
        return can_endo;
    }

    public void setCan_endo(String can_endo) {
        this.can_endo = can_endo;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getEndorsment() {
        return endorsment;
    }

    public void setEndorsment(String endorsment) {
        this.endorsment = endorsment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
