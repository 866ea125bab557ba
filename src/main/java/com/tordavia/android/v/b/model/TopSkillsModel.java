package com.tordavia.android.v.b.model;

/**
 * A skill and how many students hold it.
 */
public class TopSkillsModel {

    private String skillName;
    private int count;

    public TopSkillsModel(String skillName, int count) {
        this.skillName = skillName;
        this.count = count;
    }

    public String getSkillName() {
        return skillName;
    }

    public int getCount() {
        return count;
    }
}
