package com.brinonia.myblood.parallaxrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A row image drawn a little larger than its view and shifted by where the row sits on screen: a
 * row at the top shows the image's upper part, a row at the bottom its lower part.
 */
public class ParallaxImageView extends ImageView {

    /**
     * The image is drawn this much larger than the view, which leaves room for the shift.
     */
    private static final float SCALE = 1.2f;

    private final int[] location = new int[2];

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Redraws for the row's new place after the holder is bound again.
     */
    public void reUse() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int screenHeight = getRootView().getHeight();
        float shift = 0;
        if (screenHeight > 0) {
            getLocationInWindow(location);
            // -1 when the row's centre is at the top of the screen, 1 at the bottom.
            float position = (location[1] + getHeight() / 2f) / screenHeight * 2 - 1;
            position = Math.max(-1, Math.min(1, position));
            shift = -position * (SCALE - 1) * getHeight() / (2 * SCALE);
        }
        canvas.save();
        canvas.scale(SCALE, SCALE, getWidth() / 2f, getHeight() / 2f);
        canvas.translate(0, shift);
        super.onDraw(canvas);
        canvas.restore();
    }
}
