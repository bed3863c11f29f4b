package com.brinonia.myblood.tooltip;

import android.view.View;

/**
 * How a tooltip appears and goes, over the given milliseconds: it fades in and out, and with type
 * SCALE it also grows out of (and shrinks back into) its tip.
 */
public class TooltipAnimation {

    public static final int SCALE = 2;

    private final int type;
    private final int duration;

    public TooltipAnimation(int type, int duration) {
        this.type = type;
        this.duration = duration;
    }

    void animateIn(View view) {
        view.setAlpha(0);
        if (type == SCALE) {
            view.setScaleX(0);
            view.setScaleY(0);
        }
        view.animate().alpha(1).scaleX(1).scaleY(1).setDuration(duration);
    }

    void animateOut(View view, Runnable endAction) {
        float scale = type == SCALE ? 0 : 1;
        view.animate().alpha(0).scaleX(scale).scaleY(scale).setDuration(duration).withEndAction(endAction);
    }
}
