/*
 * Static entry point of the library. runSetup, holding one lock, builds the whole object graph:
 * services, storage, the events database and network configs, the API client, the experiment
 * controller, the realtime sender, the view property registry and the view root. It keeps the
 * parts in static fields that later calls read. Public methods mostly delegate: manager handles
 * variables, tests, events, attributes and listeners; controller handles uploads and pending
 * counts; activityTracker answers foreground queries. Others run one-shot task objects on the
 * calling thread. Setup must run first, because manager, controller and setupState are assigned
 * only there.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public final class Apptimize {

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstParticipation);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    /**
     * Only runSetup holds this lock, so two setups cannot interleave; the public calls below do
     * not take it.
     */
    static final Object lock = new Object();
    static final String TAG = Apptimize.class.getSimpleName();
    static int debugLevel;
    static int flowFlag;

    /**
     * Replaced by a new SessionTracker near the end of each setup.
     */
    static SessionTracker store;
    static SdkContext sdkContext;
    /**
     * Not assigned in this class; when it is set before setup, setup registers viewRoot with it.
     */
    static LifecycleSource lifecycle;
    static ActivityMonitor activityMonitor;
    /**
     * Not assigned in this class; setup adds a foreground listener only when it is non-null, and
     * isForeground reads it without a null check.
     */
    static ActivityTracker activityTracker;
    static Map valueCache = new HashMap();
    static ExperimentState cachedState;
    static SetupParams setupState;
    static SessionTracker apiGuard;
    static SessionTracker logHandler;
    /**
     * The same object as controller, assigned right after it.
     */
    static ExperimentController metricTracker;
    static ExperimentController controller;
    /**
     * Target of most public calls; assigned near the end of setup.
     */
    static ExperimentEngine manager;
    /**
     * Created once with the class, with count 1. A CountDownLatch cannot be reset, so once it
     * reaches zero, await returns at once unless this field is replaced.
     */
    static CountDownLatch metaDataLatch = new CountDownLatch(1);
    /**
     * Read when setup builds the controller, so the controller gets whatever value the field holds
     * at that moment.
     */
    static OnExperimentRunListener onExperimentRunListener;
    /**
     * Created in setup; the processed-experiments listener updates it with the controller's
     * experiments.
     */
    static ActivityViewRoot viewRoot;

    private Apptimize() {
    }

    /**
     * True on Android 9 (API level 28) and later.
     */
    static boolean shouldDeoptimize() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    static void onSessionLoggingEnabled() {
        Log.info(TAG, "session logging enabled");
    }

    /**
     * Shorthand with no options or properties; runSetup replaces both nulls with defaults.
     */
    public static void setup(Context context, String appKey) {
        setup(context, appKey, null, null);
    }

    /**
     * Reads a config Bundle with ConfigReader.read(context) and passes it along; runSetup's
     * parameters list properties before options.
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        runSetup(context, appKey, ConfigReader.read(context), properties, options);
    }

    static void runSetup(Context context, String apiKey, Bundle config, Properties configurableProperties,
                         ApptimizeOptions options) {
        synchronized (lock) {
            // Most components get the application context; SetupParams below keeps the context
            // exactly as passed in.
            Context appContext = context.getApplicationContext();
            // Null properties or options become empty defaults, so the rest of setup uses them
            // without null checks.
            Properties properties = configurableProperties == null ? new Properties() : configurableProperties;
            ApptimizeOptions settings = options == null ? new ApptimizeOptions() : options;

            DefaultSdkContext services = new DefaultSdkContext();
            // Stored in the static field first; its engine, timer factory, disk and identity
            // provider are filled in on the lines that follow.
            sdkContext = services;
            services.engine = new Engine(new EngineErrorHandler(services.getErrorReporter(), ThreadPools.backgroundExecutor));
            services.timerFactory = new TimerFactory();
            services.disk = new Disk(appContext.getFilesDir());
            ApptimizeStorage.initialize(services);
            ConnectivityGate connectivity = new ConnectivityGate(appContext, null, services);
            // The stored string read here becomes the user id given to the identity provider, the
            // controller and the sender.
            String userId = AppEnvironment.getStoredString(appContext, services);
            services.identityProvider = new IdentityProvider(userId);

            // One events database backs both NetworkConfig objects. backend goes to the event
            // manager, sync state, config tracker, controller and engine; fallback goes only to
            // the controller and engine.
            DatabaseHelper database = new DatabaseHelper(appContext, "events.db");
            NetworkConfig backend = new NetworkConfig(database);
            NetworkConfig fallback = new NetworkConfig(database);
            ConfigUpdater updater = new ConfigUpdater();
            ApptimizeManager events = new ApptimizeManager(backend, new Clock(), updater, new Registry(), services,
                    new SyncState(backend), new TaskExecutor(ThreadPools.callbackExecutor));
            ConfigTracker configTracker = new ConfigTracker(backend, services, true);
            ApiClient apiClient = new ApiClient(new Settings(settings.getServerUrl()), new Random(),
                    new AppInfo(appContext.getPackageName(), apiKey), apiKey, services, connectivity);
            // Shared by ImageLoader and the view tracker, and used to schedule view-root updates
            // after experiments are processed.
            final ConfigStore viewStore = new ConfigStore();
            ImageLoader imageLoader = new ImageLoader(appContext, viewStore, ThreadPools.backgroundExecutor,
                    connectivity, services);
            AttributeStore attributes = new AttributeStore();
            // Only an explicit FALSE from getOptIn opts out; TRUE or null leave optedOut false.
            // The flag goes to both the controller and the sender.
            boolean optedOut = Boolean.FALSE.equals(ExperimentEngine.getOptIn(properties));
            controller = new ExperimentController(configTracker, events, updater, new MetricsRecorder(), attributes,
                    new FeatureFlagStore(), new GroupStore(new DeviceInfo(new HashMap<String, Object>())),
                    new ParticipationTracker(), onExperimentRunListener, null, attributes, apiKey, userId,
                    new HashMap<String, Object>(), new HashMap<String, Object>(), backend, fallback, imageLoader,
                    new RequestDispatcher(apiClient), appContext, services, new TimeProvider(), optedOut, false);
            metricTracker = controller;
            RealtimeConnection realtime = new RealtimeConnection(settings.getRealtimeUrl(),
                    new DefaultConnectionFactory(services.getMonitor()), services);
            // Utils.getSessionId() is read once here, and the sender keeps that id.
            final MessageSender sender = new MessageSender(apiKey, Utils.getSessionId(), userId, realtime,
                    controller, new SettingsStore(new RefreshCallback(controller)), services, optedOut);
            // Registry of view properties that can be changed: AutoCompleteBindings adds its own
            // entries, then left padding, top padding and text size are added, each with its
            // converter and setter.
            PropertyRegistry logTags = new PropertyRegistry();
            AutoCompleteBindings.register(logTags);
            logTags.add(Property.create("paddingLeft", Cache.NUMBER, (Converter) new IntSetter(),
                    new ViewPaddingLeftSetter(View.class, Number.class, "paddingLeft")));
            logTags.add(Property.create("paddingTop", Cache.NUMBER, (Converter) new IntSetter(),
                    new ViewPaddingTopSetter(View.class, Number.class, "paddingTop")));
            logTags.add(Property.create("textSize", Cache.NUMBER, new FloatConverter(),
                    new TextViewSizeSetter(TextView.class, Float.class, "textSize")));
            viewRoot = new ActivityViewRoot(new ViewNodeTracker(appContext.getClassLoader(), logTags, viewStore,
                    new Recorder(new ExperimentsListener(sender)), services));
            // Each time experiments are processed, the view-root update is scheduled on viewStore
            // instead of running inside the listener. When it runs, it reads the static viewRoot
            // and controller fields, so after a later setup it uses the newer objects.
            controller.addProcessedListener(new OnExperimentsProcessedListener() {
                @Override
                public void onExperimentsProcessed() {
                    viewStore.schedule(new Runnable() {
                        @Override
                        public void run() {
                            viewRoot.update(controller.getExperiments());
                        }
                    });
                }
            });
            manager = new ExperimentEngine(controller, sender, services, appContext, apiKey, backend, fallback,
                    settings, properties);
            store = new SessionTracker(appContext, services, false, false);
            DebugLogger.setup(services, appContext);

            // setupState keeps the options object itself; waitForMetaData reads its options from
            // here.
            setupState = new SetupParams(context, apiKey, config, properties, settings);
            // SetupTask runs on this thread, still under the lock, after every static part above
            // has been assigned.
            new SetupTask(setupState).run();
            if (lifecycle != null) {
                lifecycle.register(viewRoot);
            }
            // The sender connects only after the view root and lifecycle registration are in
            // place.
            sender.connect();
            // With a tracker present, foreground and background changes switch the sender's
            // background flag; without one, no listener is added.
            if (activityTracker != null) {
                activityTracker.addListener(new ForegroundListener() {
                    @Override
                    public void onForeground(android.app.Activity activity) {
                        sender.setInBackground(false);
                    }

                    @Override
                    public void onBackground() {
                        sender.setInBackground(true);
                    }
                });
            }
        }
    }

    /**
     * Runs a MetricTask with only the event name, on the calling thread.
     */
    public static void track(String eventName) {
        new MetricTask(eventName).run();
    }

    /**
     * Runs a ReportTask first, then calls flushPending on the controller's dispatcher; both happen
     * on the calling thread, in that order.
     */
    public static void uploadEvents() {
        new ReportTask(controller).run();
        controller.requestDispatcher.flushPending();
    }

    public static void reset(boolean setupAgain) {
        new ResetTask(setupAgain).run();
    }

    /**
     * Goes through ExperimentRunNotifier; it does not assign the onExperimentRunListener field
     * here.
     */
    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        new ExperimentRunNotifier(listener).run();
    }

    /**
     * Uses the options stored by setup, so it requires setup to have run; the reason string is
     * wrapped in an UpdateReason.
     */
    public static void waitForMetaData(String reason) {
        new UpdateMetaDataTask(setupState.getOptions(), new UpdateReason(reason)).run();
    }

    public static <T> T getValue(ApptimizeVar<T> variable) {
        return manager.getVariableValue(variable);
    }

    /**
     * Returns, rather than throws, whatever RuntimeException the engine hands back.
     */
    public static RuntimeException runTest(String testName, ApptimizeTest test) {
        return manager.runNamedTest(testName, test);
    }

    public static void trackEvent(String eventName, EventType eventType, Map<String, Object> attributes) {
        manager.trackEvent(eventName, eventType, attributes);
    }

    /**
     * Takes a double, so an int argument such as 42 widens to 42.0; recordAccumulated below does
     * the same.
     */
    public static void recordNumber(String name, double value) {
        manager.recordNumber(name, value);
    }

    public static void recordAccumulated(String name, double value) {
        manager.recordAccumulated(name, value);
    }

    public static void setUserAttribute(AttributeScope scope, String key, Object value) {
        manager.setUserAttribute(scope, key, value);
    }

    public static void clearUserAttributes(AttributeScope scope) {
        manager.clearUserAttribute(scope);
    }

    public static Map<String, Object> getUserAttributes(AttributeScope scope) {
        return manager.getUserAttributes(scope);
    }

    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        return manager.getExperiments();
    }

    public static String getUserId() {
        return manager.getUserId();
    }

    public static void addOnExperimentRunListener(OnExperimentRunListener listener) {
        manager.addRunListener(listener);
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        manager.addProcessedListener(listener);
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        manager.removeProcessedListener(listener);
    }

    /**
     * Counts events held by controller.manager, not by the static manager field of this class.
     */
    public static int getPendingEventCount() {
        return controller.manager.getEventCount();
    }

    /**
     * Requires activityTracker to have been set before the call.
     */
    public static boolean isForeground() {
        return activityTracker.isForeground();
    }
}
