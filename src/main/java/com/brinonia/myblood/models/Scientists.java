/*
 * Maps the Parse class "Scientists" to getters and setters for a person's name parts, title and
 * license, each keyed by a private column constant. getScientistDetails joins the non-empty values
 * into one display string. The static helpers build an unfiltered query or an unfetched pointer by
 * id.
 */
package com.brinonia.myblood.models;

import com.brinonia.myblood.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("Scientists")
public class Scientists extends ParseObjectEx {

    private static final String className = "Scientists";
    private static final String firstName = "firstname";
    private static final String lastName = "lastname";
    private static final String middleName = "middlename";
    private static final String license = "license";
    private static final String title = "title";

    public Scientists() {

    }
    
    public void setFirstName(String firstname) {
        put(firstName, firstname);
    }

    public String getFirstName() {
        return getString(firstName);
    }

    public void setLastName(String lastname) {
        put(lastName, lastname);
    }

    public String getLastName() {
        return getString(lastName);
    }

    public void setMiddleName(String middlename) {
        put(middleName, middlename);
    }

    public String getMiddleName() {
        return getString(middleName);
    }

    public void setLicense(String license) {
        put(Scientists.license, license);
    }

    public String getLicense() {
        return getString(license);
    }

    public void setTitle(String title) {
        put(Scientists.title, title);
    }

    public String getTitle() {
        return getString(title);
    }

    /**
     * Builds the text piece by piece, skipping any part that Utils.isNullOrEmpty reports. Each
     * name part keeps a trailing space, the title is appended after ", ", and the license goes on
     * its own line in parentheses. Example: first "Ana", middle empty, last "Cruz", title "RMT",
     * license "0123" gives "Ana Cruz , RMT\n(0123)". With every field empty the result is "".
     */
    public String getScientistDetails() {
        String details = "";
        String fName = getFirstName();
        String mName = getMiddleName();
        String lName = getLastName();
        String t = getTitle();
        String lic = getLicense();

        if (!Utils.isNullOrEmpty(fName)) {
            details += fName + " ";
        }
        if (!Utils.isNullOrEmpty(mName)) {
            details += mName + " ";
        }
        if (!Utils.isNullOrEmpty(lName)) {
            details += lName + " ";
        }
        if (!Utils.isNullOrEmpty(t)) {
            details += ", " + t;
        }
        if (!Utils.isNullOrEmpty(lic)) {
            details += "\n" + "(" + lic + ")";
        }
        return details;
    }

    /**
     * No constraints or includes, so the query matches every Scientists row.
     */
    public static ParseQuery<Scientists> getQuery() {
        return new ParseQuery<>(className);
    }

    public static Scientists createWithoutData(String objectId) {
        return (Scientists) ParseObject.createWithoutData(className, objectId);
    }
}
