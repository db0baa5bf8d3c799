/*
 * Coordinates an experiment client. The constructor wires the tracker, stores, recorder and
 * dispatcher into an ExperimentManager, then starts a first refresh. A refresh compares
 * attributes, then asks the manager to fetch and apply a configuration; its callback later reaches
 * finishRefresh, while applyFetchedState resets activations, trims queued events and schedules
 * background refresh and sync tasks. Participation and event calls update the MetricsRecorder and
 * ApptimizeManager under the instance lock, then ask the RequestDispatcher for an update; listener
 * callbacks often run outside that lock. Shared state (selectedIds, activatedIds, pendingCount,
 * shutDown) is guarded by the monitor, and many entry points return early once shutDown is set.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ExperimentController {

    /**
     * Lookup table used by index throughout the class for log text, map keys and reflective names,
     * so the position of each entry matters.
     */
    private static final String[] strings;

    static final String LOG_TAG;

    static {
        // Every entry is run through decode at class load, and the result at the same index lands
        // in strings.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", ""
        };
        // Built in a separate array and assigned to the final field only once every entry is
        // decoded.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        strings = decoded;
        LOG_TAG = ExperimentController.class.getSimpleName();
    }

    // XORs every character with a repeating five-value key
    private static String decode(String value) {
        // toCharArray returns a fresh array, so the caller's string is left untouched while
        // characters are rewritten in place.
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            // The key repeats every five characters; for example position 7 gives 7 % 5 = 2, so
            // that character is XORed with 99.
            switch (position % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 123;
                    break;
            }
            // XOR is its own inverse, so running decode twice on a string returns the original
            // characters.
            chars[position] = (char) (chars[position] ^ key);
        }
        // Interning makes equal decoded values share one String instance.
        return new String(chars).intern();
    }

    private final IdentityProvider identityProvider;
    private final ConfigTracker configTracker;
    final RequestDispatcher requestDispatcher;
    private final ExperimentManager experimentManager;
    final ApptimizeManager manager;
    private final ConfigUpdater updater;
    private final MetricsRecorder metricsRecorder;
    private final AttributeStore attributeStore;
    private final FeatureFlagStore featureFlagStore;
    private final GroupStore groupStore;
    private final ParticipationTracker participationTracker;

    final boolean optedOut;
    private final boolean reflectionHooksEnabled;

    private final String userId;
    private final ValueSource overrides;
    private final Context context;
    private final TaskExecutor executor;

    /**
     * Its options decide whether adjustPendingRuns counts locally or forwards through
     * bridgeRegistration.
     */
    private SdkContext sdkContext;
    private Apptimize.OnExperimentRunListener runListener;
    /**
     * Stays null when building the registration throws NoSuchMethodException in the constructor.
     */
    private ReflectionHook bridgeRegistration;
    /**
     * Running total kept by adjustPendingRuns; experimentManager.release is called only when it
     * returns to exactly zero.
     */
    private int pendingCount = 0;

    // set once the client has been shut down
    volatile boolean shutDown = false;

    /**
     * Copy-on-write lists let listener loops iterate without the lock while other threads add or
     * remove entries.
     */
    List<Task> tasks = new CopyOnWriteArrayList<Task>();
    List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    private List<EventSink> eventListeners = new CopyOnWriteArrayList<EventSink>();

    /**
     * Cleared on every applyFetchedState; Set.add returning false is what stops an experiment's
     * participation from being recorded twice in one cycle.
     */
    private final Set<Long> activatedIds = new HashSet<Long>(); // ids already activated
    /**
     * Taken from the stored configuration's active ids when one exists, otherwise empty; add,
     * remove and clear calls edit it and updateStateWithIds writes it back.
     */
    private final Set<Long> selectedIds;

    /**
     * Both stay null unless initReflection finds the hook class and its methods;
     * reportParticipation needs both.
     */
    private Method participationMethod = null;
    private Method currentTestsMethod = null;
    private TimeProvider timeProvider;

    /**
     * Field order matters: experimentManager must exist before the closing refresh, because
     * buildContext reads state through it.
     */
    public ExperimentController(ConfigTracker configTracker, ApptimizeManager manager,
            ConfigUpdater updater, MetricsRecorder metricsRecorder, AttributeStore attributeStore, FeatureFlagStore featureFlagStore, GroupStore groupStore, ParticipationTracker participationTracker, Apptimize.OnExperimentRunListener onExperimentRunListener, List<Apptimize.OnExperimentsProcessedListener> processedListeners, final ValueSource overrides, String appKey,
            String userId,
            Map<String, Object> attributes, Map<String, Object> customAttributes, NetworkConfig
            backend, NetworkConfig fallback, ImageCallback imageCallback,
            RequestDispatcher requestDispatcher,
            Context context,
            SdkContext config,
            TimeProvider timeProvider,
            final boolean optedOut,
            boolean reflectionHooksEnabled) {

        // The identity provider comes from the SdkContext and is read again by refreshIdentity.
        this.identityProvider = config.getIdentityProvider();
        this.configTracker = configTracker;
        this.manager = manager;
        this.updater = updater;
        this.metricsRecorder = metricsRecorder;
        this.attributeStore = attributeStore;
        this.featureFlagStore = featureFlagStore;
        this.groupStore = groupStore;
        this.participationTracker = participationTracker;
        this.overrides = overrides;
        this.userId = userId;
        this.requestDispatcher = requestDispatcher;
        this.context = context;
        this.sdkContext = config;

        this.runListener = onExperimentRunListener;
        // The caller's listeners are copied into this instance's own list, so later changes to the
        // passed list have no effect here.
        if (processedListeners != null) {
            this.processedListeners.addAll(processedListeners);
        }

        this.optedOut = optedOut;
        this.timeProvider = timeProvider;
        this.reflectionHooksEnabled = reflectionHooksEnabled;

        // Deferred run tracking and run-listener callbacks go through this executor on the shared
        // callback pool, off the caller's thread.
        this.executor = new TaskExecutor(ThreadPools.callbackExecutor);

        // Runs before the proxy is built; if the hook class is absent only a debug line is logged
        // and construction continues.
        initReflection();
        try {
            // A NoSuchMethodException while building the registration is logged and leaves
            // bridgeRegistration null instead of failing construction.
            this.bridgeRegistration = new ReflectiveProxyBuilder(this)
                    .registerMethod(strings[13], ExperimentController.class.getDeclaredMethod("", Integer.class))
                    .build(config.getOptions());
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.exception(LOG_TAG, strings[11], e);
        }

        // Group changes are reported back to this controller through ConfigChangeListener.
        groupStore.addListener(new ConfigChangeListener(this));

        // Raw list, because it mixes an executor, the group target and the image callback, and it
        // is handed to ExperimentManager in this order.
        List listeners = new ArrayList();
        listeners.add(new DispatchingExecutor(timeProvider));
        listeners.add(groupStore.getTarget());
        listeners.add(imageCallback);

        this.experimentManager = new ExperimentManager(configTracker, backend, fallback, listeners, this, timeProvider, featureFlagStore, userId, appKey, config, groupStore.getDeviceInfo());
        // The dispatcher is attached only after experimentManager exists, so any call it makes
        // back into this controller finds a manager.
        requestDispatcher.attach(this);

        // ManagerCallback relays manager notifications back to this controller.
        experimentManager.addObserver(new ManagerCallback(this));

        // Restores the previous selection from the stored configuration; with no stored
        // configuration the selection starts empty.
        ExperimentState state = configTracker.getConfig();
        if (state != null) {
            this.selectedIds = state.getActiveIds();
            ApptimizeLogger.debug(LOG_TAG, strings[12] + this.selectedIds.toString());
        } else {
            this.selectedIds = new HashSet<Long>();
        }

        // Starts the first fetch with the attributes supplied at construction, using the default
        // RefreshCallback completion.
        this.refresh(attributes, customAttributes);
    }

    /**
     * Default completion is a RefreshCallback bound to this instance.
     */
    synchronized void refresh(Map<String, Object> attributes, Map<String, Object> customAttributes) {
        Runnable onFinishRefresh = new RefreshCallback(this);
        refresh(attributes, customAttributes, onFinishRefresh);
    }

    /**
     * Because || short-circuits, the custom scope is compared only when the default scope reports
     * no change.
     */
    private synchronized void refresh(Map<String, Object> attributes, Map<String, Object> customAttributes, Runnable onFinishRefresh) {
        boolean attributesChanged = this.attributeStore.changed(AttributeScope.DEFAULT, attributes)
                || this.attributeStore.changed(AttributeScope.CUSTOM, customAttributes);
        // The results captured here travel with the callback, so finishRefresh compares the same
        // revision that the fetch used.
        ExperimentResults experimentResults = this.metricsRecorder.getCurrentResults();
        this.experimentManager.fetchAndApply(experimentResults, this.selectedIds, this.buildContext(), new ExperimentCallback(this, attributesChanged, experimentResults, onFinishRefresh));
    }

    /**
     * Receives the change flag and results captured when the refresh began.
     */
    synchronized void finishRefresh(boolean attributesChanged, ExperimentResults experimentResults) {
        ApptimizeLogger.info(LOG_TAG, strings[57]);
        SnapshotData snapshot = this.getCurrentSnapshot();
        // With no snapshot yet, the participation tracker is left as it was.
        if (snapshot != null) {
            participationTracker.update(snapshot);
        }
        if (attributesChanged) {
            // Queued events are trimmed with strategy 0 for the active ids when attributes
            // changed.
            manager.deleteEvents(0, this.getActiveIds());
        }
        // Pending uploads are flushed when the fetched revision is newer, for example 5 against a
        // latest of 4, or when events are already waiting.
        if (experimentResults.getRevision() > this.metricsRecorder.getLatestRevision() || this.manager.hasPendingEvents()) {
            this.requestDispatcher.flushPending();
        }
    }

    /**
     * Ignored after shutdown; stores the run with current results, the selection and a fresh
     * context.
     */
    synchronized void trackRun(ExperimentRepository repository, String sessionKey, String experimentKey, boolean enqueue) {
        if (this.shutDown) {
            return;
        }
        this.experimentManager.store(repository, sessionKey, experimentKey, enqueue, this.metricsRecorder.getCurrentResults(), this.selectedIds, this.buildContext());
    }

    void trackRunAsync(ExperimentRepository repository, String sessionKey, String experimentKey, boolean enqueue) {
        // Returns at once; DeferredRunTask performs the tracking later on the callback executor.
        this.executor.execute(new DeferredRunTask(this, repository, sessionKey, experimentKey, enqueue));
    }

    public synchronized void trackRunWithFlag(ExperimentRepository repository, String sessionKey, String experimentKey) {
        if (this.shutDown) {
            return;
        }
        // Enqueues rather than storing directly, with the same results, selection and context
        // inputs as trackRun.
        this.experimentManager.enqueue(repository, sessionKey, experimentKey, this.metricsRecorder.getCurrentResults(), this.selectedIds, this.buildContext());
    }

    public synchronized void applyChange(ExperimentRepository repository) {
        if (this.shutDown) {
            return;
        }
        experimentManager.resetState(repository);
    }

    public synchronized void restoreBaseline() {
        if (this.shutDown) {
            return;
        }
        experimentManager.restoreBaseline();
    }

    /**
     * Clearing activatedIds first lets every experiment be recorded once again under the new
     * configuration.
     */
    synchronized void applyFetchedState(boolean remove, ExperimentResults results) {
        this.activatedIds.clear();
        // Removal trims events with strategy -1; otherwise the current source's strategy is used.
        if (remove) {
            this.manager.deleteEvents(-1, this.getActiveIds());
        } else {
            int strategy = getCurrentState().getSource().getStrategy();
            this.manager.deleteEvents(strategy, this.getActiveIds());
        }
        participationTracker.update(getCurrentSnapshot());

        // The recorder is reset to the fetched baseline and latest results before overrides are
        // checked.
        metricsRecorder.update(results.getBaseline(), results.getLatest());

        Map<String, Object> overridesByName = null;
        // A failing override source is logged and treated as an empty map, so the rest of the
        // update still runs.
        try {
            overridesByName = this.overrides.getValues();
        } catch (RuntimeException e) {
            ApptimizeLogger.debug(LOG_TAG, strings[0], e);
            overridesByName = new HashMap<String, Object>();
        }
        // Events are also trimmed with strategy 0 when the override values differ from what the
        // store held.
        if (this.attributeStore.changed(AttributeScope.OVERRIDES, overridesByName)) {
            manager.deleteEvents(0, this.getActiveIds());
        }
        // Requests an upload first, then queues the background refresh and sync, each submitted
        // without waiting.
        this.requestDispatcher.requestUpdate();

        this.scheduleRefresh();

        this.scheduleSync();
    }

    final synchronized void scheduleRefresh() {
        // Submission only; the task runs later on the background pool with the dispatcher and
        // context captured now.
        ThreadPools.backgroundExecutor.submit(new RefreshTask(this.requestDispatcher, this.sdkContext));
    }

    final synchronized void scheduleSync() {
        ThreadPools.backgroundExecutor.submit(new SyncTask(this));
    }

    /**
     * Strategy falls back to 0 when no state has been applied yet.
     */
    final synchronized ConfigContext buildContext() {
        int strategy = 0;
        if (this.getCurrentState() != null) {
            strategy = this.getCurrentState().getSource().getStrategy();
        }
        // Every input is read under the lock, with a timestamp from timeProvider, so the context
        // describes one consistent moment.
        return new ConfigContext(
                this.overrides,
                this.getAttributes(),
                this.getCustomData(),
                this.getFlags(),
                this.getAttributeDefaults(),
                this.getGroups(),
                timeProvider.now(),
                strategy);
    }

    /**
     * The set change and the following refresh take the lock separately; the refresh runs with
     * empty maps and the new selection is then saved.
     */
    public void addSelectedId(Long id) {
        if (this.shutDown) {
            return;
        }
        this.selectedIds.add(id);
        this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        this.updateStateWithIds();
    }

    /**
     * Same sequence as addSelectedId: change the set, refresh, then save.
     */
    public void removeSelectedId(Long id) {
        if (this.shutDown) {
            return;
        }
        this.selectedIds.remove(id);
        this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        this.updateStateWithIds();
    }

    /**
     * Empties the selection and then refreshes and saves like the single-id methods.
     */
    public void clearSelectedIds() {
        if (this.shutDown) {
            return;
        }
        this.selectedIds.clear();
        this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
        this.updateStateWithIds();
    }

    public synchronized void addTask(Task task) {
        this.tasks.add(task);
    }

    public synchronized void addEventListener(EventSink listener) {
        this.eventListeners.add(listener);
    }

    /**
     * With no stored configuration the call only logs; otherwise a copy carrying the current
     * selection replaces it in the tracker.
     */
    public synchronized void updateStateWithIds() {
        if (this.shutDown) {
            return;
        }
        ExperimentState current = configTracker.getConfig();
        if (current == null) {
            ApptimizeLogger.notice(LOG_TAG, strings[39]);
            return;
        }
        ExperimentState newState = current.withIds(this.selectedIds);
        configTracker.setConfig(newState);
    }

    public synchronized void refreshIdentity() {
        if (this.shutDown) {
            return;
        }
        // Same pattern as updateStateWithIds, but the copy carries the provider's current
        // identity.
        ExperimentState current = configTracker.getConfig();
        if (current == null) {
            ApptimizeLogger.notice(LOG_TAG, strings[43]);
            return;
        }
        ExperimentState newState = current.withIdentity(this.identityProvider.getId());
        configTracker.setConfig(newState);
    }

    public synchronized Long getStateId() {
        ExperimentState current = configTracker.getConfig();
        // Null when nothing is stored, otherwise the stored state's timestamp.
        return current != null ? current.getTimestamp() : null;
    }

    /**
     * Before the options are ready the amount is handed to bridgeRegistration and the counter is
     * left alone.
     */
    private void adjustPendingRuns(Integer amount) {
        ApptimizeLogger.verbose(LOG_TAG, strings[42] + amount);
        if (!this.sdkContext.getOptions().isReady()) {
            bridgeRegistration.register(strings[40], amount);
            return;
        }
        // Adds signed amounts; for example +1, +1, -1, -1 brings the total back to 0 and triggers
        // release, while any non-zero total returns early.
        this.pendingCount = this.pendingCount + amount.intValue();
        ApptimizeLogger.verbose(LOG_TAG, strings[41] + this.pendingCount);
        if (this.pendingCount != 0) {
            return;
        }
        // Only the release takes the lock; the counter update above runs without it.
        synchronized (this) {
            experimentManager.release();
        }
    }

    public void setAttributesCallback(DataSourceCallback callback) {
        // The callback receives a handler bound to this controller for supplying attributes.
        callback.handle(new AttributeSourceHandler(this));
    }

    public void recordEvents(List<ParameterSet> events) {
        if (this.shutDown) {
            return;
        }
        // Dropped after shutdown; otherwise handed straight to the manager with no metrics or
        // upload request.
        this.manager.addEvents(events);
    }

    public void flushEvents(List<ParameterSet> parameters) {
        if (this.shutDown) {
            return;
        }
        this.manager.onEventsAdded(parameters);
    }

    public ExperimentValue getExperiment(String key) {
        if (this.shutDown) {
            return null;
        }
        // Captured inside the lock so the finally block can report participation after the lock is
        // released.
        Long testId = null;
        try {
            synchronized (this) {
                SnapshotData data = getCurrentSnapshot();
                if (data != null) {
                    testId = data.getIds().get(key);
                    // A direct value wins; overrides are consulted only when no value exists for
                    // the key.
                    ExperimentValue result = data.getValues().get(key);
                    if (result != null) {
                        return result;
                    }
                    ExperimentValue override = data.getOverrides().get(key);
                    if (override != null) {
                        // Only the log text differs between an OverriddenValue and other override
                        // types; either one is returned.
                        if (override instanceof OverriddenValue) {
                            ApptimizeLogger.trace(LOG_TAG, strings[7] + NameBuilder.build(key) + strings[10]);
                        } else {
                            ApptimizeLogger.trace(LOG_TAG, strings[9] + NameBuilder.build(key) + strings[8]);
                        }
                    }
                    return override;
                }
                // No snapshot yet means no value, and with no id captured no participation is
                // reported.
                return null;
            }
        } finally {
            // Runs even on early returns, so a key that has an id reports participation even when
            // neither a value nor an override exists.
            if (testId != null) {
                notifyParticipation(testId.longValue());
            }
        }
    }

    private void notifyParticipation(long participation) {
        // Runs without the lock; the copy-on-write list tolerates concurrent listener
        // registration.
        for (EventSink listener : eventListeners) {
            listener.onParticipated(participation);
        }
    }

    private void notifyEventListeners(String eventName, EventType eventType, Map<String, Object> data) {
        for (EventSink listener : eventListeners) {
            listener.recordEvent(eventName, eventType, data);
        }
    }

    /**
     * Reports the experiment to the reflective hooks when requested and
     * notifies the run listener, if any.
     */
    private synchronized void updateParticipation(Long id, boolean newParticipation) {
        // Nothing is reported before a snapshot exists.
        SnapshotData snapshot = this.getCurrentSnapshot();
        if (snapshot == null) {
            return;
        }

        ExperimentSource source = snapshot.getState().getSource();
        // Only repository-backed sources can map an id back to an entry; other sources report
        // nothing.
        if (source instanceof ExperimentRepository) {
            ExperimentRepository repository = (ExperimentRepository) source;
            ExperimentEntry exp = repository.getExperiment(id.longValue());
            // The reflective hooks hear only about new participation, while the run listener below
            // is told either way.
            if (newParticipation && exp != null) {
                this.reportParticipation(exp);
            }

            if (runListener != null && exp != null) {
                // Dispatched on the executor so the listener runs outside this lock and off the
                // caller's thread.
                this.executor.execute(new RunListenerNotifier(this, exp, newParticipation));
            }
        }
    }

    void notifyExperimentRun(ExperimentEntry exp, boolean newParticipation) {
        Apptimize.OnExperimentRunListener listener = null;
        // The listener is read under the lock but invoked after releasing it.
        synchronized (this) {
            listener = runListener;
        }
        if (listener != null) {
            listener.onExperimentRun(exp.getName(), exp.getVariantName(), newParticipation);
        }
    }

    public synchronized void activateExperiment(String key) {
        if (this.shutDown) {
            return;
        }
        SnapshotData snapshot = this.getCurrentSnapshot();
        if (snapshot == null) {
            return;
        }
        // A key without an id, or with an id but no value, returns without recording anything.
        Long experimentId = snapshot.getIds().get(key);
        if (experimentId == null) {
            return;
        }
        if (snapshot.getValues().containsKey(key)) {
            // The tracker's result marks whether this participation is new, which decides whether
            // the reflective hooks are called.
            boolean newParticipation = participationTracker.addParticipation(experimentId.longValue());
            updateParticipation(experimentId, newParticipation);
            // Metrics, manager tracking and the upload request happen only on the first activation
            // since the last fetch; later calls still notify participation.
            if (this.activatedIds.add(experimentId)) {
                // has not been activated yet
                metricsRecorder.recordParticipation(experimentId.longValue());
                this.manager.trackParticipation(experimentId.longValue());
                this.requestDispatcher.requestUpdate();
            }
        }
    }

    public void markParticipated(long experimentId) {
        if (this.shutDown) {
            DebugLogger.logWithStack(strings[52] + experimentId);
            return;
        }
        DebugLogger.logWithStack(strings[56] + experimentId);

        synchronized (this) {
            // The first lock decides whether this is a repeat; a repeat only re-notifies with
            // false when the id is still active, then returns.
            if (!this.activatedIds.add(experimentId)) {
                DebugLogger.logValue(strings[55], Long.valueOf(experimentId));
                // already activated; only notify again if it is still active
                if (this.getActiveIds().contains(experimentId)) {
                    DebugLogger.logValue(strings[54], Long.valueOf(experimentId));
                    this.updateParticipation(Long.valueOf(experimentId), false);
                }
                return;
            }
        }
        try {
            // The lock is released between the two blocks, so another thread may run in between.
            synchronized (this) {
                // Participation is recorded in metrics even when the id is no longer active;
                // manager tracking and participation updates need it to be active.
                metricsRecorder.recordParticipation(experimentId);
                if (this.getActiveIds().contains(experimentId)) {
                    DebugLogger.logValue(strings[53], Long.valueOf(experimentId));
                    this.manager.trackParticipation(experimentId);
                    boolean newParticipation = participationTracker.addParticipation(experimentId);
                    updateParticipation(Long.valueOf(experimentId), newParticipation);
                }
                this.requestDispatcher.requestUpdate();
            }
        } finally {
            // Event sinks are told in the finally block, so they hear about participation even if
            // recording throws.
            notifyParticipation(experimentId);
        }
    }

    public void trackMetric(String eventName, double doubleValue) {
        if (this.shutDown) {
            return;
        }
        synchronized (this) {
            // Adds to the running metric, and the same value is sent to the manager and listeners
            // in metadata.
            metricsRecorder.addMetric(eventName, doubleValue);

            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put(strings[14], doubleValue);
            this.manager.trackEvent(eventName, EventType.METRIC, metadata);
            this.notifyEventListeners(eventName, EventType.METRIC, metadata);
            this.requestDispatcher.requestUpdate();
        }
    }

    public void trackEvent(String eventName) {
        if (this.shutDown) {
            return;
        }
        synchronized (this) {
            // Counts the event as a metric increment of 1.0, with empty metadata.
            metricsRecorder.addMetric(eventName, 1.0);
            Map<String, Object> metadata = new HashMap<String, Object>();
            this.manager.trackEvent(eventName, EventType.METRIC, metadata);
            this.notifyEventListeners(eventName, EventType.METRIC, metadata);
            this.requestDispatcher.requestUpdate();
        }
    }

    public void trackEventWithType(String eventName, EventType eventType, Map<String, Object> attributes) {
        if (this.shutDown) {
            return;
        }
        if (eventName == null) {
            // A null name is rejected before any listener or recorder sees the event.
            throw new NullPointerException(strings[38]);
        }

        // Listeners hear the event before the lock is taken and before the recorder and manager.
        this.notifyEventListeners(eventName, eventType, attributes);
        synchronized (this) {
            // System and session events go to the manager but never to the metrics recorder.
            if (eventType != EventType.SYSTEM && eventType != EventType.SESSION) {
                // Metric name is the type's prefix followed by the name built from the attributes.
                metricsRecorder.addMetric(eventType.getV3Prefix() + buildEventName(eventName, eventType, attributes), 1.0);
            }
            this.manager.trackEvent(eventName, eventType, attributes);
            this.requestDispatcher.requestUpdate();
        }
    }

    private static String buildEventName(String eventName, EventType eventType, Map<String, Object> attributes) {
        // Only interaction and navigation events get a derived name; every other type keeps the
        // given name.
        if (eventType != EventType.INTERACTION && eventType != EventType.NAVIGATION) {
            return eventName;
        }
        // The passed name is discarded and rebuilt from attributes, so a map with none of the
        // checked keys yields an empty name.
        eventName = "";
        if (attributes.containsKey(strings[23])) {
            eventName = eventName + attributes.get(strings[34]);
        }
        if (strings[27].equals(attributes.get(strings[31]))) {
            if (attributes.containsKey(strings[32])) {
                // A separator is added only when something precedes the next part, so names never
                // begin with a separator.
                if (eventName.length() > 0) {
                    eventName = eventName + strings[24];
                }
                eventName = eventName + attributes.get(strings[29]);
            }
        } else if (strings[22].equals(attributes.get(strings[37])) && attributes.containsKey(strings[33])) {
            if (eventName.length() > 0) {
                eventName = eventName + strings[35];
            }
            eventName = eventName + attributes.get(strings[26]);
        }
        // Without the final key the name built so far is returned as is.
        if (!attributes.containsKey(strings[25])) {
            return eventName;
        }
        // The final part is joined with a separator only after earlier parts; otherwise it becomes
        // the whole name.
        if (eventName.length() > 0) {
            return eventName + strings[36] + attributes.get(strings[30]) + "";
        }
        return eventName + attributes.get(strings[28]);
    }

    public void logEventData(String eventType, Map<String, Object> data) {
        if (this.shutDown) {
            return;
        }
        synchronized (this) {
            // Custom events reach only the manager; no metric is recorded and no listener is told.
            this.manager.trackCustomEvent(eventType, data);
            this.requestDispatcher.requestUpdate();
        }
    }

    public void trackEventSimple(String eventName) {
        if (this.shutDown) {
            return;
        }
        Map<String, Object> metadata = new HashMap<String, Object>();
        // Listeners are told before the lock, unlike trackEvent, which tells them inside it.
        this.notifyEventListeners(eventName, EventType.METRIC, metadata);
        synchronized (this) {
            metricsRecorder.addMetric(eventName, 1.0);
            this.manager.trackEvent(eventName, EventType.METRIC, metadata);
            this.requestDispatcher.requestUpdate();
        }
    }

    public void setMetric(String eventName, double doubleValue) {
        if (this.shutDown) {
            return;
        }
        synchronized (this) {
            // Uses recordMetric rather than addMetric, and the value is also carried in metadata
            // under its own key.
            metricsRecorder.recordMetric(eventName, doubleValue);

            Map<String, Object> metadata = new HashMap<String, Object>();
            metadata.put(strings[15], doubleValue);
            this.manager.trackEvent(eventName, EventType.METRIC, metadata);
            this.notifyEventListeners(eventName, EventType.METRIC, metadata);
            this.requestDispatcher.requestUpdate();
        }
    }

    public void uploadPending() {
        if (this.shutDown) {
            return;
        }

        ExperimentState state = null;
        ExperimentResults results = null;
        Map<String, Object> globalAttributeCopy = null;
        Map<String, Object> attributeCopy = null;
        long fastForwardRevision = 0;
        List<JSONObject> eventCopy = null;
        List<ExperimentEntry> runs = null;
        // Everything the upload needs is captured under the lock, so the network send below runs
        // without blocking other calls.
        synchronized (this) {
            state = experimentManager.peekState();
            // Without an applied state, or with no runs to report, only an error is logged and
            // nothing is sent.
            if (state == null) {
                ApptimizeLogger.error(LOG_TAG, strings[45]);
                return;
            }
            results = metricsRecorder.getCurrentResults();
            globalAttributeCopy = this.attributeStore.getGlobal();
            attributeCopy = this.attributeStore.getAll();
            fastForwardRevision = this.metricsRecorder.getLatestRevision();
            eventCopy = this.manager.getPendingEvents();
            runs = state.getSource().getList();
            if (runs == null || runs.size() == 0) {
                ApptimizeLogger.error(LOG_TAG, strings[44]);
                return;
            }
        }
        // The send runs outside the lock; getCurrentSnapshot takes it again only briefly.
        HttpURLConnection connection = this.requestDispatcher.send(runs, state, results, globalAttributeCopy, attributeCopy, fastForwardRevision, eventCopy, getCurrentSnapshot());
        // A null connection skips recording, so results and events stay as they were.
        if (connection == null) {
            return;
        }
        // Results are recorded as uploaded before the manager processes the response for the
        // copied events.
        this.metricsRecorder.record(results);
        this.manager.handleUploadResponse(eventCopy, connection);
    }

    public synchronized void shutdownClient() {
        // The flag is set first so concurrent entry points stop before the manager, recorder and
        // dispatcher are torn down.
        this.shutDown = true;
        this.manager.stop();
        this.metricsRecorder.clear();
        this.requestDispatcher.close();
    }

    public synchronized List<LogEntry> getExperiments() {
        if (this.shutDown) {
            // A new empty list is returned after shutdown or before any snapshot exists.
            return new ArrayList<LogEntry>();
        }
        SnapshotData snapshot = this.experimentManager.getSnapshot();
        if (snapshot == null) {
            return new ArrayList<LogEntry>();
        }
        return snapshot.getLogEntries();
    }

    public synchronized ExperimentState getCurrentState() {
        return this.experimentManager.peekState();
    }

    public synchronized void setAttribute(String name, Object value) {
        this.setAttributeWithScope(AttributeScope.DEFAULT, name, value);
    }

    public synchronized void setAttributeWithScope(AttributeScope scope, String name, Object value) {
        // Wraps the single pair in a SingleAttributeMap and goes through the same change check as
        // bulk updates.
        setAttributes(scope, new SingleAttributeMap(this, name, value));
    }

    public synchronized void setAttributes(AttributeScope scope, Map<String, Object> attributes) {
        if (this.shutDown) {
            return;
        }
        // An update that changes nothing triggers no refresh.
        if (this.attributeStore.changed(scope, attributes)) {
            ExperimentState current = this.experimentManager.peekState();
            // A refresh is started only for repository-backed state, with AttributesRefreshTask as
            // its completion.
            if (current != null && current.getSource() instanceof ExperimentRepository) {
                refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), new AttributesRefreshTask(this));
            }
        }
    }

    public synchronized void resetAttributes(AttributeScope scope) {
        if (this.shutDown) {
            return;
        }
        // The scope is always cleared; the refresh follows only for repository-backed state.
        this.attributeStore.clear(scope);
        ExperimentState current = this.experimentManager.peekState();
        if (current != null && current.getSource() instanceof ExperimentRepository) {
            this.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap(), new AttributesRefreshTask(this));
        }
    }

    /**
     * Looks up the optional static methods that participation is reported to.
     */
    private synchronized void initReflection() {
        // If the class loads but a method is missing, participationMethod can be set while
        // currentTestsMethod stays null, and reportParticipation then does nothing.
        try {
            Class<?> hookClass = Class.forName(strings[48]);
            participationMethod = hookClass.getDeclaredMethod(strings[46], String.class, Map.class);
            currentTestsMethod = hookClass.getDeclaredMethod(strings[47], String.class, String[].class);
            ApptimizeLogger.debug(LOG_TAG, strings[49]);
        } catch (ClassNotFoundException e) {
            ApptimizeLogger.debug(LOG_TAG, strings[51]);
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.warning(LOG_TAG, strings[50]);
        }
    }

    /**
     * Passes the experiment and all tests the user participated in to the
     * reflective hooks, if they were found and are enabled.
     */
    public synchronized void reportParticipation(ExperimentEntry exp) {
        // Does nothing unless both methods were found and hooks were enabled at construction.
        if (participationMethod != null && currentTestsMethod != null && this.reflectionHooksEnabled) {
            try {
                String hookKey = strings[6];
                String experimentName = exp.getName();
                String variantName = exp.getVariantName();

                // Carries the name, the variant and a combined name-and-variant entry.
                Map<String, Object> participationData = new HashMap<String, Object>();
                participationData.put(strings[2], exp.getName());
                participationData.put(strings[3], exp.getVariantName());
                participationData.put(strings[1], experimentName + "" + variantName);
                // Invoked with a null target, so the hook methods are called as static methods.
                participationMethod.invoke(null, hookKey, participationData);

                // Re-entering getTestInfos is allowed because the monitor is reentrant.
                Map<String, ApptimizeTestInfo> tests = this.getTestInfos();
                List<String> currentTests = new ArrayList<String>();
                for (String key : tests.keySet()) {
                    ApptimizeTestInfo testInfo = tests.get(key);
                    // Only tests the user participated in are listed, each as name followed by
                    // variant name.
                    if (testInfo.userHasParticipated()) {
                        currentTests.add(testInfo.getTestName() + "" + testInfo.getEnrolledVariantName());
                    }
                }
                currentTestsMethod.invoke(null, hookKey, currentTests.toArray(new String[currentTests.size()]));
            } catch (IllegalAccessException e1) {
                ApptimizeLogger.warning(LOG_TAG, strings[5]);
            } catch (InvocationTargetException e2) {
                ApptimizeLogger.warning(LOG_TAG, strings[4]);
            }
        }
    }

    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        Map<String, ApptimizeTestInfo> result = new HashMap<String, ApptimizeTestInfo>();
        ExperimentState state = experimentManager.peekState();
        // Returns an empty read-only map when there is no state or the source is not a repository.
        if (state == null) {
            return Collections.unmodifiableMap(result);
        }
        ExperimentSource source = state.getSource();
        if (!(source instanceof ExperimentRepository)) {
            return Collections.unmodifiableMap(result);
        }
        ExperimentRepository repository = (ExperimentRepository) source;
        Map<Long, Long> times = participationTracker.getTimes();

        for (Long id : this.getActiveIds()) {
            ExperimentEntry exp = repository.getExperiment(id.longValue());
            // Active ids with no matching entry are logged and skipped.
            if (exp == null) {
                ApptimizeLogger.warning(LOG_TAG, strings[20] + id + strings[21]);
                continue;
            }

            Date participated = null;
            // The participation date is set only when the tracker holds a time for the id;
            // otherwise it stays null.
            if (times.containsKey(id)) {
                participated = new Date(times.get(id).longValue());
            }

            Date experimentEnded = null;
            if (exp.getTimestamp() != null) {
                experimentEnded = new Date(exp.getTimestamp().longValue());
            }

            ApptimizeTestInfo info = new ApptimizeTestInfo(
                    exp.getName(),
                    exp.getId(),
                    exp.getVariantName(),
                    id,
                    experimentEnded,
                    participated,
                    participationTracker.getVariantIndex(id.longValue()));

            // Keyed by name, so a later entry with the same name replaces an earlier one.
            result.put(exp.getName(), info);
        }
        return Collections.unmodifiableMap(result);
    }

    public synchronized Map<Long, Map<String, Object>> getExperimentDetails() {
        Map<Long, Map<String, Object>> experimentDetails = new HashMap<Long, Map<String, Object>>();
        ExperimentState state = this.experimentManager.peekState();
        if (state == null) {
            return Collections.unmodifiableMap(experimentDetails);
        }
        ExperimentSource source = state.getSource();
        if (!(source instanceof ExperimentRepository)) {
            return Collections.unmodifiableMap(experimentDetails);
        }
        ExperimentRepository repository = (ExperimentRepository) source;
        // Covers every entry in the repository, not only the active ones, keyed by each entry's
        // key.
        for (ExperimentEntry experiment : repository.getAll()) {
            Map<String, Object> details = new HashMap<String, Object>();
            details.put(strings[19], experiment.getKey());
            details.put(strings[17], experiment.getVariantName());
            details.put(strings[16], experiment.getId());
            details.put(strings[18], experiment.getName());
            experimentDetails.put(experiment.getKey(), Collections.unmodifiableMap(details));
        }
        return Collections.unmodifiableMap(experimentDetails);
    }

    public String getUserId() {
        return userId;
    }

    public void setRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.runListener = onExperimentRunListener;
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.add(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.remove(listener);
    }

    final synchronized Set<Long> getActiveIds() {
        return experimentManager.getActiveIds();
    }

    public synchronized ValueSource getOverrides() {
        return overrides;
    }

    public synchronized SnapshotData getCurrentSnapshot() {
        return experimentManager.getSnapshot();
    }

    public synchronized Map<String, Object> getAttributes() {
        // Read-only view over the store's combined attributes.
        return Collections.unmodifiableMap(attributeStore.getAll());
    }

    public synchronized Map<String, Object> getCustomData() {
        return this.attributeStore.getDefaults();
    }

    public synchronized Map<String, Object> getAttributesByType(AttributeType type) {
        return this.attributeStore.getByType(type);
    }

    public synchronized Map<String, Object> getAttributesForScope(AttributeScope scope) {
        return this.attributeStore.getForScope(scope);
    }

    public synchronized Map<String, Boolean> getFlags() {
        // Wraps the store's flags in a read-only view.
        Map<String, Boolean> flagCopy = this.featureFlagStore.getFlags();
        return Collections.unmodifiableMap(flagCopy);
    }

    public synchronized Map<String, Set<String>> getGroups() {
        Map<String, Set<String>> groupCopy = groupStore.getGroupMap();
        return Collections.unmodifiableMap(groupCopy);
    }

    public synchronized List<Map<String, Object>> getAttributeDefaults() {
        // Wraps the updater's entries in a read-only view.
        List<Map<String, Object>> defaultCopy = this.updater.getEntries();
        return Collections.unmodifiableList(defaultCopy);
    }
}
