package com.tordavia.android.v.b.model;

/**
 * A college with its location, for the discover list.
 */
public class DiscoverCollege {

    private String name;
    private String location;

    public DiscoverCollege(String name, String location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }
}
