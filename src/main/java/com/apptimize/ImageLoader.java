/*
 * Turns experiment logs into image URIs and loads them into drawables, running a refresher once
 * everything is ready. filterUris feeds each matching experiment value through a per-scheme
 * handler that collects URIs into a shared session. loadUris starts a numbered round and splits
 * the URIs that are not yet loaded between a listener, the downloader and a skip branch. Results
 * come back through onDownloaded or onBitmapLoaded, and notifyGeneration flushes the round once
 * nothing is pending. All of this state is shared, so the methods that change it are synchronized
 * on the loader.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoader implements ImageCallback, Lifecycle {

    private static final String[] STRINGS = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""});
    static final String TAG = ImageLoader.class.getSimpleName();
    static int flag;
    private static final Set<String> supportedSchemes = Collections.unmodifiableSet(new SchemeSet());
    private final Context appContext;
    final SdkContext settings;
    /**
     * Strong map of finished drawables; loadUris and isLoaded count any URI key here as done, and
     * nothing in this class removes entries, so a URI loaded once is skipped in every later round.
     */
    Map<URI, Drawable> drawablesByUri = new HashMap<URI, Drawable>();
    /**
     * Reverse lookup from drawable to its URI, filled together with drawablesByUri in storeBitmap;
     * weak keys let an entry go once its drawable is otherwise unreachable.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<Drawable, URI>();
    /**
     * URIs of the current round that have not arrived yet; when this becomes empty,
     * notifyGeneration posts the batch flush.
     */
    private Set<URI> pendingUris = new HashSet<URI>();
    /**
     * Records the round in which each URI was handed to the listener, so that onDownloaded can
     * report a result under the round that asked for it.
     */
    private Map<URI, Integer> requestIds = new HashMap<URI, Integer>();
    /**
     * Refreshers keyed by round number; loadUris clears it, so only the latest round keeps a
     * refresher.
     */
    Map<Integer, List<Runnable>> pendingCallbacks = new ConcurrentHashMap<Integer, List<Runnable>>();
    final ImageCache cache = new ImageCache(this);
    final Downloader downloader;
    ImageListener listener;
    private Map<String, Converter<?, ?>> handlersByScheme;
    private UriCollectingSession uriCollector;
    EventTracker tracker;
    ReflectionHook reporter;
    private final ConfigStore configStore;

    /**
     * Counter of load rounds, incremented in #loadUris()
     */
    private int generation = 0;

    /**
     * Membership test against the fixed, unmodifiable scheme set; the same set decides which
     * handlers the constructor creates.
     */
    public static boolean isSupportedScheme(String scheme) {
        return supportedSchemes.contains(scheme);
    }

    /**
     * An unparseable string is logged and nothing is retained in the cache.
     */
    private void cacheUri(String string) {
        URI uri = null;
        try {
            uri = new URI(string);
        } catch (URISyntaxException e) {
            Log.error(TAG, STRINGS[1], e);
        }
        if (null != uri) {
            cache.retain(uri);
        }
    }
    /**
     * Loads a single URI as a round of its own, so it bumps the generation and drops the refresher
     * of any round still in flight.
     */
    private void requestUri(String string) {
        settings.getChannel().checkService();
        URI uri = null;
        try {
            uri = new URI(string);
        } catch (URISyntaxException e) {
            Log.error(TAG, STRINGS[24], e);
        }
        if (null != uri) {
            List<URI> imageUris = new LinkedList<URI>();
            imageUris.add(uri);
            loadUris(imageUris, new Reloader(this));
        }
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}

    /**
     * Keeps the application context rather than the passed context, so the loader does not hold on
     * to a shorter-lived one.
     */
    public ImageLoader(Context appContext, ConfigStore configStore, ExecutorService executor, ConnectivityGate connectivity, SdkContext settings) {
        this.appContext = appContext.getApplicationContext();
        this.configStore = configStore;
        this.settings = settings;
        // If a method lookup fails, the error is logged and construction goes on, leaving tracker
        // or reporter null.
        try {
            tracker = new BridgeBuilder(this)
                    .addMethod(STRINGS[15], ImageLoader.class.getDeclaredMethod("", String.class))
                    .bind(settings.getChannel());
            reporter = new ReflectiveProxyBuilder(this)
                    .registerMethod(STRINGS[14], ImageLoader.class.getDeclaredMethod("", String.class))
                    .build(settings.getChannel());
        } catch (NoSuchMethodException e) {
            Log.critical(TAG, STRINGS[13], e);
        }

        downloader = new Downloader(new Callbacks(this), appContext, executor, connectivity, cache);
        uriCollector = new UriCollectingSession(this);
        handlersByScheme = new HashMap<String, Converter<?, ?>>();
        // Builds one handler per supported scheme, and every handler writes into the same
        // uriCollector.
        for(String scheme : supportedSchemes) {
            handlersByScheme.put(scheme, HandlerFactory.create(uriCollector));
        }
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }

    /**
     * The runtime type check guards the cast, so a value of the wrong type becomes a JSONException
     * instead of a ClassCastException.
     */
    private static <S,T> void dispatchValue(Converter<S,T> handler, Object value) throws JSONException, BindingException {
        if (handler.getValueType().isInstance(value)) {
            handler.accept(handler.getValueType().cast(value));
        } else {
            throw new JSONException(STRINGS[12] + value);
        }
    }

    /**
     * Feeds the experiment values to the matching handlers and returns the uris they collected.
     */
    private synchronized List<URI> filterUris(List<LogEntry> logs) {
        List<Experiment> experiments = LogEntry.getExperiments(logs);
        // The collector is shared between calls, so it is cleared first; otherwise URIs from an
        // earlier call would leak into this result.
        uriCollector.clear();
        // The first JSON or binding error ends the loop, and only the URIs collected before it are
        // returned.
        try {
            for (Experiment e : experiments) {
                if (e instanceof EventMatch) {
                    EventMatch ev = (EventMatch) e;
                    if (handlersByScheme.containsKey(ev.getKey())) {
                        dispatchValue(handlersByScheme.get(ev.getKey()), ev.getValue());
                    }
                }
            }
        } catch (JSONException e) {
            Log.error(TAG, STRINGS[16], e);
        } catch (BindingException e) {
            Log.error(TAG, STRINGS[17], e);
        }
        return uriCollector.getUris();
    }

    /**
     * Loads all uris referenced by the logs and runs the refresher once done.
     *
     * @param logs List of resolved experiments
     * @param refresher Runs once loading is done
     */
    public void load(List<LogEntry> logs, Runnable refresher) {
        List<URI> uris = filterUris(logs);
        // With nothing to load, the refresher runs at once on the caller's thread without starting
        // a round.
        if (uris.isEmpty()) {
            refresher.run();
        } else {
            loadUris(uris, refresher);
        }
    }

    private synchronized void loadUris(List<URI> uris, Runnable refresher) {
        // A new round number makes results tagged with older numbers stale; for example, a
        // download for round 3 that finishes after round 4 has begun is stored but does not
        // trigger a flush.
        generation++;
        pendingUris.clear();
        pendingCallbacks.clear();
        for (URI uri : uris) {
            // Already-loaded URIs are never added to pendingUris, so a round made only of them
            // flushes straight away.
            if (!drawablesByUri.containsKey(uri)) {
                Log.debug(TAG, STRINGS[5] + uri);
                pendingUris.add(uri);
                String scheme = uri.getScheme();
                // A requestIds entry is written only when a listener exists; with no listener the
                // URI stays pending and the round does not flush through this path.
                if (scheme.equals(STRINGS[6])) {
                    if (listener != null) {
                        requestIds.put(uri, generation);
                        listener.requestImage(uri);
                    }
                }
                else if (scheme.equals(STRINGS[7]) || scheme.equals(STRINGS[10])) {
                    downloader.enqueue(uri, generation);
                }
                else if (scheme.equals(STRINGS[8])) {
                    // URIs in this branch are dropped from pendingUris, so they never hold up the
                    // round.
                    pendingUris.remove(uri);
                }
                else {
                    // URIs with any other scheme stay in pendingUris and keep the round from
                    // flushing.
                    Log.warn(TAG, STRINGS[9] + uri);
                }
            }
        }
        // The refresher is stored only after the loop, under the current round number.
        pendingCallbacks.put(generation, new ArrayList<Runnable>());
        pendingCallbacks.get(generation).add(refresher);
        // Checking right away covers the case where nothing ended up pending, for example when
        // every URI was already loaded.
        notifyGeneration(generation);
    }

    private synchronized void notifyGeneration(int requestId) {
        // Results from a superseded round update the maps but never flush.
        if (requestId != generation) {
            return;
        }
        if (pendingUris.isEmpty()) {
            configStore.post(new BatchFlushTask(this, requestId));
            ImageCache.onAllLoaded(cache);
        }
    }

    /**
     * Adds the drawable to both maps and clears the pending entry, and does nothing else; callers
     * decide whether to notify.
     */
    private synchronized void storeBitmap(URI uri, Bitmap image) {
        Drawable drawable = new BitmapDrawable(appContext.getResources(), image);
        cache.retain(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    final synchronized void onBitmapLoaded(URI uri, Bitmap image, int requestId) {
        Log.verbose(TAG, STRINGS[11] + uri);
        storeBitmap(uri, image);
        notifyGeneration(requestId);
    }

    /**
     * Decodes the base64 payload that follows the expected data URI prefix.
     */
    private byte[] decodeDataUri(String uri) throws IOException {
        // Input without the expected prefix is rejected with an IOException; otherwise a leading
        // prefix is removed and the rest is base64-decoded.
        if (!uri.startsWith(STRINGS[3])) {
            throw new IOException(STRINGS[2] + uri);
        }
        String body = uri.substring(STRINGS[4].length());
        return Base64Codec.decode(body);
    }

    public void onDownloaded(JSONObject rawMessage) {
        Bitmap image;
        try {
            // The raw bytes are cached even when the URI was never requested, while only a
            // requested URI reaches onBitmapLoaded.
            byte[] buf = decodeDataUri(rawMessage.getString(STRINGS[20]));
            image = BitmapFactory.decodeByteArray(buf, 0, buf.length);

            URI uri = new URI(rawMessage.getString(STRINGS[21]));
            cache.put(uri, buf);
            if (requestIds.containsKey(uri)) {
                onBitmapLoaded(uri, image, requestIds.get(uri));
            } else {
                Log.verbose(TAG, STRINGS[19] + uri);
            }
        } catch (JSONException e) {
            Log.exception(TAG, STRINGS[23], e);
        } catch (IOException e) {
            Log.exception(TAG, STRINGS[22], e);
        } catch (URISyntaxException e) {
            Log.exception(TAG, STRINGS[18], e);
        }
    }

    @Override
    public void loadRequest(ExperimentSource request, Runnable refresher) {
        load(request.getLogEntries(), refresher);
    }

    /**
     * Loads the URIs one at a time on the calling thread, outside the round and pending
     * bookkeeping; the first failed bitmap stops the loop, and the refresher still runs.
     */
    @Override
    public void loadRequestSync(ExperimentSource request, Runnable refresher) {
        List<URI> uris = filterUris(request.getLogEntries());
        for (URI uri : uris) {
            Bitmap bitmap = downloader.loadBitmap(uri);
            if (bitmap == null) {
                Log.warn(TAG, String.format(STRINGS[0], uri));
                break;
            }
            storeBitmap(uri, bitmap);
        }
        refresher.run();
    }

    public DrawableResolver newSession() {
        return new Session(this);
    }

    /**
     * Returns true for logs that yield no URIs; because it calls filterUris, it also resets the
     * shared URI collector.
     */
    public synchronized boolean isLoaded(List<LogEntry> logs) {
        for (URI uri : filterUris(logs)) {
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
        }
        return true;
    }

    // Strings are stored XOR-masked and unmasked once when the class is loaded
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask repeats every five characters, and since XOR undoes itself, the same
                // mask table both masks and unmasks.
                switch (i % 5) {
                    case 0:
                        mask = 15;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }
}
