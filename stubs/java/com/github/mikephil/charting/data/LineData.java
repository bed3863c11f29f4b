// Stand-in for MPAndroidChart's LineData (library not served here): the lines of a chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * The chart draws no highlight, so there is nothing to turn on or off.
     */
    public void setHighlightEnabled(boolean enabled) {
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets)
            for (Entry e : set.getEntries())
                max = Math.max(max, e.getX());
        return max;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (LineDataSet set : dataSets)
            for (Entry e : set.getEntries())
                max = Math.max(max, e.getY());
        return max;
    }
}
