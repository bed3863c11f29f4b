/*
 * Models a lab report in the Parse class "LabResults": the patient's name parts, when and where
 * the sample was taken, and pointers to the scientist, pathologist and laboratory. The shared
 * "lab_id" and "ref_id" strings link it to MemberData and LabStudies rows. getUserFullName
 * assembles a display name from the stored parts. getQuery reads from the server or the local
 * datastore.
 */
package com.brinonia.myblood.models;

import com.brinonia.myblood.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

import java.util.Date;

@ParseClassName("LabResults")
public class LabResults extends ParseObjectEx {

    private static final String className = "LabResults";

    /**
     * Name keys are private, so outside code reads names only through the getters or
     * getUserFullName.
     */
    private static final String firstName = "firstname";
    private static final String middleName = "middlename";
    private static final String lastName = "lastname";
    /**
     * Public keys such as this one let other code filter or sort queries directly on the column.
     */
    public static final String dateCollected = "sample_collection_date";
    public static final String placeCollected = "sample_collection_place";

    public static final String scientist = "scientist";
    public static final String pathologist = "pathologist";
    public static final String laboratory = "laboratory";

    public static final String referenceId = "ref_id";

    public static final String labId = "lab_id";

    public void setLabId(String labId ) {
        put(LabResults.labId, labId);
    }

    public String getLabId() {
        return getString(LabResults.labId);
    }

    public void setFirstName(String firstName) {
        put(LabResults.firstName, firstName);
    }

    public String getFirstName() {
        return getString(LabResults.firstName);
    }

    public void setLastName(String lastName) {
        put(LabResults.lastName, lastName);
    }

    public String getLastName() {
        return getString(LabResults.lastName);
    }

    public void setMiddleName(String middleName) {
        put(LabResults.middleName, middleName);
    }

    public String getMiddleName() {
        return getString(LabResults.middleName);
    }


    public void setDateCollected(Date dateCollected){
        put(LabResults.dateCollected,dateCollected);
    }

    /**
     * Parse returns null here when the key is absent or does not hold a date.
     */
    public Date getDateCollected()  {
        return getDate(LabResults.dateCollected);
    }


    public void setPlaceCollected(String place) {
        put(LabResults.placeCollected, place);
    }

    public String getPlaceCollected() {
        return getString(LabResults.placeCollected);
    }


    public void setScientist(Scientists scientist){
        put(LabResults.scientist,scientist);
    }

    public Scientists getScientist(){
        return (Scientists)getParseObject(LabResults.scientist);
    }

    public void setPathologist(Pathologists pathologist){
        put(LabResults.pathologist,pathologist);
    }

    public Pathologists getPathologist(){
        return (Pathologists)getParseObject(LabResults.pathologist);
    }

    /**
     * Joins the first, middle and last names in that order, dropping each part that is null, empty
     * or "UNKNOWN" in any case. For example, "Ana", "unknown" and "Cruz" give "Ana Cruz". Because
     * only the middle and last parts get a leading space, a missing first name leaves one: null,
     * "B", "Cruz" gives " B Cruz". With all three parts missing, the result is "".
     */
    public String getUserFullName() {

        String name = "";
        String fName = this.getFirstName();
        String mName = this.getMiddleName();
        String lName = this.getLastName();

        // Skip missing name parts and the "UNKNOWN" placeholder
        if (!Utils.isNullOrEmpty(fName) && !fName.equalsIgnoreCase("UNKNOWN"))
            name += fName;

        if (!Utils.isNullOrEmpty(mName) && !mName.equalsIgnoreCase("UNKNOWN"))
            name += " "+mName;

        if (!Utils.isNullOrEmpty(lName) && !lName.equalsIgnoreCase("UNKNOWN"))
            name +=" "+ lName;

        return  name;
    }

    /**
     * Only a getter exists; the laboratory pointer is set elsewhere, and its fields may be
     * unfetched unless the query included them.
     */
    public Laboratories getLaboratory(){
        return (Laboratories)getParseObject(LabResults.laboratory);
    }

    public void setReferenceId(String refId) {
        put(LabResults.referenceId, refId);
    }

    public String getReferenceId() {
        return getString(LabResults.referenceId);
    }

    public static ParseQuery<LabResults> getQuery(boolean fromLocal)
    {
        ParseQuery<LabResults> query = new ParseQuery<>(className);
        if(fromLocal)
            query.fromLocalDatastore();
        return query;
    }

    public static LabResults createWithoutData(String objectId) {

        return (LabResults) createWithoutData(className, objectId);
    }

}
