/*
 * Session that remembers each URI passed to loadDrawable, in first-request order and without
 * repeats.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class UriCollectingSession extends Session {
    private final List<URI> uris = new ArrayList<URI>();

    UriCollectingSession(ImageLoader loader) {
        super(loader);
    }

    void clear() {
        uris.clear();
    }

    List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }

    @Override
    public Drawable loadDrawable(URI uri) {
        if (!uris.contains(uri)) {
            uris.add(uri);
        }
        Drawable drawable = super.loadDrawable(uri);
        // Unknown URIs get an empty BitmapDrawable instead of null, so callers always receive a
        // drawable.
        return drawable != null ? drawable : new BitmapDrawable(getResources(), (Bitmap) null);
    }
}
