// Stand-in for MPAndroidChart's XAxis (library not served here): the horizontal axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    /**
     * BOTTOM is the only place: the chart draws the axis along the bottom of the plot, its labels
     * below it.
     */
    public void setPosition(XAxisPosition position) {
    }
}
