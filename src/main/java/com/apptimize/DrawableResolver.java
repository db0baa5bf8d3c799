/*
 * Declares how drawables map to URIs and back, and the resources they come from.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableResolver {
    Resources getResources();

    URI toUri(Drawable drawable) throws URISyntaxException;

    Drawable loadDrawable(URI uri);
}
