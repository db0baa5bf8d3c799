/*
 * Coordinates an event and configuration queue. Tracking, flush, sync and upload calls build
 * requests and stamp them with creation times, boot-relative times and properties, then hand them
 * to the executor. processRequest later applies each request's built response to the sequence
 * counter, queue count, sync flags and config map. handleUploadResponse removes uploaded events
 * inside a storage writer transaction and recounts the queue. Sequence, last timestamp and queue
 * count are restored from storage in the constructor and changed afterwards only inside
 * synchronized methods. After stop, dispatch, dispatchWithData, recordTimes and processRequest
 * return early.
 */
package com.apptimize;

import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeManager {

    // Encoded message strings, decoded at class load
    private static final String[] STRINGS;

    static {
        // Each encoded entry is decoded into the same index of STRINGS; callers read messages by
        // fixed index, so entries must keep their positions.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    private static final String TAG = ApptimizeManager.class.getSimpleName();

    // Wall-clock time at device boot
    private static final
    long bootTimeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    /**
     * Holds the last applied property map: a read-only copy after loading from storage, later
     * replaced by each applied response's properties, and compared with new responses in
     * checkResponse.
     */
    private Map<String, Object> configMap;

    private final ValueProvider storage;
    private final Clock clock;
    private final ConfigUpdater updater;
    /**
     * Volatile so that a stop made on one thread is seen by the others.
     */
    private volatile boolean stopped = false;
    /**
     * Holds the last creation time handed out; applyTimes keeps each new createdAt above it,
     * except after a recorded backward clock jump.
     */
    private long lastTimestamp;
    /**
     * Holds the last sequence number handed out; setSequence advances it before each build.
     */
    private long sequence;
    /**
     * Holds the sequence at construction, which gap reports include to show where this instance
     * resumed.
     */
    private long startSequence;
    /**
     * Counts the events believed queued: it rises by one per applied request, is recomputed from
     * storage after each upload, and gates the 1000-event limit.
     */
    private int queuedCount;

    final SdkContext context;
    private final TaskExecutor executor;

    private final SyncState syncState;
    /**
     * Stays null if the reflective method lookup in the constructor fails.
     */
    ReflectionHook methodHook;

    // Reset on each sync pass and released by signalReady()
    CountDownLatch readyLatch = new CountDownLatch(1);

    // Set when the last scheduled request built a response with status 14
    private boolean pendingFlush = false;

/* CONSTRUCTOR AND LIFECYCLE INTERFACE */

    public ApptimizeManager(ValueProvider storage, Clock clock, ConfigUpdater updater,
                            Registry registry, SdkContext context, SyncState syncState,
                            TaskExecutor executor) {

        sequence = 0;
        lastTimestamp = 0;
        queuedCount = 0;

        this.storage = storage;
        this.clock = clock;
        this.updater = updater;
        this.context = context;
        this.syncState = syncState;
        this.executor = executor;

        try {
            // Registration needs a declared method taking (Request, FlushStore); on
            // NoSuchMethodException the error is logged and construction goes on with methodHook
            // unset.
            Class<?>[] parameterTypes = {Request.class, FlushStore.class};
            methodHook = new ReflectiveProxyBuilder(this)
                .registerMethod(STRINGS[13],
                        ApptimizeManager.class.getDeclaredMethod("", parameterTypes)).build(context.getState());
        } catch (NoSuchMethodException e) {
            Log.error(TAG, STRINGS[12], e);
        }

        // Restores persisted state in one read transaction. A JSONException while reading skips
        // the commit; fields assigned before the failure keep their values and the rest stay at
        // their defaults.
        StorageSession session = storage.provide().session();
        try {
            JSONObject configJson = session.queryJson();
            int storedCount = session.count();
            session.commitTransaction();
            // With no stored JSON the counters stay 0 and configMap stays null, so checkResponse
            // skips its comparison until a response is applied.
            if (configJson != null) {
                sequence = EventRecord.readSequence(configJson);
                lastTimestamp = EventRecord.readTimestamp(configJson);
                configMap = Collections.unmodifiableMap(
                    new HashMap<String, Object>(EventRecord.readMap(configJson)));
                queuedCount = storedCount;
            }
        } catch (JSONException failure) {
            Log.error(TAG, STRINGS[14], failure);
        } finally {
            session.endTransaction();
        }

        // Captured after loading, so gap reports compare the current sequence with the value this
        // instance started from.
        startSequence = sequence;

        // Registration comes last, after every field has been assigned.
        registry.register(this);
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encoded) {
        // The key is picked by position modulo 5; for example index 7 gives 7 % 5 = 2, so key 116.
        // XOR is its own inverse, so applying the same routine again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned so that equal decoded messages share one instance.
        return new String(chars).intern();
    }

/* ENTRY POINT */

    public synchronized void stop() {
        stopped = true;
        syncState.cancel();
    }

    // Resets latch and initiates a sync pass
    public void start() {
        // A new latch is made per pass, so waiters on this pass block until signalReady counts it
        // down; a latch that was already released would not block anyone.
        readyLatch = new CountDownLatch(1);
        executor.execute(new SyncTask(this));
    }

    // Releases threads waiting on the ready latch
    public void signalReady() {
        readyLatch.countDown();
    }

/* EVENT PROCESSING AND TRACKING INTERFACE */

    // Applies a single request's response to local state
    synchronized void processRequest(Request<?, ?> request, FlushStore store) {
        // Requests queued before stop are discarded here instead of being applied.
        if (stopped) {
            return;
        }

        context.getState().checkService();
        // The sequence is assigned before build so the response carries this request's number;
        // with sequence 41, the request gets 42 and sequence becomes 42.
        setSequence(request);
        EventRecord response = request.build();
        int status = response.getStatus();
        // A gap is reported when the response's latest value is ahead of the sequence assigned
        // here, e.g. sequence 42 against latest 45.
        if (sequence < response.latest) {
            Map<String, Object> details = new HashMap<>();
            details.put(STRINGS[3], STRINGS[2]);
            details.put(STRINGS[8], startSequence);
            details.put(STRINGS[4], sequence);
            details.put(STRINGS[0], queuedCount);
            details.put(STRINGS[6], response.latest);
            context.getErrorReporter().report(ErrorCode.SYNC_GAP, details);
            Log.info(TAG, STRINGS[1] + details);
        }

        // At exactly 1000 queued events, any status other than 12 swaps in a local response from
        // fetchResponse, which uses up another sequence number. Above 1000 the request is dropped
        // without touching state, and because queuedCount is not incremented, later requests are
        // dropped too until handleUploadResponse recounts.
        if (queuedCount == 1000 && status != 12) {
            response = fetchResponse(queuedCount);
        } else if (queuedCount > 1000) {
            Log.warn(TAG, STRINGS[5]);
            return;
        }

        // The check only logs; the response is applied either way.
        checkResponse(response);
        syncState.applyFlags(response);
        try {
            updater.apply(response.getConfigs());
        } catch (JSONException unreachable) {
            Log.report(TAG, STRINGS[7], unreachable);
        }

        // The count and map are updated only after the updater has run or its exception has been
        // logged.
        queuedCount++;
        configMap = response.getProperties();
        // IMMEDIATE requests ask for a sync once state is applied; DEFERRED ones wait for a later
        // sync.
        if (store == FlushStore.IMMEDIATE) {
            syncState.requestSync();
        }
    }

    // Notes the request's response status, then queues it for processing on the executor
    protected synchronized void scheduleRequest(Request<?, ?> request, FlushStore store) {
        // build is called here only to read the status, and processRequest builds again later.
        // pendingFlush reflects only the most recently scheduled request and is read by addEvents.
        pendingFlush = request.build().getStatus() == 14;
        // Serializability is checked on the caller's thread, before the request is queued.
        ByteUtils.checkSerializable(request);
        executor.execute(new EntryFlushTask(this, request, store));
    }

    // Checks for response inconsistency
    private synchronized void checkResponse(EventRecord response) {
        context.getState().checkService();
        // Logs only when a stored map exists, the new properties differ from it, the response name
        // differs from STRINGS[15] and latest is not 1; no state changes.
        if (configMap != null && !ValueEquality.mapsEqual(response.getProperties(), configMap)
                && !response.getName().equals(STRINGS[15]) && response.latest != 1) {
            Log.debug(TAG, STRINGS[16]);
        }
    }

    // Creates immediate non-custom event request from code invocation
    protected synchronized void trackEvent(String eventName, EventType source,
            Map<String, Object> optionalValues) {

        dispatch(TrackRequest.builder().setName(eventName).setSource(source)
            .setData(optionalValues), FlushStore.IMMEDIATE);
    }

    // Creates deferred custom event request from code invocation
    protected synchronized void trackCustomEvent(String eventName, Map<String, Object> optionalValues) {
        dispatch(EventRequest.builder().setName(eventName).setData(optionalValues),
            FlushStore.DEFERRED);
    }

    // Queues a participation event for immediate sync
    protected synchronized void trackParticipation(long experimentId) {
        dispatch(ParticipationEvent.builder().setExperimentId(experimentId), FlushStore.IMMEDIATE);
    }

    // Creates deferred flush request from code invocation
    protected synchronized void flush() {
        dispatch(FlushRequest.builder(), FlushStore.DEFERRED);
    }

    // Creates immediate sync request
    protected synchronized void sync() {
        dispatch(SyncRequest.builder(), FlushStore.IMMEDIATE);
    }

    // Creates immediate set-based event removal request from code invocation
    protected synchronized void deleteEvents(int startType, Set<Long> events) {
        dispatch(LongSetEvent.builder().setType(startType).setValues(events), FlushStore.IMMEDIATE);
    }

/* TIME AND SEQUENCE COLLECTION */

    // Records a range event when the wall clock has moved backwards
    private synchronized void recordTimes(long currentTime, long sentAt) {
        if (stopped) {
            return;
        }

        RangeEventBuilder<?> event = RangeEvent.builder();
        // The range runs from just after the old last timestamp to the new, earlier time. For
        // example, lastTimestamp 100000 and currentTime 30000 give the range 100001 to 30000, and
        // lastTimestamp is reset to 30000.
        long rangeStart = lastTimestamp + 1;
        event.setCreatedAt(currentTime);
        lastTimestamp = currentTime;
        event.setSentAt(sentAt);
        event.setReceivedAt(bootTimeOffset);
        stampProperties(event);

        event.setRangeStart(rangeStart).setRangeEnd(currentTime);
        // Scheduled directly rather than through dispatch, so applyTimes does not adjust its
        // createdAt.
        scheduleRequest(event, FlushStore.DEFERRED);
    }

    // Builds a local response carrying the current queue size
    private synchronized EventRecord fetchResponse(int currentSize) {
        context.getState().checkService();
        // The local response uses up a sequence number like a real request and carries currentSize
        // as its count.
        LocalResponseBuilder request = GetRequest.builder();
        stampRequest(request);
        setSequence(request);
        return request.setCount(currentSize).build();
    }

    // Builds a response from the uploaded batch and the connection's header
    private synchronized EventRecord buildResponse(List<JSONObject> uploaded, HttpURLConnection connection) {
        context.getState().checkService();
        // -1 marks a sequence that could not be read. uploaded must be non-empty, since get(0) on
        // an empty list throws IndexOutOfBoundsException, which is not caught here.
        long firstSequence = -1;
        long lastSequence = -1;
        try {
            firstSequence = EventRecord.readSequence(uploaded.get(0));
        } catch (JSONException e) {
            Log.error(TAG, STRINGS[23], e);
        }
        try {
            lastSequence = EventRecord.readSequence(uploaded.get(uploaded.size() - 1));
        } catch (JSONException e) {
            Log.error(TAG, STRINGS[27], e);
        }

        long serverDate = -1;
        // serverDate stays -1 when the header is absent or does not parse with the STRINGS[18]
        // pattern. A missing header is always reported; a parse failure is reported only when
        // EventRecord.enabled is set.
        String time = connection.getHeaderField(STRINGS[22]);
        if (time != null) {
            try {
                serverDate = new SimpleDateFormat(STRINGS[18])
                    .parse(time).getTime();
            } catch (ParseException e) {
                Log.trace(TAG, STRINGS[26] + time, e);
                if (EventRecord.enabled) {
                    Log.report(TAG, STRINGS[20]);
                }
            }
        } else {
            Log.report(TAG, STRINGS[20]);
        }

        HttpResponseBuilder request = HttpResponseRequest.builder();
        stampRequest(request);
        setSequence(request);
        // The request time and last timestamp carry the first and last uploaded sequences.
        EventRecord localFlags = request.setServerDate(serverDate).setRequestTime(firstSequence)
            .setLastTimestamp(lastSequence).build();

        // A gap is reported when the last uploaded sequence is not below the response's latest
        // value.
        if (lastSequence >= localFlags.latest) {
            Map<String, Object> details = new HashMap<>();
            details.put(STRINGS[30], STRINGS[25]);
            details.put(STRINGS[24], startSequence);
            details.put(STRINGS[28], sequence);
            details.put(STRINGS[21], queuedCount);
            details.put(STRINGS[29], localFlags.latest);
            context.getErrorReporter().report(ErrorCode.SYNC_GAP, details);
            Log.info(TAG, STRINGS[19] + details);
        }

        return localFlags;
    }

/* EVENT UPLOADING INTERFACE */

    // Creates immediate upload request from code invocation
    protected synchronized void uploadEvents(Set<Long> identifiers) {
        dispatch(UploadRequest.builder().setEventIds(identifiers)
            .setData(clock.timeProperties(Time.now())), FlushStore.IMMEDIATE);
    }

    // Creates deferred non-custom event request from code invocation
    protected synchronized void addEvents(List<ParameterSet> events) {
        // While the last scheduled request had status 14, the batch is logged and then dropped
        // unless EventRecord.enabled is set.
        if (pendingFlush) {
            Log.verbose(TAG, STRINGS[17]);
            if (!EventRecord.enabled) {
                return;
            }
        }
        dispatch(AddEventsRequest.builder().setEvents(events), FlushStore.DEFERRED);
    }

    protected synchronized void onEventsAdded(List<ParameterSet> customEvents) {

    }

/* DEFERRED EXECUTION BASE METHODS */

    // Dispatches request onto execution queue with stamped values
    protected synchronized void dispatch(Request<?, ?> request, FlushStore store) {
        if (stopped) {
            return;
        }

        // Stamps the current clocks; the stop check above means nothing is stamped or queued after
        // stop.
        stampRequest(request);
        scheduleRequest(request, store);
    }

    // Stamps using the times already set on the request
    protected synchronized void dispatchWithData(Request<?, ?> request, FlushStore store) {
        if (stopped) {
            return;
        }

        // Reuses the request's own updatedAt and sentAt, for a request built earlier, while
        // applyTimes still lifts createdAt above lastTimestamp.
        stampTimes(request, request.getUpdatedAt(),request.getSentAt());
        scheduleRequest(request, store);
    }

    // Stamps current system times
    private synchronized void stampRequest(Request<?, ?> request) {
        stampTimes(request, System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    // Stamps times and properties
    private synchronized void stampTimes(Request<?, ?> request, long system, long sent) {
        applyTimes(request, system, sent);
        stampProperties(request);
    }

    // Stamps system times, keeping creation times strictly increasing
    private synchronized void applyTimes(Request<?, ?> request, long system, long sent) {
        // Being 60 seconds or more behind the last timestamp counts as a backward jump. For
        // example, lastTimestamp 100000 and system 30000 (30000 <= 40000) record a range event and
        // reset lastTimestamp to 30000, so this request gets createdAt 30001.
        if (system <= lastTimestamp - 60000) {
            recordTimes(system, sent);
        }

        request.setUpdatedAt(system);

        // A newer time becomes createdAt as is, or time + 1 when EventRecord.enabled is set.
        // Otherwise createdAt is last + 1; for example, last 100000 and system 90000 give 100001,
        // so creation times never repeat.
        if (system > lastTimestamp) {
            request.setCreatedAt(system);
            lastTimestamp = system;
            if (EventRecord.enabled) {
                request.setCreatedAt(lastTimestamp + 1);
                lastTimestamp++;
            }
        } else {
            request.setCreatedAt(lastTimestamp + 1);
            lastTimestamp++;
        }

        request.setSentAt(sent);
        // receivedAt carries the fixed boot offset computed at class load, not a time of receipt.
        request.setReceivedAt(bootTimeOffset);
    }

    // Attaches the current property map
    private synchronized void stampProperties(Request<?, ?> request) {
        // Properties come from the clock for the current moment, so each request gets a fresh map.
        request.setProperties(clock.timeProperties(Time.now()));
    }

    // Stamps request with next expected sequence
    private synchronized void setSequence(Request<?, ?> request) {
        // The request gets the next value and the counter catches up, so calls starting from 0
        // hand out 1, 2, 3.
        request.setSequence(sequence + 1);
        sequence++;
    }

/* PENDING EVENTS */

    // Returns stored events
    protected synchronized List<JSONObject> getPendingEvents() {
        context.getState().checkService();
        // Sync is requested before reading. If the query throws, the transaction ends uncommitted
        // and the exception propagates.
        syncState.requestSync();
        StorageSession session = storage.provide().session();
        List<JSONObject> events = new ArrayList<>();
        try {
            events = session.queryJsonList();
            session.commitTransaction();
        } finally {
            session.endTransaction();
        }

        return events;
    }

    // Returns true if any events are stored or pending
    protected synchronized boolean hasPendingEvents() {
        // Returns false without touching storage or calling checkService when the context state is
        // not ready.
        if (!context.getState().isReady()) {
            return false;
        }
        return getEventCount() != 0;
    }

    // Counts stored events plus those pending in the sync state
    protected synchronized int getEventCount() {
        context.getState().checkService();
        StorageSession session = storage.provide().session();
        int count = 0;
        try {
            count = session.count();
            session.commitTransaction();
        } finally {
            session.endTransaction();
        }

        // Stored rows plus events the sync state still holds form the queue size used for the 1000
        // limit.
        return count + syncState.pendingCount();
    }

/* NETWORK RESPONSE INTERFACE */

    // Applies the upload response and removes uploaded events from storage
    protected synchronized void handleUploadResponse(List<JSONObject> uploaded,
            HttpURLConnection connection) {

        // EventRecord.enabled is saved here and restored at the end when Log.level is non-zero,
        // undoing changes made in between; an exception skips the restore.
        boolean toggle = EventRecord.enabled;
        context.getState().checkService();
        EventRecord response = buildResponse(uploaded, connection);

        boolean success = false;
        ResultWriter writer = storage.provide().writer();
        try {
            writer.removeEvents(uploaded);
            int eventQueueSize = writer.count() + syncState.pendingCount();
            // After removal, remaining plus uploaded should equal the tracked count. For example,
            // 50 tracked, 20 uploaded and 30 remaining match; 29 remaining is logged.
            if (eventQueueSize + uploaded.size() != queuedCount) {
                Log.error(TAG, STRINGS[11] + eventQueueSize + STRINGS[10] + uploaded.size()
                        + STRINGS[9] + queuedCount);
            }

            // At exactly 1000 remaining events, a local response replaces the server one. Above
            // 1000 none is applied, so flags and configMap stay unchanged.
            if (eventQueueSize == 1000) {
                response = fetchResponse(eventQueueSize);
            }
            if (eventQueueSize > 1000) {
                response = null;
            }

            if (response != null) {
                checkResponse(response);
                syncState.applyFlags(response);
                configMap = response.getProperties();
            }
            // The writer is handed to the sync state before the commit, inside the same
            // transaction.
            syncState.applyWriter(writer);

            writer.commitTransaction();
            success = true;
        } finally {
            writer.endTransaction();
            // syncState.commit runs only after a successful writer commit, while queuedCount is
            // recounted from storage in every case, even on failure.
            if (success) {
                syncState.commit();
            }
            queuedCount = getEventCount();
        }

        if (Log.level != 0) {
            EventRecord.enabled = toggle;
        }
    }
}
