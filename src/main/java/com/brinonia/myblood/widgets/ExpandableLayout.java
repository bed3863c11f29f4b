package com.brinonia.myblood.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A card body that starts collapsed and opens or closes with toggle(), animating its height. The
 * listener gets the fraction shown, from 0 (collapsed) to 1 (expanded), on every frame.
 */
public class ExpandableLayout extends FrameLayout {

    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction);
    }

    private static final int DURATION = 300;

    private boolean expanded = false;
    private float expansionFraction = 0;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * True once toggled open, from the start of the opening animation.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(expansionFraction, expanded ? 1 : 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                expansionFraction = (float) animation.getAnimatedValue();
                requestLayout();
                if (listener != null) listener.onExpansionUpdate(expansionFraction);
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The content keeps its full height and is clipped to the part shown.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansionFraction));
    }
}
