/*
 * Maps the Parse class "RefRange" to typed getters and setters. Each accessor reads or writes one
 * column through the ParseObject put and get methods, using the private column-name constants
 * below. A range is stored twice, once in SI and once in conventional units, each with its own
 * unit label, minimum and maximum. It also holds a pointer to a LabTestTypes row. getQuery builds
 * the read query, optionally against the local datastore, and createWithoutData makes an unfetched
 * pointer by id.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;

@ParseClassName("RefRange")
public class RefRange extends ParseObjectEx {

    /**
     * Public, unlike the other keys, so code outside the class can refer to it; this class reads
     * the column but has no setter for it.
     */
    public static final String study = "study";

    private static final String className = "RefRange";
    private static final String name = "name";
    private static final String rangeSIUnit = "range_si_unit";
    private static final String rangeConvUnit = "range_conv_unit";
    private static final String sIUnit = "si_unit";
    private static final String sIMaxValue = "si_max";
    private static final String sIMinValue = "si_min";
    private static final String convUnit = "conv_unit";
    private static final String conVMaxValue = "conv_max";
    private static final String conVMinValue = "conv_min";
    private static final String condition = "condition";
    private static final String type = "type";

    public RefRange() {

    }

    public void setName(String name) {
        put(RefRange.name, name);
    }

    public String getName() {
        return getString(name);
    }

    public void setRangeSIUnit(double si_range) {
        put(rangeSIUnit, si_range);
    }

    /**
     * getDouble gives 0 when the column is absent or not a number, so an unset value reads as 0
     * rather than failing.
     */
    public double getRangeSIUnit() {
        return getDouble(rangeSIUnit);
    }

    public void setRangeConvUnit(double conv_range) {
        put(rangeConvUnit, conv_range);
    }

    public double getRangeConvUnit() {
        return getDouble(rangeConvUnit);
    }

    public void setSIUnit(String si_unit) {
        put(sIUnit, si_unit);
    }

    public String getSIUnit() {
        return getString(sIUnit);
    }

    public void setsIMaxValue(double si_max) {
        put(sIMaxValue, si_max);
    }

    public double getsIMaxValue() {
        return getDouble(sIMaxValue);
    }

    public void setsIMinValue(double si_min) {
        put(sIMinValue, si_min);
    }

    public double getsIMinValue() {
        return getDouble(sIMinValue);
    }

    public void setConvUnit(String conv_unit) {
        put(convUnit, conv_unit);
    }

    public String getConvUnit() {
        return getString(convUnit);
    }

    public void setConVMaxValue(double conv_max) {
        put(conVMaxValue, conv_max);
    }

    public double getConVMaxValue() {
        return getDouble(conVMaxValue);
    }

    public void setConVMinValue(double conv_min) {
        put(conVMinValue, conv_min);
    }

    public double getConVMinValue() {
        return getDouble(conVMinValue);
    }

    public void setCondition(String condition) {
        put(RefRange.condition, condition);
    }

    public String getCondition() {
        return getString(condition);
    }

    /**
     * The LabTestTypes object is stored as a Parse pointer to that row.
     */
    public void setType(LabTestTypes type) {
        put(RefRange.type, type);
    }

    public LabTestTypes getType() {
        // The pointed-to object's fields are only filled when this row came from getQuery, whose
        // include(type) fetches the LabTestTypes row together with this one.
        return (LabTestTypes) getParseObject(type);
    }

    /**
     * getInt gives 0 when the column is unset.
     */
    public int getStudy() {
        return getInt(study);
    }

    public static ParseQuery<RefRange> getQuery(boolean isLocalQuery) {
        // include(type) makes the pointed-to LabTestTypes object arrive with each result, so
        // getType can be read without a separate fetch.
        ParseQuery<RefRange> query = new ParseQuery<RefRange>(className).include(type);
        if (isLocalQuery) {
            // Results then come from objects pinned on the device, not from the server.
            query.fromLocalDatastore();
        }
        return query;
    }

    public static RefRange createWithoutData(String objectId) {
        // The returned object carries only the objectId; its getters return defaults until it is
        // fetched.
        return (RefRange) ParseObject.createWithoutData(className, objectId);
    }
}
