package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.Set;
import java.util.concurrent.ExecutorService;

class Downloader {
    static final String TAG = Downloader.class.getSimpleName();
    final Callbacks callbacks;
    final Context context;
    final ExecutorService executor;
    final ConnectivityGate connectivity;
    final ImageCache cache;
    final File cacheDir;

    Downloader(Callbacks callbacks, Context context, ExecutorService executor, ConnectivityGate connectivity, ImageCache cache) {
        this.callbacks = callbacks;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.cache = cache;
        this.cacheDir = getCacheDir(context);
    }

    static File getCacheDir(Context context) {
        // A subdirectory named after the class's simple name.
        return getCacheDir(new File(context.getCacheDir(), TAG));
    }

    static File getCacheDir(File dir) {
        // A failed mkdirs is not reported here; later writes then fail and are logged by store.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    String cacheName(URI uri) {
        // Hex of the string hash followed by hex of the length: a 20-character URI whose hash is
        // 255 gives "ff14".
        return Integer.toHexString(uri.toString().hashCode()) + Integer.toHexString(uri.toString().length());
    }

    void enqueue(final URI uri, final int generation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(uri);
                // A null bitmap, from an I/O error, the offline skip or undecodable data, produces
                // no callback.
                if (bitmap != null) {
                    callbacks.onLoaded(uri, bitmap, generation);
                }
            }
        });
    }

    Bitmap loadBitmap(URI uri) {
        try {
            byte[] data = readCached(uri);
            if (data == null) {
                // The offline skip applies only to schemes ImageLoader doesn't support;
                // content-resolver schemes still load offline.
                if (connectivity != null && connectivity.isOffline() && !ImageLoader.isSupportedScheme(uri.getScheme())) {
                    return null;
                }
                data = download(uri);
                // Bytes are written before decoding, so even data that won't decode ends up
                // cached.
                store(uri, data);
            }
            // Runs for cache hits and fresh downloads alike.
            cache.retain(uri);
            // decodeByteArray returns null for bytes it can't decode.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            Log.error(TAG, String.valueOf(uri), e);
            return null;
        }
    }

    synchronized void store(URI uri, byte[] data) {
        // getCacheDir recreates the directory if it was removed; readCached does not, so a missing
        // directory just reads as a cache miss.
        File file = new File(getCacheDir(cacheDir), cacheName(uri));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Log.error(TAG, String.valueOf(uri), e);
        }
    }

    void removeUnused(Set<URI> needed) {
        executor.execute(new UnusedFileCleaner(this, needed));
    }

    private synchronized byte[] readCached(URI uri) throws IOException {
        File file = new File(cacheDir, cacheName(uri));
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return ByteUtils.readAll(in);
        }
    }

    private byte[] download(URI uri) throws IOException {
        if (ImageLoader.isSupportedScheme(uri.getScheme())) {
            // openInputStream can return null, which is treated as a failed load.
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri.toString()));
            if (in == null) {
                throw new IOException(String.valueOf(uri));
            }
            try {
                return ByteUtils.readAll(in);
            } finally {
                in.close();
            }
        }
        URLConnection connection = uri.toURL().openConnection();
        try {
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                // Any status outside 200–299 fails before the body is read; a 404, for example,
                // throws an IOException holding the code and URI.
                if (code < 200 || code >= 300) {
                    throw new IOException(code + " " + uri);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return ByteUtils.readAll(in);
            }
        } finally {
            // Disconnects on success and on error alike.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
