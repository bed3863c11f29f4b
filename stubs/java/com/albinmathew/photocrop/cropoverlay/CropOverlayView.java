// Stand-in for PhotoCrop's CropOverlayView (library not served here): a fixed square crop window over the photo.
package com.albinmathew.photocrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.albinmathew.photocrop.cropoverlay.edge.Edge;

/**
 * Puts the crop window in the middle of the view as a square of 80% of its shorter side, sets
 * the Edge coordinates to it, and dims everything outside it. Lay it over the PhotoView with the
 * same bounds, so the coordinates are also the photo view's.
 */
public class CropOverlayView extends View {
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h) * 0.8f;
        Edge.LEFT.setCoordinate((w - side) / 2);
        Edge.TOP.setCoordinate((h - side) / 2);
        Edge.RIGHT.setCoordinate((w + side) / 2);
        Edge.BOTTOM.setCoordinate((h + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate();
        float r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(0, 0, getWidth(), t, dimPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, t, l, b, dimPaint);
        canvas.drawRect(r, t, getWidth(), b, dimPaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }
}
