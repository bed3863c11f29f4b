/*
 * Exposes one member's health record from the Parse class "MemberData" as read-only getters:
 * height in feet and inches, weight in pounds, blood pressure, a stored BMI, a CVD value and a
 * smoker flag. It also holds pointers to the User and LabResults it belongs to, plus the shared
 * "lab_id" and "ref_id" strings. Nothing here computes these values or writes them; they are only
 * read back. getQuery reads from the server or the local datastore.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("MemberData")
public class MemberData extends ParseObjectEx {

    /**
     * Unlike the sibling models, the class name is public, so other code can name this Parse class
     * directly.
     */
    public static final String className = "MemberData";

    private static final String heightFt = "heightFeet";
    private static final String heightIn = "heightInches";
    private static final String weightPounds = "weightPounds";
    private static final String bpSystolic = "bpSystolic";
    private static final String bpDiastolic = "bpDiastolic";
    private static final String resultBMI = "resultBMI";
    public static final String cvd = "CVD";
    public static final String smoker = "isSmoker";
    public static final String labResults = "LabResults";
    public static final String user = "user_id";
    public static final String labId = "lab_id";
    public static final String referenceId = "ref_id";

    public String getLabId(){
        return getString(MemberData.labId);
    }

    public User getUser(){
        return (User)getParseObject(MemberData.user);
    }

    public LabResults getLabResults(){
        return (LabResults)getParseObject(MemberData.labResults);
    }

    /**
     * BMI is read as stored, not derived here from the height and weight fields; an absent value
     * reads as 0.
     */
    public double getResultBMI(){
        return getDouble(MemberData.resultBMI);
    }

    /**
     * Height is split across two integer columns, so 5 ft 7 in is stored as 5 and 7, and each
     * reads as 0 when missing.
     */
    public int getHeightFt(){
        return getInt(MemberData.heightFt);
    }

    public int getHeightIn(){
        return getInt(MemberData.heightIn);
    }

    public double getWeightPounds(){return getDouble(MemberData.weightPounds);}

    public int getBpSystolic(){
        return getInt(MemberData.bpSystolic);
    }

    public int getBpDiastolic(){
        return getInt(MemberData.bpDiastolic);
    }

    public String getReferenceId(){
        return getString(MemberData.referenceId);
    }

    /**
     * Returned as an int from the "CVD" column, with 0 meaning either absent or a real zero.
     */
    public int getCVDValue(){
        return getInt(MemberData.cvd);
    }

    /**
     * Parse's getBoolean returns false when the key is absent, so a missing flag reads as
     * non-smoker.
     */
    public boolean getIsSmoker(){
        return getBoolean(MemberData.smoker);
    }

    public static ParseQuery<MemberData> getQuery(boolean fromLocal)
    {
        ParseQuery<MemberData> query = new ParseQuery<>(className);
        if(fromLocal)
            query.fromLocalDatastore();
        return query;
    }

    public static MemberData createWithoutData(String objectId) {
        return (MemberData)createWithoutData(className, objectId);
    }
}
