/*
 * Extends ParseUser with typed access to profile, health and device columns of the Parse _User
 * class. The name and gender setters upper-case their input before storing, and birth dates are
 * parsed from "MMMM dd, yyyy" text into a Date. The overridden getString turns null or empty
 * column values into "". Every string getter here, and the profile image and age logic built on
 * them, can therefore treat missing data as empty text. getProfileImageUrl prefers an uploaded
 * photo and falls back to Facebook data, and static helpers build user queries and pointers.
 */
package com.brinonia.myblood.models;

import android.text.TextUtils;

import com.brinonia.myblood.utils.DateUtils;
import com.brinonia.myblood.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.Calendar;
import java.util.Date;

@ParseClassName("_User")
public class User extends ParseUser {

    private static final String firstName = "firstname";
    private static final String lastName = "lastname";
    private static final String birthDate = "birthDate";
    private static final String birthdate = "birthdate";
    private static final String gender = "gender";
    private static final String facebookId = "facebookId";
    private static final String profilePhoto = "profilePhoto";
    private static final String hideDisclaimer = "hideDisclaimer";
    private static final String heightFeet = "heightFeet";
    private static final String heightInches = "heightInches";
    private static final String weightPounds = "weightPounds";
    private static final String resultBMI = "resultBMI";
    private static final String bpSystolic = "bpSystolic";
    private static final String bpDiastolic = "bpDiastolic";
    private static final String smoker = "isSmoker";
    private static final String photo = "photo";

    private static final String mobile = "mobileNumber";

    private static final String location = "location";
    private static final String device = "device";
    private static final String className = "_User";

    public User() {

    }

    public void setFirstName(String firstName) {
        // Upper-cases before storing; a null argument throws NullPointerException.
        put(User.firstName, firstName.toUpperCase());
    }

    public String getFirstName() {
        return getString(firstName);
    }

    public void setLastName(String lastName) {
        put(User.lastName, lastName.toUpperCase());
    }

    public String getLastName() {
        return getString(lastName);
    }

    public void setBirthDate(String birthdate) {
        // Expects text such as "March 05, 1990". DateUtils.stringToDate parses it with that
        // pattern and DateUtils.resetTime is applied before the value is stored. getBirthDateStr
        // formats with the same pattern.
        put(User.birthDate, DateUtils.resetTime(DateUtils.stringToDate("MMMM dd, yyyy", birthdate)));
    }

    public Date getBirthDate() {
        return getDate(birthDate);
    }

    public void setGender(String gnder) {
        put(User.gender, gnder.toUpperCase());
    }

    public String getMobileNumber() {
        return getString(mobile);
    }

    public void setMobileNumber(String mobile) {
        put(User.mobile, mobile);
    }

    public String getGender() {
        // Upper-cases on read as well, so the result is upper case even for values not stored
        // through setGender. Because of the getString override an unset gender gives "", so this
        // call does not throw.
        return getString(gender).toUpperCase();
    }

    public String getFullName() {
        // Example: first "Ana", last "Cruz" gives "ANA CRUZ". With both unset, the override makes
        // each part "" and the result is a single space.
        return String.format("%s %s", getFirstName(), getLastName()).toUpperCase();
    }

    /*Facebook Data*/
    public void setFacebookId(String facebookId) {
        put(User.facebookId, facebookId);
    }

    public String getFacebookId() {
        return getString(facebookId);
    }

    public void setProfileImageFB(String profileImageUrl) {
        // Stores a URL string in the photo column, unlike setProfilePhoto, which stores an
        // uploaded ParseFile.
        put(photo, profileImageUrl);
    }

    public String getProfileImageFB() {
        return getString(photo);
    }

    public void setProfilePhoto(ParseFile profilePhoto) {
        put(User.profilePhoto, profilePhoto);
    }

    public ParseFile getProfilePhoto() {
        return getParseFile(profilePhoto);
    }

    /**
     * Priority: the uploaded ParseFile URL, then the stored Facebook photo URL, then a Graph API
     * URL built from facebookId. With none of these it returns "".
     */
    public String getProfileImageUrl() {
        String url;
        ParseFile file = getProfilePhoto();
        if (file != null) {
            url = file.getUrl();
        } else {
            url = getFacebookProfile();
        }
        return url;
    }

    public String getBirthDateStr() {
        return DateUtils.dateToString("MMMM dd, yyyy", getBirthDate());
    }

