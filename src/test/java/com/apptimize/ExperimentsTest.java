/*
 * Robolectric tests for the experiment side of the SDK. Each test runs the static setup against
 * the test application and reaches private fields by reflection. The tests then check what config
 * fetching, targeting, variable lookup, code-block tests, selected ids, listeners and property
 * parsing return. Several tests expect a NullPointerException, check its top stack frame with
 * topFrame, and then assert the state that was already changed before the throw. applySnapshot is
 * the shared way to make one key resolve to a value: it loads a one-experiment config, then writes
 * a SnapshotData straight into the manager, so later lookups see experiment Checkout with variant
 * B.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {

    /**
     * The variant names used in the tests match these method names. baseline and variation1 record
     * their own names in calls, in call order. boom throws, so the caller's handling of a throwing
     * variant can be checked.
     */
    public static class Sample extends ApptimizeTest {
        final List<String> calls = new ArrayList<String>();
        public void baseline() { calls.add("baseline"); }
        public void variation1() { calls.add("variation1"); }
        public void boom() { throw new IllegalStateException("boom"); }
    }

    /**
     * Reads a private field declared on the runtime class of owner itself. getDeclaredField does
     * not search superclasses, so a field inherited from a parent class throws
     * NoSuchFieldException. The other test classes reuse this helper.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Runs the static setup, then pulls the controller's private experimentManager field, so each
     * test works on the manager that setup wired in rather than on a new one.
     */
    private static ExperimentManager setupAndGetManager() throws Exception {
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        return (ExperimentManager) field(Apptimize.controller, "experimentManager");
    }

    /**
     * Returns the throwing frame as class.method with the package prefix dropped, for example
     * ConfigTracker.setConfig; tests use it to pin where an exception started.
     */
    private static String topFrame(Throwable t) {
        StackTraceElement top = t.getStackTrace()[0];
        return top.getClassName().replace("com.apptimize.", "") + "." + top.getMethodName();
    }

    // loadFromMap stops at ConfigTracker:121 before merge(), so the snapshot merge() would save is put in place
    private static void applySnapshot(ExperimentManager manager, String key, ExperimentValue value) throws Exception {
        // The load is expected to throw NullPointerException. It is swallowed because the config
        // state set before the throw is what peekState returns below.
        try {
            manager.loadFromMap(JsonUtils.toMap(new JSONObject(
                    "{\"revision\":1,\"experiments\":[{\"id\":7,\"name\":\"Checkout\",\"key\":70,\"variantName\":\"B\"}]}")));
        } catch (NullPointerException stop) {
        }
        // Replaces the snapshot by reflection. In the new snapshot the key maps to the given value
        // and to 7, the id of the one experiment in the JSON above, and 7 is the single id in the
        // set; the state comes from the load just done.
        Field f = ExperimentManager.class.getDeclaredField("snapshot");
        f.setAccessible(true);
        f.set(manager, new SnapshotData(manager.peekState(), Collections.singletonMap(key, value),
                new HashMap<String, ExperimentValue>(), Collections.singletonMap(key, 7L), Collections.singleton(7L),
                Collections.<String>emptySet(), new ArrayList<ExperimentInfo>()));
    }

    /**
     * A fetch over a minimal request reports failure once and synchronously. Loading a bare
     * revision changes the state but leaves the snapshot null until clearSelectedIds builds one.
     */
    @Test
    public void configFetchFailsAtHiddenMethodAndApplyStopsInConfigTracker() throws Exception {
        ExperimentManager manager = setupAndGetManager();
        ApiClient api = (ApiClient) field(Apptimize.controller.requestDispatcher, "apiClient");
        final List<String> outcome = new ArrayList<String>();
        api.fetchJson("{}", null, new ResponseCallback<JSONObject>() {
            public void onResponse(JSONObject json, HttpURLConnection http) { outcome.add("response"); }
            public void onFailure() { outcome.add("failure"); }
            public void onCancel() { outcome.add("cancel"); }
            public void onTimeout() { outcome.add("timeout"); }
        });
        // Only onFailure was called, and it ran before fetchJson returned, since nothing waits
        // between the call and this check.
        assertEquals(Collections.singletonList("failure"), outcome);
        // A fetcher over the same client reports the same failed fetch as false.
        assertFalse(new JsonFetcher(api, manager).fetch("{}", null));

        Map<Object, Object> config = new HashMap<Object, Object>();
        config.put("revision", 3);
        try {
            manager.loadFromMap(config);
            fail();
        } catch (NullPointerException e) {
            assertEquals("ConfigTracker.setConfig", topFrame(e));
        }
        // The state already carries revision 3 although loadFromMap threw, while no snapshot
        // exists yet.
        assertEquals(3, manager.peekState().getSource().getRevision());
        assertNull(manager.getSnapshot());
        // clearSelectedIds reaches ExperimentManager.save and throws there; the assertSame after
        // it shows the snapshot was built from the current state before that throw.
        try {
            Apptimize.controller.clearSelectedIds();
            fail();
        } catch (NullPointerException e) {
            assertEquals("ExperimentManager.save", topFrame(e));
        }
        assertSame(manager.peekState(), manager.getSnapshot().getState());
    }

    /**
     * An attribute set on the user appears in the built context. Yet a condition written with
     * attribute, operator and value keys evaluates to null and serializes to one key, the empty
     * string.
     */
    @Test
    public void targetingReadsOnlyTheEmptyKey() throws Exception {
        setupAndGetManager();
        Apptimize.setUserAttribute(AttributeScope.DEFAULT, "country", "US");
        ConfigContext context = Apptimize.controller.buildContext();
        assertEquals("US", context.getParameters().get("country"));

        Condition condition = Condition.fromJson(
                new JSONObject("{\"attribute\":\"country\",\"operator\":\"eq\",\"value\":\"US\"}"), Apptimize.sdkContext);
        assertNull(condition.evaluate(context));
        assertEquals(Collections.singletonList(""), toList(condition.toJson().keys()));
        try {
            // A condition object whose only key is the empty string fails inside
            // Condition.fromJson.
            Condition.fromJson(new JSONObject("{\"\":\"US\"}"), Apptimize.sdkContext);
            fail();
        } catch (Exception e) {
            assertEquals("Condition.fromJson", topFrame(e));
        }
        // With an audience list and empty options, the set serializes to an object with no keys.
        ConfigurationSet set = ConfigurationSet.fromJson(
                new JSONObject("{\"audience\":[1],\"options\":{}}"), Apptimize.sdkContext);
        assertEquals(0, set.toJson().length());
    }

    /**
     * The declared default is returned until a snapshot holds a value, and a snapshot value whose
     * type name differs from the variable's falls back to the default.
     */
    @Test
    public void variableValueDefaultAppliedAndTypeMismatch() throws Exception {
        ExperimentManager manager = setupAndGetManager();
        ApptimizeVar<String> color = new ApptimizeVar<String>("color", "string", null, "red");
        assertEquals("red", Apptimize.getValue(color));

        // The snapshot key must be the variable's full name so that getValue finds the override.
        String key = VariableAccessors.getFullName(color);
        applySnapshot(manager, key, new ExperimentValue("string", false, "blue", new JSONObject()));
        assertEquals("blue", Apptimize.getValue(color));

        // Type name int against a string variable: getValue gives red, the default, not 5.
        applySnapshot(manager, key, new ExperimentValue("int", false, 5, new JSONObject()));
        assertEquals("red", Apptimize.getValue(color));
    }

    /**
     * With no override the baseline method runs, with an override the named variant runs, and an
     * exception from a variant is handed back to the caller.
     */
    @Test
    public void codeBlockTestBaselineVariantAndThrowingVariant() throws Exception {
        ExperimentManager manager = setupAndGetManager();
        Sample sample = new Sample();
        // runTest returns null on both the baseline path and the override path.
        assertNull(Apptimize.runTest("t1", sample));
        assertEquals(Collections.singletonList("baseline"), sample.calls);

        // The key is built the way code-block tests are named, and the value selects variation1
        // for test t1.
        applySnapshot(manager, NameBuilder.build("", null, "t1"),
                new OverriddenValue("t1", "variation1", false, null, new JSONObject()));
        // Cleared so the next assertion sees only the calls from the second run.
        sample.calls.clear();
        assertNull(Apptimize.runTest("t1", sample));
        assertEquals(Collections.singletonList("variation1"), sample.calls);

        // The IllegalStateException from boom comes back as the return value. If it propagated
        // instead, the test would end with that exception.
        RuntimeException thrown = Apptimize.manager.runTestWithVariant(sample, "t1", "boom");
        assertTrue(thrown instanceof IllegalStateException);
    }

    @Test
    public void testInfosSelectedIdsRestoreBaselineAndShutdown() throws Exception {
        ExperimentManager manager = setupAndGetManager();
        assertTrue(Apptimize.getTestInfo().isEmpty());

        ExperimentController controller = Apptimize.controller;
        // The set is read once and kept. The later assertions on it show the controller changes
        // this same object rather than replacing it.
        java.util.Set<?> selected = (java.util.Set<?>) field(controller, "selectedIds");
        controller.addSelectedId(5L);
        controller.addSelectedId(6L);
        controller.removeSelectedId(5L);
        // Adding 5 and 6, then removing 5, leaves only 6.
        assertEquals(Collections.singleton(6L), selected);
        controller.clearSelectedIds();
        assertTrue(selected.isEmpty());

        // After the override, test info is keyed by the experiment name and carries variant B.
        applySnapshot(manager, "string//color", new ExperimentValue("string", false, "blue", new JSONObject()));
        ApptimizeTestInfo info = Apptimize.getTestInfo().get("Checkout");
        assertNotNull(info);
        assertEquals("B", info.getEnrolledVariantName());
        Map<Long, Map<String, Object>> details = Apptimize.manager.getExperimentDetails();
        // Details are keyed by 70, the key field in the loaded JSON, not by the id 7, and that
        // entry holds one item.
        assertEquals(Collections.singleton(70L), details.keySet());
        assertEquals(1, details.get(70L).size());

        // restoreBaseline is expected to throw from ExperimentManager.restoreBaseline.
        try {
            controller.restoreBaseline();
            fail();
        } catch (NullPointerException e) {
            assertEquals("ExperimentManager.restoreBaseline", topFrame(e));
        }

        // After shutdownClient the override is gone: the experiment lookup is null and the
        // variable returns its default, red.
        controller.shutdownClient();
        assertNull(controller.getExperiment("string//color"));
        assertEquals("red", Apptimize.getValue(new ApptimizeVar<String>("color", "string", null, "red")));
    }

    /**
     * Reading an overridden variable triggers the run listener. Running the results step directly
     * notifies the processed listeners through the main looper.
     */
    @Test
    public void runListenerAndProcessedListeners() throws Exception {
        ExperimentManager manager = setupAndGetManager();
        final CountDownLatch ran = new CountDownLatch(1);
        final List<String> runs = new CopyOnWriteArrayList<String>();
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            public void onExperimentRun(String experimentName, String variantName, boolean firstParticipation) {
                runs.add(experimentName + "/" + variantName);
                ran.countDown();
            }
        });
        ApptimizeVar<String> color = new ApptimizeVar<String>("color", "string", null, "red");
        applySnapshot(manager, VariableAccessors.getFullName(color), new ExperimentValue("string", false, "blue", new JSONObject()));
        assertEquals("blue", Apptimize.getValue(color));
        // The run callback is awaited, bounded at 5 s, rather than assumed to have run inside
        // getValue; the copy-on-write list lets it be written from another thread.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertEquals("Checkout/B", runs.get(0));

        final CountDownLatch processed = new CountDownLatch(1);
        Apptimize.OnExperimentsProcessedListener listener = new Apptimize.OnExperimentsProcessedListener() {
            public void onExperimentsProcessed() { processed.countDown(); }
        };
        Apptimize.addOnExperimentsProcessedListener(listener);
        // A ResultsRunnable over an empty FetchResult is run in place, then the main looper is
        // drained so anything it posted to the main thread runs before the latch is checked.
        new ResultsRunnable(manager, new FetchResult()).run();
        ShadowLooper.idleMainLooper();
        assertTrue(processed.await(5, TimeUnit.SECONDS));
        Apptimize.removeOnExperimentsProcessedListener(listener);
        // Removing the listener takes it out of the controller's processedListeners.
        assertFalse(Apptimize.controller.processedListeners.contains(listener));
    }

    @Test
    public void waitForMetaDataAndConfigurationProperties() throws Exception {
        setupAndGetManager();
        Apptimize.setupState.getOptions().setUpdateMetaDataTimeout(60000L);
        long start = System.currentTimeMillis();
        // Even with a 60000 ms timeout option, waitForMetaData returns in under 5500 ms. The latch
        // still counts 1, so no metadata arrived during the wait.
        Apptimize.waitForMetaData("no metadata");
        assertTrue(System.currentTimeMillis() - start < 5500);
        assertEquals(1, Apptimize.metaDataLatch.getCount());

        Properties named = new Properties();
        named.setProperty("appKey", "k");
        try {
            // Properties keyed by appKey fail validation, and every getter below gives null or
            // false, so that name is not what the getters read.
            ExperimentEngine.validateProperties(named);
            fail();
        } catch (ApptimizeException expected) {
        }
        assertNull(ExperimentEngine.getAppKey(named));
        assertNull(ExperimentEngine.getUpdateInterval(named));
        assertFalse(ExperimentEngine.isOfflineMode(named));

        Properties empty = new Properties();
        // A single property under the empty name, with surrounding spaces, passes validation, and
        // each string getter returns it trimmed to 1000.
        empty.setProperty("", " 1000 ");
        ExperimentEngine.validateProperties(empty);
        assertEquals("1000", ExperimentEngine.getAppKey(empty));
        assertEquals("1000", ExperimentEngine.getEnvironmentName(empty));
        assertEquals("1000", ExperimentEngine.getOverrideUrl(empty));
        // Both interval getters give 3000, not the stored 1000.
        assertEquals(Long.valueOf(3000L), ExperimentEngine.getUpdateInterval(empty));
        assertEquals(Long.valueOf(3000L), ExperimentEngine.getRefreshInterval(empty));
        assertEquals(Boolean.FALSE, ExperimentEngine.getOptIn(empty));
        assertEquals("1000", ExperimentEngine.getProfileName(empty));
        assertFalse(ExperimentEngine.isLoggingEnabled(empty));
        // Setting that same property to true switches offline mode on, so the offline check reads
        // it as well.
        empty.setProperty("", "true");
        assertTrue(ExperimentEngine.isOfflineMode(empty));
    }

    /**
     * Copies the keys in iteration order, so the keys of a JSONObject can be compared with a list.
     */
    private static List<String> toList(java.util.Iterator<String> keys) {
        List<String> list = new ArrayList<String>();
        while (keys.hasNext()) {
            list.add(keys.next());
        }
        return list;
    }
}
