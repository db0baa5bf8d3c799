package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.lang.reflect.Field;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    private static final String STATE = "{\"appKey\":\"app-key\",\"timestamp\":5,"
            + "\"source\":{\"experiments\":[{\"id\":7,\"name\":\"checkout\",\"variantName\":\"blue\"}]}}";

    private final Application app = RuntimeEnvironment.getApplication();

    private static void drainCallbacks() throws Exception {
        ThreadPools.callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get(5, TimeUnit.SECONDS);
    }

    private static List<String> pendingNames() throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : Apptimize.controller.manager.getPendingEvents()) {
            names.add(event.getString("event"));
        }
        return names;
    }

    @Test
    public void trackedEventIsStoredAndCounted() throws Exception {
        Apptimize.setup(app, "app-key");
        Apptimize.track("first");
        drainCallbacks();

        assertEquals(1, Apptimize.controller.manager.getEventCount());
        DatabaseHelper database = new DatabaseHelper(app, "events.db");
        assertEquals(1, database.count(database.getReadableDatabase()));
        database.close();
        assertEquals(Collections.singletonList("first"), pendingNames());
    }

    @Test
    public void eventsKeepTheirOrder() throws Exception {
        Apptimize.setup(app, "app-key");
        Apptimize.trackEvent("opened", EventType.NAVIGATION, Collections.<String, Object>singletonMap("screen", "home"));
        Apptimize.recordNumber("price", 2.5);
        Apptimize.recordAccumulated("total", 4.0);
        drainCallbacks();

        assertEquals(3, Apptimize.controller.manager.getEventCount());
        assertEquals(Arrays.asList("opened", "price", "total"), pendingNames());
        List<JSONObject> events = Apptimize.controller.manager.getPendingEvents();
        assertEquals("NAVIGATION", events.get(0).getString("source"));
        assertEquals("home", events.get(0).getJSONObject("data").getString("screen"));
        assertTrue(events.get(0).getLong("sequence") < events.get(1).getLong("sequence"));
    }

    @Test
    public void eventWithNoNameIsRefused() throws Exception {
        Apptimize.setup(app, "app-key");
        try {
            Apptimize.trackEvent(null, EventType.METRIC, Collections.<String, Object>emptyMap());
            fail();
        } catch (NullPointerException expected) {
            // ExperimentController.trackEventWithType refuses a null name
        }
        Apptimize.track(null);
        drainCallbacks();

        assertEquals(0, Apptimize.controller.manager.getEventCount());
    }

    @Test
    public void uploadCallReachesApiClientFailureAndKeepsEvents() throws Exception {
        Apptimize.setup(app, "app-key");
        Apptimize.track("first");
        drainCallbacks();
        try {
            ((ExperimentManager) ExperimentsTest.field(Apptimize.controller, "experimentManager")).loadFromMap(
                    JsonUtils.toMap(new JSONObject(STATE).getJSONObject("source")));
            fail();
        } catch (NullPointerException expected) {
            // ConfigTracker:122 after the state is set (bridge never built, ConfigTracker:59)
        }
        ShadowLog.clear();

        Apptimize.uploadEvents();
        // ApiClient:91 setRequestMethod("") fails
        RealtimeTest.waitFor(() -> ShadowLog.getLogsForTag(ApiClient.TAG).stream()
                .anyMatch(item -> item.throwable instanceof ProtocolException));
        drainCallbacks();
        assertEquals("first", Apptimize.controller.manager.getPendingEvents().get(0).getString("event"));
        assertEquals(2, Apptimize.controller.manager.getEventCount()); // with the upload request ReportTask stored
    }

    @Test
    public void propertySavedAfterDelayAndReadBack() throws Exception {
        Apptimize.setup(app, "app-key");
        NetworkConfig store = new NetworkConfig(new DatabaseHelper(app, "events.db"));
        ConfigTracker tracker = new ConfigTracker(store, Apptimize.sdkContext, true);
        try {
            tracker.setConfig(ExperimentState.fromJson(new JSONObject(STATE), Apptimize.sdkContext));
            fail();
        } catch (NullPointerException expected) {
            // ConfigTracker:122 calls the bridge that ConfigTracker:59 never built (empty method name); config is set
        }
        Field syncer = ConfigTracker.class.getDeclaredField("syncer");
        syncer.setAccessible(true);
        ((PropertySyncer) syncer.get(tracker)).schedule(50L);
        DatabaseHelper database = new DatabaseHelper(app, "events.db");
        RealtimeTest.waitFor(() -> database.getString(database.getReadableDatabase(), ConfigTracker.class.getName()) != null);
        database.close();

        ExperimentState state = new ConfigTracker(store, Apptimize.sdkContext, true).getConfig();
        assertEquals("app-key", state.getAppKey());
        ExperimentEntry entry = state.getSource().getList().get(0);
        assertEquals(Long.valueOf(7), entry.getId());
        assertEquals("blue", entry.getVariantName());
    }
}
