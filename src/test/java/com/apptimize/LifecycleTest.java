/*
 * Robolectric tests for the lifecycle side of the SDK. Starting and stopping activities moves the
 * tracker between foreground and background and the engine between idle and paused. Other tests
 * drive the hook callbacks for shown and visible activities, the connectivity gate's offline
 * switch, environment and device-id values, and the session tracker's log switch and cache file.
 * Each test begins with the static setup against the test application. Several tests expect an
 * exception type and then assert the state that was set before it.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * Carries the explicit-enable annotation; isExplicitlyEnabled reports true for it and false
     * for a plain Activity.
     */
    @ApptimizeExplicitlyEnabled
    static class EnabledActivity extends Activity {
    }

    /**
     * Records each callback name in call order, so a test can assert which outcome a fetch
     * produced and that it came only once.
     */
    static class Recorder implements ResponseCallback<JSONObject> {
        final List<String> calls = new ArrayList<>();
        @Override public void onResponse(JSONObject response, HttpURLConnection connection) { calls.add("response"); }
        @Override public void onFailure() { calls.add("failure"); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onTimeout() { calls.add("timeout"); }
    }

    private static Application setup() {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        return app;
    }

    @Test
    public void activityLifecycleDrivesForegroundBackgroundAndEngine() throws Exception {
        setup();
        assertTrue(Apptimize.lifecycle instanceof LifecycleHub);
        final CountDownLatch foreground = new CountDownLatch(1);
        final CountDownLatch background = new CountDownLatch(1);
        Apptimize.activityTracker.addListener(new ForegroundListener() {
            @Override public void onForeground(Activity activity) { foreground.countDown(); }
            @Override public void onBackground() { background.countDown(); }
        });
        Engine engine = Apptimize.sdkContext.getEngine();

        // setup() drives create, start and resume. The foreground latch is already at zero right
        // afterwards, so the foreground call was made during those steps.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(0, foreground.getCount());
        assertTrue(Apptimize.activityTracker.isForeground());
        assertSame(first.get(), Apptimize.activityMonitor.registry.currentActivity);
        assertEquals(Connection.STATE_IDLE, engine.getState());

        // After pause and stop, the registry drops the activity and the engine pauses at once,
        // while the background call arrives later and is awaited.
        first.pause().stop();
        assertNull(Apptimize.activityMonitor.registry.currentActivity);
        assertEquals(Connection.STATE_PAUSED, engine.getState());
        assertTrue(background.await(5, TimeUnit.SECONDS));
        assertFalse(Apptimize.activityTracker.isForeground());

        // A second activity brings the tracker back to foreground and the engine back to idle.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(Apptimize.activityTracker.isForeground());
        assertEquals(Connection.STATE_IDLE, engine.getState());
    }

    @Test
    public void shownAndVisibleCallbacksFeedTheHookLifecycle() throws Exception {
        Application app = setup();
        // The monitor and tracker are built by hand on one hook source, so each callback can be
        // fed to them directly.
        HookLifecycleSource hooks = new HookLifecycleSource(app.getClassLoader());
        ActivityMonitor monitor = new ActivityMonitor(hooks, Apptimize.sdkContext, Apptimize.store);
        ActivityTracker tracker = new ActivityTracker(hooks, Apptimize.sdkContext, Apptimize.store);
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        // The visible callback alone marks the tracker foreground but leaves the monitor's current
        // activity unset; only the shown callback sets it.
        new ActivityVisibleCallback(hooks).handleCall(null, activity, null);
        assertTrue(tracker.isForeground());
        assertNull(monitor.registry.currentActivity);
        new ActivityShownCallback(hooks).handleCall(null, activity, null);
        assertSame(activity, monitor.registry.currentActivity);

        // stopped, then restarted: the activity is visible again and the background timer (600 ms) finds it so
        ActivityTrackerCallbacks callbacks = new ActivityTrackerCallbacks(tracker);
        callbacks.onActivityStopped(activity);
        callbacks.onActivityRestarted(activity);
        // Sleeping 1000 ms leaves 400 ms beyond the timer for it to run before the check.
        Thread.sleep(1000);
        assertTrue(tracker.isForeground());
    }

    @Test
    public void forcedOfflineTimesOutAndBackOnlineSendsAgain() throws Exception {
        setup();
        // Reaches the client's connectivity gate by reflection through the shared field helper.
        ApiClient api = (ApiClient) ExperimentsTest.field(Apptimize.controller.requestDispatcher, "apiClient");
        ConnectivityGate gate = (ConnectivityGate) ExperimentsTest.field(api, "connectivityGate");
        assertFalse(gate.isOffline());

        // the switch is set, then the bridge the hidden method name never built stops it (ConnectivityGate:26,99)
        assertThrows(NullPointerException.class, () -> gate.setOffline(true));
        assertTrue(gate.isOffline());
        Recorder offline = new Recorder();
        // While offline, the fetch reports only timeout, with no failure.
        api.fetchJson("{}", null, offline);
        assertEquals(List.of("timeout"), offline.calls);

        assertThrows(NullPointerException.class, () -> gate.setOffline(false));
        assertFalse(gate.isOffline());
        // Logs are cleared so the check below sees only entries from the online send.
        ShadowLog.clear();
        Recorder online = new Recorder();
        api.fetchJson("{}", null, online);
        // Back online, the fetch is attempted and reports failure once.
        assertEquals(List.of("failure"), online.calls);
        // the send stops at the hidden HTTP method (ApiClient:91)
        assertTrue(ShadowLog.getLogsForTag(ApiClient.TAG).stream().anyMatch(i -> i.throwable instanceof ProtocolException));
    }

    @Test
    public void environmentValues() throws Exception {
        Application app = setup();
        SdkContext context = Apptimize.sdkContext;
        // The stored device id, used below to derive the device name.
        String id = AppEnvironment.getStoredString(app, context);

        assertFalse(AppEnvironment.isDebuggable(app, context));
        // The name is the model, a space, and the first 6 characters of the id; for an id starting
        // a1b2c3 it ends in a1b2c3.
        assertEquals(Build.MODEL + " " + id.substring(0, 6), AppEnvironment.getDeviceName(new ApptimizeOptions(), id));
        assertTrue(AppEnvironment.getDeviceDescription().endsWith(" " + Build.MODEL));
        // The SDK version is SDK_INT written as a decimal string.
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), AppEnvironment.getSdkVersion());
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
                AppEnvironment.getAppVersionName(app));
        assertTrue(AppEnvironment.isMainThread());
        assertFalse(AppEnvironment.isExplicitlyEnabled(Robolectric.buildActivity(Activity.class).get()));
        assertTrue(AppEnvironment.isExplicitlyEnabled(Robolectric.buildActivity(EnabledActivity.class).get()));
        // all device-info keys are the same hidden string (AppEnvironment:134-138)
        assertEquals(AppEnvironment.getAppVersionName(app), AppEnvironment.buildDeviceInfo(app, false).opt(""));
        // getSystemService("") is null (AppEnvironment:289-291); exec("") has no command (AppEnvironment:169)
        assertThrows(NullPointerException.class, () -> AppEnvironment.isMainProcess(app));
        assertThrows(IllegalArgumentException.class, () -> AppEnvironment.isEmulator(context));
    }

    @Test
    public void deviceIdIsStoredReadAndCleared() throws Exception {
        Application app = setup();
        SdkContext context = Apptimize.sdkContext;
        ApptimizeStorage storage = ApptimizeStorage.getInstance();
        String id = AppEnvironment.getStoredString(app, context);
        // The id must survive parsing and printing unchanged, so it is stored as a canonical
        // lowercase UUID string; a second read returns the same id.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, AppEnvironment.getStoredString(app, context));

        // the offline Boolean is read under the GUID's hidden key (ConnectivityGate:32, GuidProvider prefKeys)
        assertThrows(ClassCastException.class, () -> new ConnectivityGate(app, null, context));

        // Clearing storage drops the id, so the next read creates a new one.
        storage.clear(app);
        assertNotEquals(id, AppEnvironment.getStoredString(app, context));

        // ProcessLock on new File(filesDir, "") cannot open (ApptimizeStorage:113): every task is skipped,
        // and each read gives its fallback
        storage.initStorage(app);
        try {
            assertNull(AppEnvironment.getStoredString(app, context));
            assertTrue(storage.getBoolean(app, "flag", true));
        } finally {
            // initStorage changed the shared singleton, so its static instance field is set back
            // to null in finally, even when an assertion above fails.
            Field instance = ApptimizeStorage.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void sessionLogAndCacheFile() throws Exception {
        Application app = setup();
        SdkContext context = Apptimize.sdkContext;
        SessionTracker log = Apptimize.store;
        // logMessage returns whether the message was taken: true while enabled and false after
        // setEnabled(false).
        assertTrue(log.logMessage(ApptimizeOptions.LogLevel.INFO, "tag", "on"));
        log.setEnabled(false);
        assertFalse(log.logMessage(ApptimizeOptions.LogLevel.INFO, "tag", "off"));
        assertTrue(log.isDisabled());
        // setup's tracker has no cache file
        assertThrows(NullPointerException.class, log::readCacheFile);

        // A second tracker built with the last two flags false and true; its cache file is named
        // by the session id inside the cache directory.
        SessionTracker remote = new SessionTracker(app, context, false, true);
        File cache = new File(app.getCacheDir(), Utils.getSessionId());
        // getBytes("") (SessionTracker:268) fails after the file is opened
        assertFalse(remote.writeCacheFile("id"));
        assertEquals(0, cache.length());
        assertTrue(cache.exists());
        // new Scanner(file, "") (SessionTracker:162), also in the constructor
        assertThrows(IllegalArgumentException.class, remote::readCacheFile);
        assertThrows(IllegalArgumentException.class, () -> new SessionTracker(app, context, false, true));
        // Once the file is deleted, readCacheFile returns null rather than throwing.
        remote.deleteCacheFile();
        assertFalse(cache.exists());
        assertNull(remote.readCacheFile());

        ShadowLog.clear();
        // Sending events logs the PRIMARY_CONFIG error name under the ErrorReporter tag and leaves
        // a flag file, which reset(false) removes.
        remote.sendPendingEvents(context);
        assertEquals(ErrorCode.PRIMARY_CONFIG.name(), ShadowLog.getLogsForTag("ErrorReporter").get(0).msg);
        File flags = FlagFiles.getFile(app, "");
        assertTrue(flags.isFile());
        Apptimize.reset(false);
        assertFalse(flags.exists());

        // DebugLogger stays inert: DebugFlags.DEBUG is a guard flag
        String[] files = app.getFilesDir().list();
        DebugLogger.setup(context, app);
        DebugLogger.enable();
        DebugLogger.logValue("tag", "value");
        DebugLogger.close();
        assertEquals(files.length, app.getFilesDir().list().length);
    }
}
