// Stand-in for MPAndroidChart's LineChart (library not served here): a view that draws the lines of its data over an x axis.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Plots the lines in the view less its offsets, x over the x axis range and y over the left
 * axis range (the y axes are not drawn). Zooming in x shows part of the range, which a
 * horizontal drag or moveViewToAnimated scrolls; animateY grows the lines from the bottom.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * The description, the legend and the right axis are only held for their getters here; onDraw
     * never draws or reads them, unlike MPAndroidChart, which draws an enabled legend and
     * description.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final float density;
    private LineData data;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float zoomX = 1f, zoomY = 1f;
    private float viewXMin;
    private float phaseY = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                viewXMin = clampViewX(viewXMin + distanceX / viewPortHandler.getContentRect().width() * visibleXRange());
                invalidate();
                return true;
            }
        });
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getLineData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Pixels between each side of the view and the plot; a negative one puts the plot past it.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    /**
     * Multiplies the zoom; the view keeps its left and bottom edges wherever x, y are.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        zoomX *= scaleX;
        zoomY *= scaleY;
        viewXMin = clampViewX(viewXMin);
        invalidate();
    }

    /**
     * The chart has no zoom gestures, so there is nothing to turn off.
     */
    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Scrolls so that xValue is at the plot's left edge, or as near as the x range lets it be.
     * There is no vertical scrolling, so yValue and axis are not used.
     */
    public void moveViewToAnimated(float xValue, float yValue, YAxis.AxisDependency axis, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(viewXMin, clampViewX(xValue));
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                viewXMin = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF content = viewPortHandler.getContentRect();
        content.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        if (data == null)
            return;
        float xMax = xMax();
        if (xAxis.isEnabled())
            drawXAxis(canvas, content, xMax);
        canvas.save();
        canvas.clipRect(content);
        for (int i = 0; i < data.getDataSets().size(); i++)
            drawDataSet(canvas, data.getDataSets().get(i), i);
        canvas.restore();
    }

    private void drawXAxis(Canvas canvas, RectF content, float xMax) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getAxisLineColor());
        paint.setStrokeWidth(xAxis.getAxisLineWidth() * density);
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        if (xAxis.isDrawAxisLineEnabled())
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        for (float x = xAxis.getAxisMinimum(); x <= xMax; x += xAxis.getGranularity()) {
            float px = toPixelX(x);
            if (px < content.left || px > content.right)
                continue;
            if (xAxis.isDrawGridLinesEnabled())
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                String[] lines = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(x, xAxis).split("\n") : new String[]{String.valueOf(x)};
                for (int i = 0; i < lines.length; i++)
                    canvas.drawText(lines[i], px, content.bottom + (i + 1) * paint.getTextSize() * 1.2f, paint);
                paint.setStyle(Paint.Style.STROKE);
            }
        }
    }

    private void drawDataSet(Canvas canvas, LineDataSet set, int index) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty())
            return;
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float px = toPixelX(entries.get(i).getX());
            float py = toPixelY(entries.get(i).getY());
            if (i == 0) {
                line.moveTo(px, py);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float prevX = toPixelX(entries.get(i - 1).getX());
                float prevY = toPixelY(entries.get(i - 1).getY());
                float midX = (prevX + px) / 2;
                line.cubicTo(midX, prevY, midX, py, px, py);
            } else {
                line.lineTo(px, py);
            }
        }
        RectF content = viewPortHandler.getContentRect();
        if (set.isDrawFilled()) {
            Path fill = new Path(line);
            fill.lineTo(toPixelX(entries.get(entries.size() - 1).getX()), content.bottom);
            fill.lineTo(toPixelX(entries.get(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            // The fill alpha is fixed at 85 here, whereas MPAndroidChart takes it from the data
            // set, where 85 is only the default.
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * density);
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(set.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float radius = set.getCircleRadius() * density;
        IValueFormatter formatter = set.getValueFormatter();
        for (Entry e : entries) {
            float px = toPixelX(e.getX());
            float py = toPixelY(e.getY());
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(px, py, radius, paint);
            paint.setColor(set.getCircleColorHole());
            canvas.drawCircle(px, py, radius / 2, paint);
            if (formatter != null) {
                paint.setColor(set.getColor());
                canvas.drawText(formatter.getFormattedValue(e.getY(), e, index, viewPortHandler), px, py - radius - paint.descent(), paint);
            }
        }
    }

    private float xMax() {
        return Float.isNaN(xAxis.getAxisMaximum()) ? data.getXMax() : xAxis.getAxisMaximum();
    }

    private float visibleXRange() {
        return (xMax() - xAxis.getAxisMinimum()) / zoomX;
    }

    private float clampViewX(float x) {
        if (data == null)
            return x;
        return Math.max(xAxis.getAxisMinimum(), Math.min(xMax() - visibleXRange(), x));
    }

    private float toPixelX(float x) {
        RectF content = viewPortHandler.getContentRect();
        return content.left + (x - viewXMin) / visibleXRange() * content.width();
    }

    private float toPixelY(float y) {
        RectF content = viewPortHandler.getContentRect();
        float yMin = axisLeft.getAxisMinimum();
        float yMax = Float.isNaN(axisLeft.getAxisMaximum()) ? data.getYMax() : axisLeft.getAxisMaximum();
        return content.bottom - (y - yMin) / ((yMax - yMin) / zoomY) * content.height() * phaseY;
    }
}
