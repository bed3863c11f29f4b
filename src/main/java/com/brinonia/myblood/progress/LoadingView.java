package com.brinonia.myblood.progress;

import android.content.Context;
import android.util.AttributeSet;

import com.brinonia.myblood.progressindicator.LoadingIndicatorView;

/**
 * The loading spinner of BaseActivity, which sets its visibility itself and then starts or stops
 * the animation.
 */
public class LoadingView extends LoadingIndicatorView {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnimation() {
        show();
    }

    public void stopAnimation() {
        hide();
    }
}
