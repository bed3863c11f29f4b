package com.brinonia.myblood.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar taking a float max and progress, e.g. 1.8 of 4.5. They are kept in hundredths on the
 * integer bar, so 1.8 of 4.5 is 180 of 450.
 */
public class FloatSeekBar extends SeekBar {

    private static final int STEPS_PER_UNIT = 100;

    private float maxProgress;

    public FloatSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(float max) {
        maxProgress = max;
        setMax(Math.round(max * STEPS_PER_UNIT));
    }

    public void setFloatPrgress(float progress) {
        setProgress(Math.round(progress * STEPS_PER_UNIT));
    }

    public float getMaxProgress() {
        return maxProgress;
    }
}
