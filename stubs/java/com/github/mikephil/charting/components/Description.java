// Stand-in for MPAndroidChart's Description (library not served here): the chart's caption, which the app turns off.
package com.github.mikephil.charting.components;

/**
 * Holds no text: the chart here draws no caption.
 */
public class Description extends ComponentBase {
}
