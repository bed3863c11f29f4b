/*
 * Reads text notices from the Parse class "Notices", each with a category, title, message and
 * locale. The Category enum supplies the exact strings stored in the category column.
 * getQueryWithCategory filters by category and by a locale taken from the shared static
 * MyBloodApp.countryLocale, resetting that field to "en" when it holds anything other than "sg" or
 * "my".
 */
package com.brinonia.myblood.models;

import com.brinonia.myblood.customs.MyBloodApp;
import com.brinonia.myblood.utils.Utils;
import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Notices")
public class Notices extends ParseObjectEx {

    private static final String className = "Notices";
    private static final String category = "category";
    private static final String message =  "message";
    private static final String title = "title";
    public static final String locale = "locale";

    /**
     * Each constant's text is the exact value stored in the category column; toString returns it
     * so it can be passed to a query as-is.
     */
    public  enum Category {



        DISCLAIMER("disclaimer"),
        TERMS_AND_CONDITIONS("terms_and_conditions"),
        REMINDERS("reminder"),
        LEGAL_NOTICES_AND_PERSONAL_CONSENT("consent");

        private final String text;

        private Category(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public String getCategory(){
        return getString(Notices.category);
    }

    public String getMessage(){return getString(Notices.message);}

    public String getTitle(){
        return getString(Notices.title);
    }

    public String getLocale(){
        return getString(Notices.locale);
    }


    public static ParseQuery<Notices> getQuery(boolean fromLocal) {

        ParseQuery<Notices> query = new ParseQuery<>(className);
        if (fromLocal)
            query.fromLocalDatastore();
        return query;

    }


    /**
     * The locale check writes back to the static MyBloodApp.countryLocale, so later readers of
     * that field also see "en" after an unsupported value. For example, "SG" is kept and queried
     * as "sg", while "in" or null become "en". The locale filter is added after the category
     * filter, and both must match.
     */
    public static ParseQuery<Notices> getQueryWithCategory(boolean fromLocal, Category category) {

        ParseQuery<Notices> query = new ParseQuery<>(className);
        if (fromLocal)
            query.fromLocalDatastore();
        query.whereEqualTo(Notices.category,category.toString());
        // Locales other than "sg" and "my" fall back to "en"
        if (Utils.isNullOrEmpty(MyBloodApp.countryLocale) || (!MyBloodApp.countryLocale.equalsIgnoreCase("sg")
                && !MyBloodApp.countryLocale.equalsIgnoreCase("my")))
            MyBloodApp.countryLocale = "en";
        query.whereEqualTo(Notices.locale, MyBloodApp.countryLocale.toLowerCase());

        return query;

    }

    public static Notices createWithoutData(String objectId) {
        return (Notices) createWithoutData(className, objectId);
    }

}
