package com.brinonia.myblood.models;

/**
 * Plain holder, not a Parse object: one row of the results screen's recommendations, a text and
 * the drawable resource id shown beside it.
 */
public class LabResultRecommendations {

    private String recommendation;
    private int image;

    public LabResultRecommendations(String recommendation, int image) {
        this.recommendation = recommendation;
        this.image = image;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public int getImage() {
        return image;
    }
}
