// Stand-in for PhotoCrop's ImageViewUtil (library not served here): where a bitmap shows in a view when centred inside it.
package com.albinmathew.photocrop.cropoverlay.utils;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

public class ImageViewUtil {

    /**
     * The rectangle the bitmap takes in the view when centred and shrunk (never enlarged) to fit.
     */
    public static Rect getBitmapRectCenterInside(Bitmap bitmap, View view) {
        float scale = Math.min(1f, Math.min((float) view.getWidth() / bitmap.getWidth(), (float) view.getHeight() / bitmap.getHeight()));
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (view.getWidth() - w) / 2;
        int top = (view.getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
