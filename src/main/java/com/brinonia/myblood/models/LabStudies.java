/*
 * Stores one measured study in the Parse class "LabStudies": a SI-unit result, a conventional-unit
 * result, a study number, and pointers to its LabTestTypes and RefRange. The "lab_id" key is the
 * same string LabResults and MemberData use, which lets rows of one lab visit be matched. getQuery
 * reads from the server or the local datastore.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("LabStudies")
public class LabStudies extends ParseObjectEx {

    private static final String className = "LabStudies";
    public static final String type = "type";
    /**
     * The constant is spelled labID here but holds the same "lab_id" column name as in the other
     * models.
     */
    public static final String  labID = "lab_id";

    public static final String refRange = "ref_range";
    public static final String siResult = "si_result";
    public static final String convResult = "conv_result";
    public static final String study = "study";


    public void setLabId(String labId) {
        put(LabStudies.labID, labId);
    }

    public String getLabId() {
        return getString(LabStudies.labID);
    }

    public void setSIResult(double siResult){
        put(LabStudies.siResult,siResult);
    }


    /**
     * Parse's getDouble yields 0 when the key is missing, so an unset result cannot be told apart
     * from a real zero.
     */
    public double getSIResult(){
        return getDouble(LabStudies.siResult);
    }


    public void setConvResult(double convResult){
        put(LabStudies.convResult,convResult);
    }


    public double getConvResult(){
        return getDouble(LabStudies.convResult);
    }

    public void setStudy(int study){
        put(LabStudies.study,study);
    }


    /**
     * getInt likewise returns 0 for a missing study number.
     */
    public int getStudy(){
        return getInt(LabStudies.study);
    }


    public void setType(LabTestTypes type){
        put(LabStudies.type,type);
    }

    public LabTestTypes getType(){
        return (LabTestTypes)getParseObject(LabStudies.type);
    }


    public void setRefRange(RefRange range){
        put(LabStudies.refRange,range);
    }

    /**
     * The returned RefRange is a pointer whose fields may still need fetching or including in the
     * query.
     */
    public RefRange getRefRange(){
        return (RefRange)getParseObject(LabStudies.refRange);
    }

    public static ParseQuery<LabStudies> getQuery(boolean fromLocal)
    {
        ParseQuery<LabStudies> query = new ParseQuery<>(className);
        if(fromLocal)
            query.fromLocalDatastore();
        return query;
    }

    public static LabStudies createWithoutData(String objectId) {

        return (LabStudies) createWithoutData(className, objectId);
    }

}
