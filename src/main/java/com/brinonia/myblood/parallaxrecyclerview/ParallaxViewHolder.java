package com.brinonia.myblood.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holding a ParallaxImageView, whose id the subclass gives in getParallaxImageId().
 */
public abstract class ParallaxViewHolder extends RecyclerView.ViewHolder {

    private final ParallaxImageView backgroundImage;

    public ParallaxViewHolder(View itemView) {
        super(itemView);
        backgroundImage = (ParallaxImageView) itemView.findViewById(getParallaxImageId());
    }

    public abstract int getParallaxImageId();

    public ParallaxImageView getBackgroundImage() {
        return backgroundImage;
    }
}
