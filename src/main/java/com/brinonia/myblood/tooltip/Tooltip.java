/*
 * A Builder gathers the options and its show() creates a Tooltip. The constructor makes a vertical
 * layout that dismisses on tap. show() measures tip plus content, picks a side, places the layout
 * in container coordinates and starts the optional animation. dismiss() runs at most once,
 * removing the layout (after any out-animation) and then notifying the listener; TipView draws the
 * triangle at the x that show() computed.
 */
package com.brinonia.myblood.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A content view shown next to an anchor view, inside a container that holds both, with a tip
 * pointing at the anchor. It closes when tapped or after the auto-cancel time.
 */
public class Tooltip {

    /**
     * Positions for Builder.anchor: above or below the anchor.
     */
    public static final int TOP = 1;
    /**
     * show() only tests for TOP, so any other position value is placed like BOTTOM, except that
     * autoAdjust never flips it.
     */
    public static final int BOTTOM = 3;

    public interface Listener {
        void onDismissed();
    }

    /**
     * The triangle between the content and the anchor.
     */
    public static class Tip {
        /**
         * width is the triangle's base and height the row it takes in the layout, both in pixels.
         */
        private final int width;
        private final int height;
        private final int color;

        public Tip(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position = TOP;
        private TooltipAnimation animation;
        private boolean autoAdjust;
        private int autoCancel;
        private View content;
        /**
         * show() reads tip.height and tip.width without a check, so withTip must be called before
         * show().
         */
        private Tip tip;
        private ViewGroup container;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View anchor, int position) {
            this.anchor = anchor;
            this.position = position;
            return this;
        }

        public Builder animate(TooltipAnimation animation) {
            this.animation = animation;
            return this;
        }

        /**
         * With true, a tooltip without room on its side of the anchor goes to the other side.
         */
        public Builder autoAdjust(boolean autoAdjust) {
            this.autoAdjust = autoAdjust;
            return this;
        }

        /**
         * Milliseconds after which the tooltip closes by itself; 0 keeps it until tapped.
         */
        public Builder autoCancel(int timeout) {
            this.autoCancel = timeout;
            return this;
        }

        public Builder content(View content) {
            this.content = content;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        /**
         * The FrameLayout the tooltip is added to; it must contain the anchor.
         */
        public Builder into(ViewGroup container) {
            this.container = container;
            return this;
        }

        /**
         * Called by the screens with false; it changes nothing.
         */
        public Builder debug(boolean debug) {
            return this;
        }

        public Builder withListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            // Each call builds and shows a separate Tooltip; nothing is returned, so it closes
            // only by a tap or the auto-cancel timer.
            new Tooltip(this).show();
        }
    }

    private final Builder builder;
    private final LinearLayout layout;
    /**
     * Makes dismiss() act once when a tap and the timer, or two taps, both fire.
     */
    private boolean dismissed = false;

    private Tooltip(Builder builder) {
        this.builder = builder;
        layout = new LinearLayout(builder.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void show() {
        ViewGroup container = builder.container;
        int[] containerLocation = new int[2];
        int[] anchorLocation = new int[2];
        container.getLocationInWindow(containerLocation);
        builder.anchor.getLocationInWindow(anchorLocation);
        // Both locations are in window coordinates, so subtracting gives the anchor's place inside
        // the container, which is what setX and setY use.
        int anchorLeft = anchorLocation[0] - containerLocation[0];
        int anchorTop = anchorLocation[1] - containerLocation[1];
        int anchorBottom = anchorTop + builder.anchor.getHeight();

        // Measured with the tip first, as below the anchor, to know the tooltip's size.
        TipView tipView = new TipView(builder.context, builder.tip);
        layout.addView(tipView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, builder.tip.height));
        layout.addView(builder.content);
        // Width is capped at the container's width and height is unbounded, so this yields the
        // natural size of tip plus content.
        layout.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = layout.getMeasuredWidth();
        int height = layout.getMeasuredHeight();

        int position = builder.position;
        if (builder.autoAdjust) {
            // Example: anchorTop 40 and height 100 give -60, past the container's top, so the
            // tooltip goes below instead.
            if (position == TOP && anchorTop - height < 0) position = BOTTOM;
            else if (position == BOTTOM && anchorBottom + height > container.getHeight()) position = TOP;
        }
        // Centres the tooltip on the anchor, then clamps it into the container. Example: container
        // 400 wide, tooltip 200, anchor at 350 and 40 wide: 350 + (40 - 200) / 2 = 270, clamped to
        // 400 - 200 = 200.
        int x = Math.max(0, Math.min(container.getWidth() - width, anchorLeft + (builder.anchor.getWidth() - width) / 2));
        int y = position == TOP ? anchorTop - height : anchorBottom;
        if (position == TOP) {
            // Above the anchor the tip goes below the content, pointing down.
            layout.removeView(tipView);
            // addView appends, so the tip now follows the content.
            layout.addView(tipView);
        }
        tipView.pointDown = position == TOP;
        // The anchor's centre in the layout's own coordinates, so the tip still points at the
        // anchor after clamping: in the example, 350 + 20 - 200 = 170.
        tipView.tipX = anchorLeft + builder.anchor.getWidth() / 2 - x;

        // Sized to the measured size, so the layout matches what placement assumed.
        container.addView(layout, new FrameLayout.LayoutParams(width, height));
        layout.setX(x);
        layout.setY(y);
        // The pivot sits on the tip's point, at the bottom edge when above and the top edge when
        // below, so scaling grows from and shrinks into the tip.
        layout.setPivotX(tipView.tipX);
        layout.setPivotY(position == TOP ? height : 0);
        if (builder.animation != null) builder.animation.animateIn(layout);
        if (builder.autoCancel > 0) {
            // The timer is not removed on tap; dismissed turns its later run into a no-op.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, builder.autoCancel);
        }
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                builder.container.removeView(layout);
                // The listener hears only after the layout has left the container.
                if (builder.listener != null) builder.listener.onDismissed();
            }
        };
        // Without an animation, removal and the callback happen at once.
        if (builder.animation != null) builder.animation.animateOut(layout, remove);
        else remove.run();
    }

    private static class TipView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int tipWidth;
        private boolean pointDown;
        private int tipX;

        TipView(Context context, Tip tip) {
            super(context);
            tipWidth = tip.width;
            paint.setColor(tip.color);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Only as wide as the tip, so the content alone sets the tooltip's width.
            setMeasuredDimension(resolveSize(tipWidth, widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The triangle's base is centred on tipX along the edge next to the content, and its
            // apex touches the opposite edge.
            float half = tipWidth / 2f;
            path.reset();
            if (pointDown) {
                path.moveTo(tipX - half, 0);
                path.lineTo(tipX + half, 0);
                path.lineTo(tipX, getHeight());
            } else {
                path.moveTo(tipX - half, getHeight());
                path.lineTo(tipX + half, getHeight());
                path.lineTo(tipX, 0);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
