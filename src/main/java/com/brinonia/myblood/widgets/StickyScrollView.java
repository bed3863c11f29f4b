package com.brinonia.myblood.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView whose descendants tagged "sticky" in the layout stay drawn at the top once they
 * are scrolled past, until the next sticky view takes their place.
 */
public class StickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        stickyViews.clear();
        findStickyViews(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The last sticky view above the visible top is the one pinned.
        View pinned = null;
        for (View view : stickyViews) {
            if (view.getVisibility() == VISIBLE && offsetOf(view, true) <= getScrollY()) pinned = view;
        }
        if (pinned != null) {
            canvas.save();
            canvas.translate(offsetOf(pinned, false), getScrollY());
            canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
            pinned.draw(canvas);
            canvas.restore();
        }
    }

    private void findStickyViews(View view) {
        if (STICKY_TAG.equals(view.getTag())) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) findStickyViews(group.getChildAt(i));
        }
    }

    /**
     * The top (or left) of a descendant within the scrolled content.
     */
    private int offsetOf(View view, boolean top) {
        int offset = 0;
        while (view != this) {
            offset += top ? view.getTop() : view.getLeft();
            view = (View) view.getParent();
        }
        return offset;
    }
}
