/*
 * Maps drawables to URIs and back through ImageLoader's two maps, locking on the loader for each
 * lookup.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

class Session implements DrawableResolver {
    final ImageLoader loader;

    Session(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }

    @Override
    public URI toUri(Drawable drawable) throws URISyntaxException {
        // Locks the same loader monitor that loadDrawable uses.
        synchronized (loader) {
            URI uri = loader.uriByDrawable.get(drawable);
            // Fallback: a different BitmapDrawable that wraps the very same Bitmap instance counts
            // as a match; the loop does not stop, so the last such entry wins.
            if (uri == null && drawable instanceof BitmapDrawable) {
                for (Map.Entry<Drawable, URI> entry : loader.uriByDrawable.entrySet()) {
                    if (entry.getKey() instanceof BitmapDrawable && ((BitmapDrawable) entry.getKey()).getBitmap() == ((BitmapDrawable) drawable).getBitmap()) {
                        uri = entry.getValue();
                    }
                }
            }
            if (uri == null) {
                // If neither step finds a match, it fails with the drawable's string form as input
                // and the loader tag as reason.
                throw new URISyntaxException(String.valueOf(drawable), ImageLoader.TAG);
            }
            return uri;
        }
    }

    @Override
    public Drawable loadDrawable(URI uri) {
        synchronized (loader) {
            // Returns null when the URI was never stored.
            return loader.drawablesByUri.get(uri);
        }
    }
}
