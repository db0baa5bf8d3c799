/*
 * Tracks the URIs in use, and put also stores their bytes through the loader's downloader.
 * onAllLoaded copies the retained set under the cache lock, then, outside the lock, asks the
 * downloader to remove stored entries that are not in the copy.
 */
package com.apptimize;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

class ImageCache {
    final ImageLoader loader;
    private final Set<URI> retained = new HashSet<URI>();

    ImageCache(ImageLoader loader) {
        this.loader = loader;
    }

    synchronized void retain(URI uri) {
        retained.add(uri);
    }

    synchronized void put(URI uri, byte[] data) {
        retained.add(uri);
        loader.downloader.store(uri, data);
    }

    static void onAllLoaded(ImageCache cache) {
        Set<URI> needed;
        synchronized (cache) {
            needed = new HashSet<URI>(cache.retained);
        }
        cache.loader.downloader.removeUnused(needed);
    }
}
