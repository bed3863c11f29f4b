// Stand-in for PhotoCrop's PhotoViewAttacher (library not served here): holds the bounds callback type of PhotoView.
package com.albinmathew.photocrop.photoview;

import android.graphics.Rect;

public class PhotoViewAttacher {

    /**
     * Gives the rectangle, in view pixels, that the photo must always cover.
     */
    public interface IGetImageBounds {
        Rect getImageBounds();
    }
}
