/*
 * Describes a laboratory in the Parse class "Laboratories": its name, phone numbers, email,
 * address parts and coordinates. getFullLabAddress joins address, street, city and country into
 * one comma-separated line, with removeLastCharIfComma trimming one trailing comma from each part
 * first. All keys are private, so data goes only through the accessors. getQuery reads from the
 * server or the local datastore.
 */
package com.brinonia.myblood.models;

import com.brinonia.myblood.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Laboratories")
public class Laboratories extends ParseObjectEx {

    private static final String className =  "Laboratories";

    private static final String name = "name";
    private static final String mobile = "mobile";
    private static final String landline = "landline";
    private static final String email="email";

    private static final String address = "address";
    private static final String street = "street";
    private static final String city = "city";
    private static final String country = "country";
    private static final String longitude = "longitude";
    private static final String latitude = "latitude";

    public void setName(String name ){
        put(Laboratories.name,name);
    }

    public String getName(){
        return getString(Laboratories.name);
    }

    public void setMobile(String mobile ){
        put(Laboratories.mobile,mobile);
    }

    public String getMobile(){return getString(Laboratories.mobile);}

    public void setLandline(String landLine ){
        put(Laboratories.landline,landLine);
    }

    public String getLandline(){
        return getString(Laboratories.landline);
    }

    public void setEmail(String email ){
        put(Laboratories.email,email);
    }

    public String getEmail(){
        return getString(Laboratories.email);
    }

    public void setAddress(String address){
        put(Laboratories.address,address);
    }

    public String getAddress(){
        return getString(Laboratories.address);
    }

    public void setStreet(String street){
        put(Laboratories.street,street);
    }

    public String getStreet(){
        return getString(Laboratories.street);
    }

    public void setCity(String city){
        put(Laboratories.city,city);
    }

    public String getCity(){
        return getString(Laboratories.city);
    }

    public void setCountry(String country){
        put(Laboratories.country,country);
    }

    public String getCountry(){
        return getString(Laboratories.country);
    }

    public void setLatitude(double latitude){
        put(Laboratories.latitude, latitude);
    }

    /**
     * Coordinates come back as 0 when unset, because getDouble returns 0 for a missing key.
     */
    public double getLatitude(){
        return getDouble(Laboratories.latitude);
    }

    public void setLongitude(double longitude){
        put(Laboratories.longitude, longitude);
    }

    public double getLongitude(){
        return getDouble(Laboratories.longitude);
    }

    /**
     * Appends each present part in the fixed order address, street, city, country, putting ", "
     * only between parts. For example, address "12 Main Rd,", a null street, city "Kandy" and an
     * empty country give "12 Main Rd, Kandy". With no parts present, the result is "".
     */
    public String getFullLabAddress(){

        String fullAddress = "";
        String labAddress = this.getAddress();
        String labStreet = this.getStreet();
        String labCity = this.getCity();
        String labCountry = this.getCountry();

        if(!Utils.isNullOrEmpty(labAddress)) {
            labAddress = removeLastCharIfComma(labAddress);
            fullAddress += labAddress;
        }

        if(!Utils.isNullOrEmpty(labStreet)){
            labStreet = removeLastCharIfComma(labStreet);
            // Checking whether the text so far is empty keeps a leading ", " off when the address
            // part was missing.
            if(!Utils.isNullOrEmpty(fullAddress))
               fullAddress += ", " + labStreet;
            else
                fullAddress = labStreet;
        }

        if(!Utils.isNullOrEmpty(labCity)){
            labCity = removeLastCharIfComma(labCity);
            if(!Utils.isNullOrEmpty(fullAddress))
                fullAddress += ", " + labCity;
            else
                fullAddress = labCity;
        }

        if(!Utils.isNullOrEmpty(labCountry)) {
            labCountry = removeLastCharIfComma(labCountry);
            if(!Utils.isNullOrEmpty(fullAddress))
                fullAddress += ", " + labCountry;
            else
                fullAddress = labCountry;
        }

        return fullAddress;
    }

    /**
     * Strips at most one trailing comma, so "Rd,," becomes "Rd,". An empty string would make
     * charAt(-1) throw; the callers pass only values that passed the Utils.isNullOrEmpty check.
     */
    private  String removeLastCharIfComma(String str) {

            int lasPosIndex = str.length() - 1;
            return str.charAt(lasPosIndex) ==',' ? str.substring(0,lasPosIndex) : str;


    }


    public static ParseQuery<Laboratories> getQuery(boolean isLocal)
    {
        ParseQuery<Laboratories> query = new ParseQuery<>(className);
        if(isLocal)
            query.fromLocalDatastore();
        return query;
    }

    public static Laboratories createWithoutData(String objectId) {

        return (Laboratories) createWithoutData(className, objectId);
    }
}
