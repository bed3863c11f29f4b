/*
 * Holds a recommendation text in the Parse class "Recommendations", keyed by an integer condition
 * code, a category string and a numeric range. All keys are public so queries can filter on them,
 * for example by condition code or category. getQuery reads from the server or the local
 * datastore.
 */
package com.brinonia.myblood.models;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Recommendations")
public class Recommendations extends ParseObjectEx {

    private static final String className = "Recommendations";

    public static final String recommendation = "recommendation";
    /**
     * The Java name is condition but the stored column is "condition_code".
     */
    public static final String condition = "condition_code";
    public static final String category = "category";
    public static final String range = "range";

    public void setRecommendation(String recommendation ){
        put(Recommendations.recommendation,recommendation);
    }

    public String getRecommendation(){
        return getString(Recommendations.recommendation);
    }

    public void setCondition(int condition ){
        put(Recommendations.condition,condition);
    }

    /**
     * getInt returns 0 when the code is missing, which matches any recommendation whose code is
     * truly 0.
     */
    public int getCondition(){
        return getInt(Recommendations.condition);
    }

    public void setCategory(String category){
        put(Recommendations.category, category);
    }

    public String getCategory(){
        return getString(Recommendations.category);
    }

    public void setRange(double range){
        put(Recommendations.range, range);
    }

    /**
     * The range is a single double, not a pair of bounds; a missing value reads as 0.
     */
    public double getRange(){
        return getDouble(Recommendations.range);
    }

    public static ParseQuery<Recommendations> getQuery(boolean fromLocal)
    {
        ParseQuery<Recommendations> query = new ParseQuery<>(className);
        if(fromLocal)
            query.fromLocalDatastore();
        return query;
    }

    public static Recommendations createWithoutData(String objectId) {

        return (Recommendations) createWithoutData(className, objectId);
    }

}
