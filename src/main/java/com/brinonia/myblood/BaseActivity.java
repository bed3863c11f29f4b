/*
 * Gives activities a shared loading overlay. After setContentView it looks up a dim background and
 * a LoadingView by fixed ids, and the start and stop methods show or hide both views and start or
 * stop the animation. A layout lacking either view leaves a field null, and both methods then do
 * nothing.
 */
package com.brinonia.myblood;

import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.brinonia.myblood.progress.LoadingView;

public class BaseActivity extends AppCompatActivity {

    private FrameLayout flDimBg;
    private LoadingView loading;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up again on each setContentView call, so the overlay follows the latest layout.
        flDimBg = (FrameLayout)findViewById(R.id.flDimBg);
        loading = (LoadingView)findViewById(R.id.loading);
    }

    public void startLoadingProgress() {
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            loading.startAnimation();
        }
    }

    public void stopLoadingProgress() {
        if (flDimBg != null && loading != null) {
            flDimBg.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            loading.stopAnimation();
        }
    }
}
