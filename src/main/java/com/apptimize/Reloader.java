/*
 * Passes the loader's cache to ImageCache.onAllLoaded when run.
 */
package com.apptimize;

class Reloader implements Runnable {
    final ImageLoader loader;

    Reloader(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        ImageCache.onAllLoaded(loader.cache);
    }
}
