// Stand-in for MPAndroidChart's ViewPortHandler (library not served here): the chart's plot area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The rectangle, in view pixels, that the chart draws its lines in: the view less its offsets.
 */
public class ViewPortHandler {
    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
