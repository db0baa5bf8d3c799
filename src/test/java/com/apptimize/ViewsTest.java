/*
 * Robolectric tests for applying experiment changes to views and for the image loader. applyConfig
 * pushes a config through the manager and expects two NullPointerExceptions along the way. It then
 * runs the results step itself and polls until the caller's check sees the change on screen. The
 * view tests read the root node's state, and the image test writes a PNG to the files directory
 * and checks loading, caching and cache cleanup.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /**
     * Its content view is a frame holding one TextView set to before, so there is a real view tree
     * for changes to land on.
     */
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

    /**
     * A parameter set over an empty map, used for both path steps of the log entry in the image
     * test.
     */
    private static final ParameterSet ANY = new ParameterSet(Collections.<String, Object>emptyMap());
    private Application app;
    private ImageLoader images;
    private ExperimentRepository config;

    /**
     * Runs before each test: a fresh setup, an image loader over a new ConfigStore and the shared
     * background executor, and a repository built from an empty JSON object.
     */
    @Before
    public void setUp() throws JSONException {
        app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        images = new ImageLoader(app, new ConfigStore(), ThreadPools.backgroundExecutor, null, Apptimize.sdkContext);
        config = ExperimentRepository.fromJson(new JSONObject(), Apptimize.sdkContext);
    }

    // A config whose one log entry matches the content view and whose one node holds a rule set that the experiment
    // gate evaluates, through the program's own steps
    private static void applyConfig(String values, BooleanSupplier applied) throws Exception {
        ExperimentManager manager = (ExperimentManager) ExperimentsTest.field(Apptimize.controller, "experimentManager");
        try {
            manager.loadFromMap(JsonUtils.toMap(new JSONObject("{\"revision\":1,\"experiments\":[{\"id\":7}],\"nodes\":[{\"sets\":[{}]}],"
                    + "\"logEntries\":[{\"path\":[{},{}],\"values\":" + values + "}]}")));
            fail();
        } catch (NullPointerException expected) {
            // ConfigTracker:122, the bridge that ConfigTracker:59 never built (empty method name); the state is set
        }
        try {
            Apptimize.controller.clearSelectedIds();
            fail();
        } catch (NullPointerException expected) {
            // merge sets the snapshot, then save stops at ExperimentManager:331 (bridge of :99-101) before
            // reportEvaluation posts the ResultsRunnable that is run here
        }
        // Run here directly so the evaluated state reaches the listeners and the views.
        new ResultsRunnable(manager, new FetchResult()).run();
        // the change arrives through the main looper, a worker pool and the callback thread: wait until it is seen
        RealtimeTest.waitFor(() -> {
            // Each poll drains the main looper first, so work posted to the main thread runs
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            return applied.getAsBoolean();
        });
    }

    /**
     * A paddingLeft value of 17 in the log entry for variant 7 changes the content view's left
     * padding from 0 to 17.
     */
    @Test
    public void experimentViewChangeIsAppliedToTheActivityContentView() throws Exception {
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertEquals(0, content.getPaddingLeft());

        applyConfig("[{\"variantId\":7,\"event\":\"padding-matched\",\"key\":\"paddingLeft\",\"value\":17}]",
                () -> content.getPaddingLeft() == 17);

        assertEquals(17, content.getPaddingLeft());
        ViewNodeImpl node = (ViewNodeImpl) Apptimize.viewRoot.node;
        // ViewNodeTracker:54 Class.forName("") — the children are never tracked
        assertTrue(node.collectChildren().isEmpty());

        // ViewTracker:77 hooks no setter, so an app call is kept until the next refresh re-applies the change
        content.setPadding(3, 0, 0, 0);
        // Draining the looper keeps the app's padding of 3; only the explicit refresh puts 17
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, content.getPaddingLeft());
        node.refresh();
        assertEquals(17, content.getPaddingLeft());

        try {
            Apptimize.controller.restoreBaseline();
            fail();
        } catch (NullPointerException expected) {
            // ExperimentManager's bridge is never built (hidden method name)
        }
        // An empty update clears the node's pending values but leaves the applied 17 on the view.
        Apptimize.viewRoot.update(Collections.<LogEntry>emptyList());
        assertTrue(node.pendingValues.isEmpty());
        assertEquals(17, content.getPaddingLeft());
    }

    @Test
    public void shownHiddenActionsArriveButSnapshotStopsAtHiddenKeys() throws Exception {
        Robolectric.buildActivity(ContentActivity.class).setup();
        // Two actions for variant 7, one of kind shown and one of kind hidden, arrive in that
        // order on the root node's current state.
        applyConfig("[{\"variantId\":7,\"event\":\"shown-event\",\"kind\":\"shown\"},"
                + "{\"variantId\":7,\"event\":\"hidden-event\",\"kind\":\"hidden\"}]",
                () -> ((ViewNodeImpl) Apptimize.viewRoot.node).currentState.getElements().size() == 2);
        List<ActionRecord> actions = ((ViewNodeImpl) Apptimize.viewRoot.node).currentState.getElements();
        assertEquals(Arrays.asList("shown", "hidden"), Arrays.asList(actions.get(0).getKind(), actions.get(1).getKind()));

        try {
            // Serializing the root node throws JSONException.
            Apptimize.viewRoot.node.toJson();
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof JSONException);
        }
    }

    @Test
    public void imageFromFileIsLoadedCachedAndCleaned() throws Exception {
        File file = new File(app.getFilesDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 4 by 4 ARGB PNG is written to the files directory and addressed by a file URI.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        URI uri = URI.create("file://" + file.getAbsolutePath());
        // the form BitmapDrawableJsonConverter.toJson writes: every key is its empty hidden string
        JSONObject image = new JSONObject().put("", uri.toString());
        // One log entry with two ANY steps and an image event for variant 7.
        config.getLogEntries().add(new LogEntry(Arrays.asList(ANY, ANY),
                Arrays.<Experiment>asList(new EventMatch(7L, "image", "file", image))));
        final int[] refreshed = {0};
        Runnable refresher = () -> refreshed[0]++;

        // By the time the looper idles, the asynchronous request has not called the refresher or
        // marked the entries loaded.
        images.loadRequest(config, refresher);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, refreshed[0]);
        assertFalse(images.isLoaded(config.getLogEntries()));

        // The synchronous request calls the refresher exactly once and marks the entries loaded; a
        // new session then decodes the URI to a BitmapDrawable.
        images.loadRequestSync(config, refresher);
        assertEquals(1, refreshed[0]);
        assertTrue(images.isLoaded(config.getLogEntries()));
        assertTrue(images.newSession().loadDrawable(uri) instanceof BitmapDrawable);

        File cacheDir = Downloader.getCacheDir(app);
        // The cached copy is named by the downloader's cacheName for the URI, and a second file
        // named stale is added beside it.
        File cached = new File(cacheDir, images.downloader.cacheName(uri));
        File stale = new File(cacheDir, "stale");
        assertTrue(cached.isFile());
        assertTrue(stale.createNewFile());
        // onAllLoaded deletes the unrelated file in the background while the cached image stays.
        ImageCache.onAllLoaded(images.cache);
        RealtimeTest.waitFor(() -> !stale.exists());
        assertTrue(cached.isFile());

        // A state list whose single entry holds the pressed state; converting it is expected to
        // throw JSONException.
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
