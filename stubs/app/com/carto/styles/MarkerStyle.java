// Stand-in for the Carto SDK's MarkerStyle, written from RequestActivity: a size and a bitmap
// (null when none was set).
package com.carto.styles;

import com.carto.graphics.Bitmap;

public class MarkerStyle {

    private final float size;
    private final Bitmap bitmap;

    public MarkerStyle(float size, Bitmap bitmap) {
        this.size = size;
        this.bitmap = bitmap;
    }

    public float getSize() {
        return size;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
