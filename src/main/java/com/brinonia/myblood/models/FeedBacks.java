/*
 * Holds one user feedback entry in the Parse class "FeedBacks": a user name, the message, an IP
 * address and a free-text location. Its keys are private, so callers go through the setters and
 * getters and cannot filter queries by field name from outside. Unlike most sibling models,
 * getQuery has no local-datastore option and always targets the server.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("FeedBacks")
public class FeedBacks extends ParseObjectEx{

    private static final String className = "FeedBacks";
    private static final String userName = "userName";
    /**
     * The stored key is the lowercase "feedback", not the camel-case spelling of the constant.
     */
    private static final String feedBack = "feedback";
    private static final String ipAddress = "ipAddress";
    private static final String location = "location";

    public void setUserName(String name) {
        put(FeedBacks.userName, name);
    }

    public String getUserName() {
        return getString(FeedBacks.userName);
    }

    public void setFeedBack(String feedBack) {
        put(FeedBacks.feedBack, feedBack);
    }

    public String getFeedBack() {
        return getString(FeedBacks.feedBack);
    }

    public void setIpAddress(String ipAddress) {
        put(FeedBacks.ipAddress, ipAddress);
    }

    public String getIpAddress() {
        return getString(FeedBacks.ipAddress);
    }


    public void setLocation(String location) {
        put(FeedBacks.location, location);
    }

    public String getLocation() {
        return getString(FeedBacks.location);
    }


    /**
     * Always a server query; nothing here calls fromLocalDatastore.
     */
    public static ParseQuery<FeedBacks> getQuery() {
        return new ParseQuery<>(className);
    }

    public static FeedBacks createWithoutData(String objectId) {
        return (FeedBacks)createWithoutData(className, objectId);
    }




}
