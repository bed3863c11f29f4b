// Stand-in for PhotoCrop's Edge (library not served here): the four edges of the crop window, in view pixels.
package com.albinmathew.photocrop.cropoverlay.edge;

/**
 * CropOverlayView sets the coordinates; the crop screen reads them.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    private float coordinate;

    public float getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
