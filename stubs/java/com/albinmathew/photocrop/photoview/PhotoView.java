// Stand-in for PhotoCrop's PhotoView (library not served here): an ImageView the user can drag and zoom.
package com.albinmathew.photocrop.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows the drawable at a scale between the minimum and maximum, centred and then moved by drags,
 * but never so far that it stops covering the listener's bounds. Pinching zooms; a double tap
 * goes to the medium scale, or back to the minimum.
 */
public class PhotoView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private PhotoViewAttacher.IGetImageBounds imageBounds;
    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private float dx;
    private float dy;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                dx -= distanceX;
                dy -= distanceY;
                updateMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(scale < mediumScale ? mediumScale : minimumScale);
                return true;
            }
        });
    }

    public void addListener(PhotoViewAttacher.IGetImageBounds imageBounds) {
        this.imageBounds = imageBounds;
    }

    public void setMinimumScale(float minimumScale) {
        this.minimumScale = minimumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null)
            return;
        float w = drawable.getIntrinsicWidth() * scale;
        float h = drawable.getIntrinsicHeight() * scale;
        Rect bounds = imageBounds != null ? imageBounds.getImageBounds() : new Rect(0, 0, getWidth(), getHeight());
        // Where the moved image would be, held so that it still covers the bounds.
        float left = Math.min(bounds.left, Math.max(bounds.right - w, (getWidth() - w) / 2 + dx));
        float top = Math.min(bounds.top, Math.max(bounds.bottom - h, (getHeight() - h) / 2 + dy));
        dx = left - (getWidth() - w) / 2;
        dy = top - (getHeight() - h) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(left, top);
        setImageMatrix(matrix);
    }
}
