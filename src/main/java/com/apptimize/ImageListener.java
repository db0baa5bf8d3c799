/*
 * Callback for a URI; the static helper sets an activity as the loader's listener only when it
 * implements this interface.
 */
package com.apptimize;

import android.app.Activity;

import java.net.URI;

public interface ImageListener {
    void requestImage(URI uri);

    static void registerIfListener(ImageLoader loader, Activity activity) {
        if (activity instanceof ImageListener) {
            loader.setListener((ImageListener) activity);
        }
    }
}
