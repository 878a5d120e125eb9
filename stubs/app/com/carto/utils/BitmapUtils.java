// Stand-in for the Carto SDK's BitmapUtils, written from RequestActivity.
package com.carto.utils;

import com.carto.graphics.Bitmap;

public final class BitmapUtils {

    public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap bitmap) {
        return new Bitmap(bitmap);
    }
}
