/*
 * Holds one bitmap drawable fixed at construction; both getters return that same drawable.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableValue {
    private final BitmapDrawable drawable;

    BitmapDrawableValue(Object owner, BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    public BitmapDrawable getDrawable() {
        return drawable;
    }

    public BitmapDrawable getDrawable(Object owner) {
        return drawable;
    }
}
