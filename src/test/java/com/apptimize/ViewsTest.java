package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    public static class ContentActivity extends Activity {
        TextView text;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            text = new TextView(this);
            text.setText("before");
            frame.addView(text);
            setContentView(frame);
        }
    }

    private static final ParameterSet ANY = new ParameterSet(Collections.<String, Object>emptyMap());
    private final List<String> recorded = new ArrayList<>();
    private Application app;
    private ViewTracker2 tracker;
    private ActivityViewRoot root;
    private ImageLoader images;
    private ExperimentRepository config;

    @Before
    public void setUp() throws JSONException {
        app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        LogTags2 logTags = new LogTags2();
        AutoCompleteBindings.register(logTags);
        logTags.add(Property.create("paddingLeft", Cache.NUMBER, (Converter) new IntSetter(),
                new ViewPaddingLeftSetter(View.class, Number.class, "paddingLeft")));
        ConfigStore store = new ConfigStore();
        EventSink sink = new EventSink() {
            @Override
            public void onParticipated(long participation) {}

            @Override
            public void recordEvent(String eventName, EventType source, Map<String, Object> properties) {
                recorded.add(eventName);
            }
        };
        tracker = new ViewTracker2(app.getClassLoader(), logTags, store, new Recorder(sink), Apptimize.sdkContext);
        root = new ActivityViewRoot(tracker);
        Apptimize.lifecycle.register(root);
        images = new ImageLoader(app, store, ThreadPools.backgroundExecutor, null, Apptimize.sdkContext);
        config = ExperimentRepository.fromJson(new JSONObject(), Apptimize.sdkContext);
    }

    private void applyConfig(Experiment... values) {
        config.getLogEntries().add(new LogEntry(Arrays.asList(ANY, ANY), Arrays.asList(values)));
        List<ImageCallback> chain = Arrays.asList(new DispatchingExecutor(new TimeProvider()), new DirectExecutor(), images);
        ExperimentManager.wrapCallback(config, EventSinks.of(chain), () -> root.update(config.getLogEntries())).run();
    }

    @Test
    public void experimentViewChangeIsAppliedToTheActivityContentView() {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(0, content.getPaddingLeft());

        applyConfig(new EventMatch(7L, "padding-matched", "paddingLeft", 17));

        assertEquals(17, content.getPaddingLeft());
        assertEquals(Collections.singletonList("padding-matched"), recorded);
        // ViewTracker2:54 Class.forName("") — the children are never tracked
        assertNull(tracker.get(activity.text));

        // ViewTracker:77 hooks no setter, so an app call is kept until the next refresh re-applies the change
        content.setPadding(3, 0, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, content.getPaddingLeft());
        root.node.refresh();
        assertEquals(17, content.getPaddingLeft());

        try {
            Apptimize.controller.restoreBaseline();
            fail();
        } catch (NullPointerException expected) {
            // ExperimentManager's bridge is never built (hidden method name)
        }
        root.update(Collections.<LogEntry>emptyList());
        assertTrue(((ViewNodeImpl) root.node).pendingValues.isEmpty());
        assertEquals(17, content.getPaddingLeft());
    }

    @Test
    public void snapshotAndShownHiddenEventsStopAtHiddenKeys() {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        applyConfig(new ActionRecord(7L, "shown-event", "shown"), new ActionRecord(7L, "hidden-event", "hidden"));
        assertEquals(Arrays.asList("shown-event", "hidden-event"), recorded);

        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.setVisibility(View.GONE);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, recorded.size());

        try {
            root.node.toJson();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void imageFromFileIsLoadedCachedAndCleaned() throws Exception {
        File file = new File(app.getFilesDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        URI uri = URI.create("file://" + file.getAbsolutePath());
        // the form BitmapDrawableJsonConverter.toJson writes: every key is its empty hidden string
        JSONObject image = new JSONObject().put("", uri.toString());
        config.getLogEntries().add(new LogEntry(Arrays.asList(ANY, ANY),
                Arrays.<Experiment>asList(new EventMatch(7L, "image", "file", image))));
        final int[] refreshed = {0};
        Runnable refresher = () -> refreshed[0]++;

        images.loadRequest(config, refresher);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, refreshed[0]);
        assertFalse(images.isLoaded(config.getLogEntries()));

        images.loadRequestSync(config, refresher);
        assertEquals(1, refreshed[0]);
        assertTrue(images.isLoaded(config.getLogEntries()));
        assertTrue(images.newSession().loadDrawable(uri) instanceof BitmapDrawable);

        File cacheDir = Downloader.getCacheDir(app);
        File cached = new File(cacheDir, images.downloader.cacheName(uri));
        File stale = new File(cacheDir, "stale");
        assertTrue(cached.isFile());
        assertTrue(stale.createNewFile());
        ImageCache.onAllLoaded(images.cache);
        for (int i = 0; i < 100 && stale.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(stale.exists());
        assertTrue(cached.isFile());

        JSONObject states = new JSONObject().put("", new JSONArray().put(
                new JSONObject().put("", new JSONArray().put(android.R.attr.state_pressed))));
        try {
            new StateListDrawableConverter(images.newSession()).fromJson(states);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }
}
