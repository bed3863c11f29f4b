/*
 * Holds a pathologist's name parts, title and license in the Parse class "Pathologists".
 * getPathologistDetails turns them into a display string for a report, with the license on a
 * second line. Keys are private, and getQuery always targets the server.
 */
package com.brinonia.myblood.models;

import com.brinonia.myblood.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Pathologists")
public class Pathologists extends ParseObjectEx{

    private static final String className = "Pathologists";

    private static final String firstName = "firstname";
    private static final String lastName = "lastname";
    private static final String middleName = "middlename";
    private static final String  license = "license";
    private static final String  title = "title";

    public void setFirstName(String fName){
        put(Pathologists.firstName,fName);
    }
    public String getFirstName(){
        return getString(Pathologists.firstName);
    }

    public void setLastName(String lName){
        put(Pathologists.lastName,lName);
    }
    public String getLastName(){
        return getString(Pathologists.lastName);
    }

    public void setMiddleName(String mName){
        put(Pathologists.middleName,mName);
    }
    public String getMiddleName(){
        return getString(Pathologists.middleName);
    }

    public void setLicense(String license){
        put(Pathologists.license,license);
    }
    public String getLicense(){
        return getString(Pathologists.license);
    }

    public void setTitle(String title){
        put(Pathologists.title, title);
    }
    public String getTitle(){
        return getString(Pathologists.title);
    }

    /**
     * Each name part present adds itself plus a space, then the title is appended after ", " and
     * the license on a new line in brackets. For example, "Ana", no middle name, "Cruz", "MD" and
     * "L12" give "Ana Cruz , MD\n(L12)". The trailing space from the last name part stays before
     * the comma. With no parts at all, the result is "".
     */
    public String getPathologistDetails(){

        String details = "";
        String fName = this.getFirstName();
        String mName = this.getMiddleName();
        String lName = this.getLastName();
        String t = this.getTitle();
        String lic = this.getLicense();

        if(!Utils.isNullOrEmpty(fName))
            details += fName+ " ";

        if(!Utils.isNullOrEmpty(mName))
            details += mName+ " ";

        if(!Utils.isNullOrEmpty(lName))
            details += lName+" " ;

        if(!Utils.isNullOrEmpty(t))
            details+= ", " +t ;

        if(!Utils.isNullOrEmpty(lic))
            details += "\n("+ lic+")";

        return details;

    }

    public static ParseQuery<Pathologists> getQuery() {

        return new ParseQuery<>(className);
    }

    public static Pathologists createWithoutData(String objectId) {
        return (Pathologists) createWithoutData(className, objectId);
    }

}
