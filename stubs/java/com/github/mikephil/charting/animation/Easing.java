// Stand-in for MPAndroidChart's Easing (library not served here): the timing curves of chart animations.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.view.animation.BounceInterpolator;

public class Easing {
    private static final BounceInterpolator BOUNCE = new BounceInterpolator();

    public enum EasingOption implements TimeInterpolator {
        EaseOutBounce;

        @Override
        public float getInterpolation(float input) {
            return BOUNCE.getInterpolation(input);
        }
    }
}
