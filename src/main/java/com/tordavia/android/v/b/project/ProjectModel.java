/*
 * An immutable record of one project. The four values passed to the constructor are stored
 * unchanged and returned by getters, with no setters, parsing or checks; project_id stays a String
 * even when it holds a number.
 */
package com.tordavia.android.v.b.project;

/**
 * A project of a student, as the project list returns it.
 */
public class ProjectModel {

    private String project_id;
    private String name;
    private String description;
    private String language;

    public ProjectModel(String project_id, String name, String description, String language) {
        this.project_id = project_id;
        this.name = name;
        this.description = description;
        this.language = language;
    }

    public String getProject_id() {
        return project_id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLanguage() {
        return language;
    }
}
