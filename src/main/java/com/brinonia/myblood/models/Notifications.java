/*
 * Reads push-style notification rows from the Parse class "Notifications": a message, a category,
 * a target page, an attached JSON payload and the owning User. The model is read-only here, and
 * getQuery always targets the server, with no local-datastore option.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

import org.json.JSONObject;

@ParseClassName("Notifications")
public class Notifications extends ParseObjectEx {

    private static final String className = "Notifications";

    public static final String  message = "message";
    /**
     * This key is the capitalised "User", unlike the lowercase user keys in the other models, so
     * filters must use this constant.
     */
    public static final String user = "User";
    public static final String category = "category";
    public static final String page = "page";
    public static final String data = "data";

    public String getMessage(){
        return getString(Notifications.message);
    }

    public String getCategory(){
        return getString(Notifications.category);
    }

    public User getUser(){
        return (User)getParseObject(Notifications.user);
    }

    public String getPage(){
        return getString(Notifications.page);
    }

    /**
     * getJSONObject returns null when the data column is absent or is not a JSON object.
     */
    public JSONObject getData(){
        return getJSONObject(Notifications.data);
    }

    public static ParseQuery<Notifications> getQuery() {

        return new ParseQuery<>(className);

    }

    public static Notifications createWithoutData(String objectId) {
        return (Notifications) createWithoutData(className, objectId);
    }

}
