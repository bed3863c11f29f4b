/*
 * Maps the Parse class "VersionChecker" to read-only access of an integer version code and an
 * Android download-required flag. Static helpers provide an unfiltered query and an unfetched
 * pointer by id.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("VersionChecker")
public class VersionChecker extends ParseObjectEx {

    public static final String className = "VersionChecker";
    public static final String versionCode = "versionCode";
    public static final String isRequired = "androidIsDownloadRequired";

    public VersionChecker() {

    }

    public int getVersionCode() {
        // getInt and getBoolean give 0 and false when the column is unset.
        return getInt(versionCode);
    }

    public boolean getIsDownloadRequired() {
        return getBoolean(isRequired);
    }

    /*Static Methods*/
    public static ParseQuery<VersionChecker> getQuery() {
        return new ParseQuery<>(className);
    }

    public static VersionChecker createWithoutData(String versionCheckerId) {
        return (VersionChecker) ParseObject.createWithoutData(className, versionCheckerId);
    }
}
