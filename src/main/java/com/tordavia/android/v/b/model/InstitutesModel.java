/*
 * An immutable record of an institute's name, phone number and location. The constructor sets all
 * three once and getters return them, with no checks or formatting, so a null passed in comes back
 * as null.
 */
package com.tordavia.android.v.b.model;

/**
 * An institute that teaches a skill.
 */
public class InstitutesModel {

    private String instituteName;
    private String phoneNumber;
    private String location;

    public InstitutesModel(String instituteName, String phoneNumber, String location) {
        this.instituteName = instituteName;
        this.phoneNumber = phoneNumber;
        this.location = location;
    }

    public String getInstituteName() {
        return instituteName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getLocation() {
        return location;
    }
}
