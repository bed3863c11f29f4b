package com.brinonia.myblood.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A RecyclerView nested in a scroll view. Every touch is reported first, so the owner can lock
 * the outer scroll view (requestDisallowInterceptTouchEvent) while this list scrolls.
 */
public class LockScrollingRecyclerView extends RecyclerView {

    public interface OnRecyclerViewTouchListener {
        void onTouch();
    }

    private OnRecyclerViewTouchListener onRecyclerViewTouchListener;

    public LockScrollingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecyclerViewTouchListener(OnRecyclerViewTouchListener listener) {
        onRecyclerViewTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onRecyclerViewTouchListener != null) onRecyclerViewTouchListener.onTouch();
        return super.dispatchTouchEvent(ev);
    }
}
