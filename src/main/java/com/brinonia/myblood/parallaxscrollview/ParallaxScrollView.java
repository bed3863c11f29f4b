package com.brinonia.myblood.parallaxscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView that moves one image at half the scroll speed, so the image lags behind the
 * content as it scrolls away.
 */
public class ParallaxScrollView extends ScrollView {

    private ImageView imageViewToParallax;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageViewToParallax(ImageView imageView) {
        imageViewToParallax = imageView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (imageViewToParallax != null) imageViewToParallax.setTranslationY(t / 2f);
    }
}
