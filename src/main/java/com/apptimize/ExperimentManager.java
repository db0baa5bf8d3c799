/*
 * Keeps two configuration trackers, a base one fixed at construction and a sandbox built from the
 * frozen provider, and treats whichever is current as the live configuration. Fetched experiment
 * data is run through filter chains attached to the repository, and the outcome is held as a
 * snapshot. Each change is reported over the bridge, and results are posted to the worker pool.
 * The current tracker is swapped under the instance lock; the trackRun calls dispatch events after
 * the lock is released. The release counter drives a two-step fall back from the sandbox to the
 * base tracker.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class ExperimentManager implements Lifecycle
{
    private static final String[] strings;
    static final String TAG = ExperimentManager.class.getSimpleName();

    // Decodes the obfuscated string table.
    static {
        final String[] encoded = {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * Each character is XORed with one of five fixed values, chosen by its position modulo 5, so
     * the sixth character reuses the first value; the result is interned.
     */
    private static String decode(final String value) {
        final char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            final int mask;
            switch (position % 5) {
                case 0:
                    mask = 27;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 20;
                    break;
                case 3:
                    mask = 126;
                    break;
                default:
                    mask = 88;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

	private final ExperimentController controller;
	private final TimeProvider timeProvider;
	private final FeatureFlagStore featureFlagStore;
	/**
	 * Becomes the event sinks that wrap every callback and runnable run by this class.
	 */
	private final List<ImageCallback> targets;

	/**
	 * Counts release calls while the sandbox is current; resetState sets it back to zero.
	 */
	private int refCount = 0;
	/**
	 * A copy-on-write list, so observers can be added while another thread iterates over it.
	 */
	List<ResultsListener> observers = new CopyOnWriteArrayList<ResultsListener>();
	private final SdkContext context;
	private final ConfigTracker sandbox;
	ConfigTracker currentState;
	/**
	 * Never reassigned; hasPendingChanges compares currentState against this reference.
	 */
	private final ConfigTracker baseState;
	private NetworkConfig sourceProvider;
	private EventTracker bridge;
	private final String userId;
	private final String appKey;

	private SnapshotData snapshot;
	private DeviceInfo deviceInfo;

	public ExperimentManager(ConfigTracker state, NetworkConfig sourceProvider, NetworkConfig frozenProvider, List<ImageCallback> targets, ExperimentController controller, TimeProvider timeProvider, FeatureFlagStore featureFlagStore, String userId, String appKey, SdkContext context, DeviceInfo deviceInfo)
	{
		this.currentState = state;
		// Both references start on the same tracker, so there are no pending changes unless the
		// sandbox takes over below.
		this.baseState = state;
		this.sourceProvider = sourceProvider;
		this.targets = targets;
		this.controller = controller;
		this.timeProvider = timeProvider;
		this.featureFlagStore = featureFlagStore;
		this.userId = userId;
		this.appKey = appKey;
		this.context = context;
		this.deviceInfo = deviceInfo;
        Log.info(TAG, strings[5]);
		// A sandbox that already holds a configuration becomes current at once and fires its
		// trigger.
		this.sandbox = new ConfigTracker(frozenProvider, context, true);
		if (this.sandbox.getConfig() != null) {
		    this.currentState = this.sandbox;
		    this.sandbox.fireTrigger();
		}

		try {
			// Binds three bridge method names to reflected methods of this class; a lookup failure
			// is logged as fatal, and bridge is then left null.
			this.bridge = new BridgeBuilder(this)
			.addMethod(strings[4], ExperimentManager.class.getDeclaredMethod("", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
			.addMethod(strings[2], ExperimentManager.class.getDeclaredMethod(""))
			.addMethod(strings[3], ExperimentManager.class.getDeclaredMethod("", Map.class))
			.bind(context.getNetwork());
		}
		catch (NoSuchMethodException e) {
            Log.fatal(TAG, strings[1], e);
		}
	}

	@Override
	public synchronized long getDuration() {
		final Adler32 checksum = new Adler32();
		
		Set<Long> activeIds = new HashSet<Long>();
		Set<String> groups = new HashSet<String>();
		if (snapshot != null) {
			activeIds = snapshot.getActiveIds();
			groups = snapshot.getGroups();
		}
		ByteUtils.updateChecksum(checksum, ByteUtils.checksum(activeIds));
		ByteUtils.updateChecksum(checksum, ByteUtils.checksum(groups));

		return checksum.getValue();
	}

    @Override
    public void onStart() { }

    @Override
    public void onResume() { }

    @Override
    public void onStop() { }

    /**
     * With no sandbox active, the result goes through store as a normal update. While the sandbox
     * is current, only the base tracker receives the new state, so it is ready when
     * restoreBaseline switches back.
     */
    public synchronized void enqueue(final ExperimentRepository results, final String sessionKey, final String experimentKey, final FetchResult experiment, final Set<Long> interested, final ConfigContext context)
    {
    	if (!hasPendingChanges()) {
			store(results, sessionKey, experimentKey, false, experiment, interested, context);
			return;
		}

    	// A sandbox state is active, so only the base state is updated.
    	final ExperimentState newState = new ExperimentState(appKey, sessionKey, experimentKey, this.context.getEnvironment().getTimestamp(), results, interested);
		baseState.setConfig(newState);
	}

	/**
	 * The path depends on the current configuration's source. A repository source is re-evaluated
	 * through ApplyRunnable. Any other source rebuilds the snapshot from the network config and
	 * only runs the callback. With no configuration, the runnable runs directly and unwrapped.
	 */
	public synchronized void fetchAndApply(final FetchResult experiment, final Set<Long> interested, final ConfigContext context, final Runnable runnable)
	{
		final ExperimentState state = currentState.getConfig();
		if (state != null)
		{
			final ExperimentSource source = state.getSource();
			if (source instanceof ExperimentRepository)
			{
				runWrapped(source, new ApplyRunnable(this, source, experiment, state, interested, context, runnable));
			}
			else
			{
				snapshot = SnapshotFactory.create(sourceProvider.getConfig(), ExperimentManager.this.context);
				runWrapped(source, new CallbackRunnable(this, runnable));
			}
		}
		else
		{
			Log.debug(TAG, strings[15]);
			runnable.run();
		}
	}

	synchronized void applyIfNewer(final ExperimentSource source, final FetchResult experiment, final ExperimentState state, final Set<Long> interested, final ConfigContext context)
	{
		// Skip if a newer configuration is already stored.
		final ExperimentState lastConfig = peekState();
		// A stored revision of 5 with a source revision of 5 still merges, because the test is
		// less-or-equal; a stored revision of 6 skips it.
		if (lastConfig == null || lastConfig.getSource().getRevision() <= source.getRevision())
		{
			merge((ExperimentRepository)source, experiment, state, interested, context);
		}
	}

	/**
	 * Unlike wrapRunnable, this one is package-visible and builds a CallbackWrapper instead of a
	 * RunnableWrapper.
	 */
	static Runnable wrapCallback(final ExperimentSource source, final EventSinks sinks, final Runnable callback)
	{
		return new CallbackWrapper(sinks, callback, source);
	}

	private static Runnable wrapRunnable(final ExperimentSource source, final EventSinks sinks, final Runnable runnable)
	{
		return new RunnableWrapper(sinks, runnable, source);
	}

	private void runCallback(final ExperimentSource source, final Runnable callback)
	{
		wrapCallback(source, EventSinks.of(targets), callback).run();
	}

	private void runWrapped(final ExperimentSource source, final Runnable runnable)
	{
		wrapRunnable(source, EventSinks.of(targets), runnable).run();
	}

	/**
	 * Acts only when the network is ready and the sandbox is current. The first counted call
	 * re-fires the current trigger, and the second falls back to the base tracker. Later calls
	 * raise the counter without effect until resetState zeroes it.
	 */
	void release() {
		if (!context.getNetwork().isReady()) return;
		if (!hasPendingChanges()) return;

		this.refCount++;
		if (refCount == 2) {
			restoreBaseline();
		}
		else if (refCount == 1)
		{
			this.currentState.fireTrigger();
		}
	}

	/**
	 * Switches to the sandbox under the lock, then tracks the run and sends the repository's raw
	 * data over the bridge outside it. A parse failure is logged and reported, but the switch has
	 * already happened.
	 */
	public void resetState(ExperimentRepository results) {
		synchronized(this) {
			refCount = 0;
			Log.info(TAG, strings[10]);
			this.currentState = this.sandbox;
			this.currentState.fireTrigger();
			this.currentState.scheduleRefresh();
		}

		controller.trackRun(results, "", null, true);
		try {
			bridge.track(strings[12], getDuration(), new Object[]{JsonUtils.toMap(results.getRawData())});
		}
		catch (JSONException e) {
			Log.error(TAG, strings[11], e);
            context.getErrorHandler().reportError(ErrorCode.PARSE_ERROR, e);
		}
	}

	public void restoreBaseline() {
		ExperimentState state;
		ExperimentSource source = null;
		synchronized(this) {
			// The outgoing tracker fires before the swap, so its trigger sees the state being
			// left.
			this.currentState.fireTrigger();
			this.currentState = this.baseState;

			// Source stays null when the base tracker has no configuration, and the instanceof
			// test below then skips trackRun.
			state = this.currentState.getConfig();
			if (state != null) source = state.getSource();
		}

		if (source instanceof ExperimentRepository) {
			// Do not lock for this call - this is dispatching an event
			controller.trackRun((ExperimentRepository)source, state.getSessionKey(), state.getExperimentKey(), true);
		}
		// Sends a one-element array holding null, together with the checksum of the current
		// snapshot.
		bridge.track(strings[0], getDuration(), new Object[1]);
	}

	/**
	 * A null map means fall back to the base tracker. Otherwise the map is parsed into a
	 * repository, and the sandbox is reset with it. If parsing fails, it is reported and nothing
	 * is switched.
	 */
	public void loadFromMap(Map<Object, Object> results) { 
		if (results == null) {
			restoreBaseline();
			return;
		}
		ExperimentRepository repository = null;
		try {
			repository = ExperimentRepository.fromJson(JsonUtils.toJsonObject(results), context);
		}
		catch (JSONException e) {
			Log.error(ExperimentManager.TAG, strings[17], e);
			this.context.getErrorHandler().reportError(ErrorCode.PARSE_ERROR, e);
		}
		if (repository != null) resetState(repository);
	}
	

	// Stores the configuration; applies it right away when forced or when it replaces the current one.
	synchronized void store(final ExperimentRepository results, final String sessionKey, final String experimentKey, final boolean enqueue, final FetchResult experiment, final Set<Long> interested, final ConfigContext context)
	{
		ExperimentState current = this.currentState.getConfig();
		final ExperimentState newState = new ExperimentState(appKey, sessionKey, experimentKey, this.context.getEnvironment().getTimestamp(), results, interested);
		// A forced enqueue, or a state that shouldReplace accepts, runs EnqueueRunnable through
		// the wrapped callback. Otherwise the new state is written straight into the current
		// tracker with no further processing.
		if (enqueue || shouldReplace(current, newState)) {

			runCallback(results, new EnqueueRunnable(this, results.getRevision(), newState, results, experiment, interested, context));
		} else{
			this.currentState.setConfig(newState);
		}
	}

	private static Map<String,Map<Object, Object>> toJsonMap(Map<String, ExperimentValue> input) throws JSONException {
		Map<String,Map<Object, Object>> output = new HashMap<String,Map<Object, Object>>();
		for(Map.Entry<String, ExperimentValue> entry : input.entrySet()) {
			output.put(entry.getKey(), JsonUtils.toMap(entry.getValue().getData()));
		}

		return output;
	}

	/**
	 * A built value that is not an ExperimentValue becomes a JSONException, so callers handle both
	 * failures in one catch.
	 */
	private Map<String,ExperimentValue> fromJsonMap(Map<String,Map<Object, Object>> input) throws JSONException {
		Map<String,ExperimentValue> output = new HashMap<String, ExperimentValue>();
		for(Map.Entry<String, Map<Object, Object>> entry : input.entrySet()) {
            try {
			    output.put(entry.getKey(), (ExperimentValue) ExperimentValueBuilder.build(JsonUtils.toJsonObject(entry.getValue()), context));
            }
            catch(ClassCastException e)
            {
                throw new JSONException(e.getMessage());
            }
		}

		return output;
	}


	/**
	 * Accepts the same seven values, in the same order, that save sends over the bridge, and
	 * rebuilds the snapshot from them. On any parse or config error the previous snapshot is kept.
	 */
	private synchronized void restore(final Map<Object, Object> configObject, Map<String,Map<Object, Object>> resultsParam, Map<String,Map<Object, Object>> pendingParam, Map<String, Long> eventsParam, Set<Long> enqueued, Set<String> groups, List<Object> matches) {
		try {
			this.snapshot = new SnapshotData(
				ExperimentState.fromJson(JsonUtils.toJsonObject(configObject), this.context),
				fromJsonMap(resultsParam),
				fromJsonMap(pendingParam),
				eventsParam,
				enqueued,
				groups,
				ExperimentInfo.fromJsonArray(JsonUtils.toJsonArray(matches)));
		}
		catch (JSONException e) {
			Log.error(ExperimentManager.TAG, strings[9], e);
			this.context.getErrorHandler().reportError(ErrorCode.PARSE_ERROR, e);
		}
		catch (ConfigException e) {
			Log.error(ExperimentManager.TAG, strings[8], e);
			this.context.getErrorHandler().reportError(ErrorCode.PARSE_ERROR, e);
		}
	}

	private synchronized void save(final ExperimentState config, final Map<String,ExperimentValue> resultsParam, final Map<String,ExperimentValue> pendingParam, final Map<String, Long> eventsParam, final Set<Long> enqueued, final Set<String> groups, final List<ExperimentInfo> matches) {

	 	// The snapshot is replaced before tracking, so the checksum sent with it already covers
	 	// the new ids and groups.
	 	snapshot = new SnapshotData(config, resultsParam, pendingParam, eventsParam, enqueued, groups, matches);
 		
 		try {
	 		bridge.track(strings[6], getDuration(), new Object[]{JsonUtils.toMap(config.getAttributes()), toJsonMap(resultsParam), toJsonMap(pendingParam), eventsParam, enqueued, groups, JsonUtils.toList(ExperimentInfo.toJsonArray(matches))});
		}
        catch (JSONException e) {
	  		Log.error(ExperimentManager.TAG, strings[7], e);
	  		this.context.getErrorHandler().reportError(ErrorCode.PARSE_ERROR, e);
	 	}
	}

	synchronized void merge(final ExperimentRepository source,
									FetchResult experiment,
									final ExperimentState config,
									final Set<Long> interested,
									final ConfigContext baseContext)
	{
		// Copied because unactivated pages are appended below, and the fetched list itself must
		// stay unchanged.
		final List<ExperimentConfig> configs = new ArrayList<ExperimentConfig>(experiment.getItems());
		final Map<Long, ExperimentConfig> next = experiment.getPages();
		// Flags are updated before the context is derived, so every condition below sees the
		// repository's flags, device properties and revision.
		featureFlagStore.update(source.getFeatureFlags(), baseContext);
		ConfigContext context = baseContext
				.withFeatureFlags(featureFlagStore.getFlags())
				.withDeviceInfo(deviceInfo.getProperties())
				.withRevision(source.getRevision());
		final Map<String, ExperimentValue> results = new HashMap<String, ExperimentValue>();
		final Map<String, ExperimentValue> pending = new HashMap<String, ExperimentValue>();
		final Map<String, Long> events = new HashMap<String, Long>();
		final Map<Long,ExperimentConfig> map = new HashMap<Long, ExperimentConfig>();
		final Set<Long> enqueued = new HashSet<Long>();
		final List<ExperimentInfo> matches = new ArrayList<ExperimentInfo>();
		final Timings times = Timings.create();
		// True when any top-level source condition fails or is undecided. It blocks compound
		// matches that rely only on their all-conditions.
		final boolean checkRampOut = !allTrue(source.getConditions(), context);
		// Attributes are collected only when no specific experiment ids are requested.
		if (interested.isEmpty()) {
			collectAttributes(source, pending, events, matches, context, this.context);
		}
		final Set<String> groups = collectKeys(source, interested, context);

		// Do activation.
		configureRules(source, next, map, results, enqueued, events, matches, times, interested, context, userId, this.context);
		for (final CompoundCondition matcher: source.getCompoundConditions()) {
			// A matcher is kept if any of its any-conditions holds, or if all its all-conditions
			// hold while ramp-out is off. A null all-list counts as satisfied.
			if (anyTrue(matcher.getAnyConditions(), context)
					|| (allTrue(matcher.getAllConditions(), context)
							&& !checkRampOut))
			{
				matches.add(matcher.getInfo());
			}
		}

		// Stash any experiments that weren't activated.
		for (Map.Entry<Long, ExperimentConfig> entry: next.entrySet())
		{
			if (!map.containsKey(entry.getKey()))
			{
				configs.add(entry.getValue());
			}
		}

		timeProvider.record(times.getTimes());
		save(config, results, pending, events, enqueued, groups, matches);
		// Reports the activated configs and the leftovers together, with -1 in the third argument.
		reportEvaluation(new FetchResult(map, configs, -1L));

		Log.verbose(ExperimentManager.TAG, strings[14] + groups);
		Log.trace(ExperimentManager.TAG, strings[13]);
	}

	private static boolean anyTrue(final List<Condition> conditions, final ConfigContext context) {
		for (final Condition condition: conditions)
		{
			// A null evaluation counts as false, so it never makes the list match.
			final Boolean matches = condition.evaluate(context);
			if (matches != null && matches)
			{
				return true;
			}
		}

		return false;
	}

	private static boolean allTrue(final List<Condition> conditions, final ConfigContext context) {
		// A missing list counts as satisfied.
		if (conditions == null) return true;

		for (final Condition condition: conditions)
		{
			Boolean match = condition.evaluate(context);
			if (match == null || !match)
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Registers a group that filters by the requested ids and the gate rules, and returns the
	 * collector's own key set.
	 */
	private static Set<String> collectKeys(final ExperimentRepository source, Set<Long> interested, ConfigContext context) {
		final KeyCollector collector = new KeyCollector();
		final IdSetFilter keyFilter = new IdSetFilter(interested);
		collector.filter = keyFilter;
		final GateEvaluator ruleFilter = new GateEvaluator(context);
		collector.evaluator = ruleFilter;
		final ExperimentGroup group = new ExperimentGroup(collector);
		group.addFilter(keyFilter);
		group.addFilter(ruleFilter);
		source.addGroup(group);

		return collector.keys;
	}

	/**
	 * Wires one filter graph onto the repository. The variant filter holds the rule, id, range,
	 * gate and logger filters, in that order, and forwards to a chain of the null filter, then the
	 * config filter with timing. The cross-links below share single instances, so the gate, null
	 * filter and config filter consult the same rule, id and range objects. The config filter
	 * fills map, results, enqueued, events and matches.
	 */
	private static void configureRules(final ExperimentRepository source, final Map<Long, ExperimentConfig> next, final Map<Long, ExperimentConfig> map, final Map<String, ExperimentValue> results, final Set<Long> enqueued, final Map<String, Long> events, final List<ExperimentInfo> matches, final Timings times, final Set<Long> interested, final ConfigContext context, final String userId, final ConfigProvider configProvider)
	{
		final ConfigFilter configFilter = new ConfigFilter(next, map, enqueued, results, events, matches, configProvider);
		final NullFilter nullFilter = new NullFilter();
		final TimingFilter timing = new TimingFilter(times);
		final ChainFilter chain = new ChainFilter(nullFilter, new ChainFilter(configFilter, timing));
		final GateEvaluator ruleFilter = new GateEvaluator(context);
		final RangeFilter range = new RangeFilter();
		final ExperimentGate experiment = new ExperimentGate();
		final IdSetFilter keyFilter = new IdSetFilter(interested);
		final PassThroughTargetFilter logger = new PassThroughTargetFilter();
		final VariantFilter variant = new VariantFilter(userId, chain);
		variant.addFilter(ruleFilter);
		variant.addFilter(keyFilter);
		variant.addFilter(range);
		variant.addFilter(experiment);
		variant.addFilter(logger);
		experiment.rangeFilter = range;
		experiment.ruleFilter = ruleFilter;
		experiment.idFilter = keyFilter;
		range.variantFilter = variant;
		nullFilter.ruleFilter = ruleFilter;
		nullFilter.keyFilter = keyFilter;
		nullFilter.experimentGate = experiment;
		timing.experimentGate = experiment;
		configFilter.triggerFilter = logger;
		configFilter.experimentGate = experiment;
		source.addFilter(variant);
	}

	private static void collectAttributes(final ExperimentRepository source, final Map<String, ExperimentValue> map, final Map<String, Long> events, final List<ExperimentInfo> matches, final ConfigContext context, final ConfigProvider configProvider) {
		final AttributeFilter attributes = new AttributeFilter(map, events, matches, configProvider);
		final PassThroughFilter logger = new PassThroughFilter();
		attributes.variableFilter = logger;
		final GateEvaluator ruleFilter = new GateEvaluator(context);
		attributes.ruleFilter = ruleFilter;
		// Entries pass the attribute filter, then the rule gate, then the logger; results land in
		// the caller's pending, events and matches.
		source.addChain(new FilterChain(attributes).addFilter(ruleFilter).addFilter(logger));
	}

	/**
	 * Replacement happens when there is no old state, when the new revision is higher, or when the
	 * old source is not a repository. It also happens when the session or app key differs. An
	 * equal revision with the same keys is not replaced.
	 */
	private static boolean shouldReplace(ExperimentState oldConfig, final ExperimentState newConfig) {
		if (oldConfig == null) return true;

		if (newConfig.getSource().getRevision() > oldConfig.getSource().getRevision()) {
			return true;
		}
		if (!(oldConfig.getSource() instanceof ExperimentRepository)) {
			return true;
		}
		if (!newConfig.getSessionKey().equals(oldConfig.getSessionKey())) {
			return true;
		}
		if (!newConfig.getAppKey().equals(oldConfig.getAppKey())) {
			return true;
		}
		
		return false;
	}
	
	public synchronized void addObserver(final ResultsListener observer)
	{
		observers.add(observer);
	}

	/**
	 * Observers are notified on the worker pool, and the bridge event is sent without waiting for
	 * them.
	 */
	private synchronized void reportEvaluation(FetchResult payload)
    {
    	context.getEnvironment().post(ThreadPools.WORKER, new ResultsRunnable(this, payload));
    	bridge.track(strings[16], getDuration(), new Object[]{});
    }

	private synchronized void subscribe() {
		context.getEnvironment().post(ThreadPools.WORKER, new ResultsDispatcher(this));
	}

	final synchronized boolean hasPendingChanges() {
		// A reference comparison: true exactly when a tracker other than the base one, that is the
		// sandbox, is current.
		return currentState != this.baseState;
	}

	public synchronized ExperimentState peekState() {
		return currentState.getConfig();
	}

	/**
	 * Returns an immutable empty set before any snapshot exists, instead of null.
	 */
	public synchronized Set<Long> getActiveIds() {
		if (snapshot != null) {
			return snapshot.getActiveIds();
		}
		return Collections.emptySet();
	}

	public synchronized SnapshotData getSnapshot() {
		return snapshot;
	}
}
