/*
 * Parse model for rows of the server's Events class, read as a title and a photo URL; getQuery
 * builds queries on the same class name.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseQuery;

@ParseClassName("Events")
public class Events extends ParseObjectEx {

    private static final String className = "Events";

    private static final String title = "title";
    private static final String photo = "photo";

    public String getTitle() {
        return getString(Events.title);
    }

    /**
     * The URL of the uploaded photo, or null when there is none.
     */
    public String getPhotoUrl() {
        ParseFile file = getParseFile(Events.photo);
        return file != null ? file.getUrl() : null;
    }

    /**
     * Server-only query.
     */
    public static ParseQuery<Events> getQuery() {
        return new ParseQuery<>(className);
    }
}
