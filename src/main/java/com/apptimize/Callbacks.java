/*
 * Relays a loaded bitmap, its URI and its load generation back to the image loader.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

class Callbacks {
    final ImageLoader loader;

    Callbacks(ImageLoader loader) {
        this.loader = loader;
    }

    void onLoaded(URI uri, Bitmap bitmap, int generation) {
        loader.onBitmapLoaded(uri, bitmap, generation);
    }
}
