// Stand-in for MPAndroidChart's YAxis (library not served here): a vertical axis, which sets the range the lines are scaled to.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
