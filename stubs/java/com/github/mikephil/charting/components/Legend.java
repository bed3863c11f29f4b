// Stand-in for MPAndroidChart's Legend (library not served here): the chart's key, which the app turns off.
package com.github.mikephil.charting.components;

/**
 * The chart here draws no legend.
 */
public class Legend extends ComponentBase {
}