    /**
     * A non-empty tempBday in "MMMM dd, yyyy" form is used instead of the stored birth date. If it
     * is null or empty, the stored date is formatted into that form; if neither exists the age
     * stays 0.
     */
    public int getAge(String tempBday) {
        int age = 0;
        if (Utils.isNullOrEmpty(tempBday)) {
            Date bDay = getBirthDate();
            if (bDay != null) {
                tempBday = DateUtils.dateToString("MMMM dd, yyyy", bDay);
            }
        }

        if (!Utils.isNullOrEmpty(tempBday)) {
            Date bDate = DateUtils.stringToDate("MMMM dd, yyyy", tempBday);
            Calendar calendarDOB = Calendar.getInstance();
            calendarDOB.setTime(bDate);

            Calendar calendarToday = Calendar.getInstance();
            // Today goes through a format-and-parse round trip with a date-only pattern, so both
            // calendars hold midnight values and the time of day cannot affect the comparison.
            Date dateToday = DateUtils.stringToDate("MMMM dd, yyyy", DateUtils.getCurrentDate("MMMM dd, yyyy"));
            calendarToday.setTime(dateToday);
            // Example: born June 10, 1990, today March 1, 2024 gives 2024 - 1990 = 34. March
            // (month 2) is before June (month 5), so the check below lowers it to 33; on June 10,
            // 2024 it stays 34.
            age = calendarToday.get(Calendar.YEAR) - calendarDOB.get(Calendar.YEAR);

            // birthday not yet reached this year
            int monthToday = calendarToday.get(Calendar.MONTH);
            int monthDOB = calendarDOB.get(Calendar.MONTH);
            if (monthToday < monthDOB || (monthToday == monthDOB
                    && calendarToday.get(Calendar.DAY_OF_MONTH) < calendarDOB.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
        }

        return age;
    }

    public void setHideDisclaimer(boolean hideDisclaimer) {
        put(User.hideDisclaimer, hideDisclaimer);
    }

    public boolean getHideDisclaimer() {
        return getBoolean(hideDisclaimer);
    }

    public void setHeightFeet(int feet) {
        put(heightFeet, feet);
    }

    public int getHeightFeet() {
        return getInt(heightFeet);
    }

    public void setHeightInches(int inches) {
        put(heightInches, inches);
    }

    public int getHeightInches() {
        return getInt(heightInches);
    }

    public void setWeightPounds(double pounds) {
        put(weightPounds, pounds);
    }

    public double getWeightPounds() {
        return getDouble(weightPounds);
    }

    public void setResultBMI(double bmi) {
        put(resultBMI, bmi);
    }

    public double getResultBMI() {
        return getDouble(resultBMI);
    }

    public void setBpSystolic(int bpSys) {
        put(bpSystolic, bpSys);
    }

    public int getBpSystolic() {
        return getInt(bpSystolic);
    }

    public void setBpDiastolic(int diastolic) {
        put(bpDiastolic, diastolic);
    }

    public int getBpDiastolic() {
        return getInt(bpDiastolic);
    }

    public void setIsSmoker(boolean isSmoker) {
        put(smoker, isSmoker);
    }

    public boolean getIsSmoker() {
        return getBoolean(smoker);
    }

    public void setLocation(ParseGeoPoint location) {
        put(User.location, location);
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint(location);
    }

    public void setDevice(String device) {
        put(User.device, device);
    }

    public String getDevice() {
        return getString(device);
    }

    @Override
    public String getString(String field) {
        // TextUtils.isEmpty is true for null and for zero length, so every getString call on a
        // User, including the getters above, receives "" instead of null.
        String data = super.getString(field);
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        return data;
    }

    /***
     * Private Methods
     ***/
    private String getParseFileUrl(String column) {
        // Returns "" rather than null when the column holds no ParseFile.
        String url = "";
        ParseFile parseFile = getParseFile(column);
        if (parseFile != null) {
            url = parseFile.getUrl();
        }
        return url;
    }

    private String getFacebookProfile() {
        // Both values go through the getString override, so each is "" rather than null when
        // unset.
        String url = getProfileImageFB(),
                facebookID = getFacebookId();

        if (Utils.isNullOrEmpty(url) && !Utils.isNullOrEmpty(facebookID)) {
            // Builds a Facebook Graph API URL for the large profile picture from the id, used only
            // when no photo URL is stored.
            url = String.format("https://graph.facebook.com/%s/picture?type=large".trim(), facebookID);
        }

        return url;
    }


    /*Static Methods*/
    public static User createWithoutData(String userId) {
        // Pointer into _User by id with no fields fetched.
        return (User) ParseUser.createWithoutData(className, userId);
    }

    public static ParseQuery<User> getUserQuery(String userId) {
        ParseQuery<User> query = new ParseQuery<>(className);
        // A null or empty id leaves the query unfiltered, so it matches all users rather than
        // none.
        if (!Utils.isNullOrEmpty(userId)) {
            query.whereEqualTo("objectId", userId);
        }
        return query;
    }

    public static ParseQuery<User> getUserQuery() {
        // Unfiltered query over the _User class.
        return new ParseQuery<>(className);
    }
}
