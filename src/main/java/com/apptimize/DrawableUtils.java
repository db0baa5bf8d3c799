/*
 * Turns a drawable into a bitmap. A bitmap drawable's own bitmap is reused when it has one; any
 * other drawable is drawn at its intrinsic size onto a new bitmap.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class DrawableUtils {
    static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A null drawable gets sizes of zero, so it fails at the check below instead of with a
        // NullPointerException. Drawables with no intrinsic size report -1 and fail the same way.
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            throw new ResourceException();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the caller's drawable so that it fills the whole new canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
