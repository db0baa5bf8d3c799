/*
 * Runs a session's messaging over a realtime connection. It opens or closes the transport from
 * three flags (stopped, opted out, in background), sorts each incoming JSON message by its type
 * field, and builds outgoing JSON messages. Most outgoing messages go through sendMessage, which
 * wraps them in an envelope. sendOrQueue holds messages in a pending queue until a readiness
 * message sets the ready flag, and then drainQueue flushes them. The flags are read and written in
 * synchronized methods, while handleMessage and the send methods are not synchronized and check
 * the possibly null listener before each use.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {
    static final String TAG = MessageSender.class.getSimpleName();
    /**
     * Filled once by the static initializer. Every lookup below uses a fixed index, so the encoded
     * array must keep its 69 entries in their current order.
     */
    private static final String[] STRINGS;
    final String apiKey;
    ConfigCallback listener;
    final String sessionId;
    /**
     * Starts true, so a connect() call made before setInBackground(false) asks the transport not
     * to open.
     */
    private boolean inBackground = true;
    private boolean stopped = false;
    private boolean optedOut = false;
    private boolean ready = false;
    /**
     * Holds messages passed to sendOrQueue before the ready flag is set; drainQueue empties it.
     */
    private final MessageQueue<JSONObject> pendingQueue = new MessageQueue<>(10);
    final String deviceId;
    private final SettingsStore settings;
    final RealtimeConnection transport;
    SdkContext parser;
    private final ExperimentController session;

    // Encoded string table; every entry is XOR-decoded once at class load.
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        // Each character is XORed with a key chosen by its position within its own entry, so every
        // entry starts again at key index 0.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ decodeKey(position));
            }
            // Interning makes every entry the canonical instance of its text.
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Cycles through five keys by position modulo 5. For example, position 7 gives 7 % 5 = 2,
     * which returns 43, and position 5 reuses the key for position 0.
     */
    private static char decodeKey(int position) {
        switch (position % 5) {
            case 0:
                return 125;
            case 1:
                return 37;
            case 2:
                return 43;
            case 3:
                return 97;
            default:
                return 34;
        }
    }

    /**
     * Does not open the transport; connect() must be called. The experiments listener registered
     * here receives this sender.
     */
    public MessageSender(String apiKey, String sessionId, String deviceId, RealtimeConnection realtimeConnection, ExperimentController controller, SettingsStore settings, SdkContext parser, boolean optedOut) {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.deviceId = deviceId;
        this.transport = realtimeConnection;
        this.session = controller;
        this.settings = settings;
        this.parser = parser;
        this.optedOut = optedOut;
        controller.addEventListener(new ExperimentsListener(this));
    }

    public synchronized void connect() {
        // The second argument is true only when none of the three blocking flags is set.
        this.transport.setListener(new ConnectionListener(this), !this.stopped && !this.optedOut && !this.inBackground);
    }

    synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return this.ready;
    }

    public void registerDataSource(DataSource dataSource) {
        dataSource.addListener(new DataSourceListener(this));
    }

    public void setListener(ConfigCallback configCallback) {
        this.listener = configCallback;
    }

    /**
     * Closes or reopens on every call, even when the value has not changed. setOptedOut, by
     * contrast, acts only on a change.
     */
    synchronized void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
        if (inBackground) {
            disconnect();
        } else {
            reconnectIfAllowed();
        }
    }

    public synchronized void setOptedOut(boolean optedOut) {
        if (this.optedOut != optedOut) {
            this.optedOut = optedOut;
            if (optedOut) {
                disconnect();
            } else {
                reconnectIfAllowed();
            }
        }
    }

    /**
     * Nothing shown clears stopped, so after this call reconnectIfAllowed never opens the
     * transport again.
     */
    public synchronized void stop() {
        this.stopped = true;
        disconnect();
    }

    private void disconnect() {
        this.transport.close();
    }

    /**
     * Opens only when all three flags are clear, the same condition that connect() passes to the
     * transport.
     */
    private synchronized void reconnectIfAllowed() {
        if (!this.stopped && !this.optedOut && !this.inBackground) {
            this.transport.open();
        }
    }

    /**
     * Compares the type field with table entries one at a time, and the first match wins. Any type
     * that matches no entry is logged and the transport is closed. Branches that forward to the
     * listener only log at debug level when no listener is set.
     */
    public void handleMessage(JSONObject jSONObject, SdkContext sdkContext) {
        String optString = jSONObject.optString(STRINGS[42]);
        if (optString == null) {
            SdkLog.warn(TAG, STRINGS[49]);
            this.transport.close();
            return;
        }
        if (optString.equals(STRINGS[54])) {
            // Schedules an experiment refresh before telling the listener that the config changed.
            this.session.scheduleRefresh();
            if (this.listener != null) {
                this.listener.onConfigChanged();
            }
        } else if (optString.equals(STRINGS[45])) {
            handleErrorMessage(jSONObject);
        } else if (optString.equals(STRINGS[30])) {
            // rejectMessage always throws, so the UnsupportedOperationException propagates to
            // whoever called handleMessage.
            rejectMessage(jSONObject);
        } else if (optString.equals(STRINGS[46])) {
            refreshExperiments();
        } else if (optString.equals(STRINGS[26])) {
            // acknowledged, nothing to do
        } else if (optString.equals(STRINGS[25])) {
            this.settings.reload();
        } else if (optString.equals(STRINGS[48])) {
            if (this.listener == null) {
                SdkLog.debug(TAG, STRINGS[33]);
            } else {
                this.listener.handleStateMessage(jSONObject);
            }
        } else if (optString.equals(STRINGS[40])) {
            if (this.listener == null) {
                SdkLog.debug(TAG, STRINGS[47]);
            } else {
                this.listener.handleCloseMessage(jSONObject);
            }
        } else if (optString.equals(STRINGS[23])) {
            if (this.listener == null) {
                SdkLog.debug(TAG, STRINGS[34]);
            } else {
                this.listener.handleOpenMessage(jSONObject);
            }
        } else if (optString.equals(STRINGS[38])) {
            if (this.listener == null) {
                SdkLog.debug(TAG, STRINGS[43]);
            } else {
                this.listener.handleChangeMessage(jSONObject);
            }
        } else if (optString.equals(STRINGS[22])) {
            if (this.listener == null) {
                SdkLog.debug(TAG, STRINGS[44]);
            } else {
                // Applies the config to the listener first, then notifies it, so the callback sees
                // the new state.
                this.listener.applyConfig(jSONObject);
                this.listener.onConfigChanged();
            }
        } else if (optString.equals(STRINGS[53])) {
            // Sets ready before draining, so sendOrQueue calls made after this point send directly
            // instead of adding to the queue.
            setReady(true);
            ConnectionReadyNotifier.notifyReady();
            drainQueue();
        } else if (optString.equals(STRINGS[32])) {
            if (this.listener == null) {
                SdkLog.debug(TAG, STRINGS[36]);
            } else {
                this.listener.handleListMessage(jSONObject);
            }
        } else if (optString.equals(STRINGS[31])) {
            try {
                // A missing nested object (JSONException) or a parse failure is logged, and
                // nothing is applied or sent. On success, pending events are reported with a
                // context built from the session's current state, with source DEFAULT and -1 as
                // the final argument.
                ExperimentRepository repository = ExperimentRepository.parse(jSONObject.getJSONObject(STRINGS[52]), sdkContext);
                this.session.applyChange(repository);
                sendPendingEvents(repository.getPendingEvents(), new ConfigContext(this.session.getOverrides(), this.session.getAttributes(), this.session.getCustomData(), this.session.getFlags(), this.session.getAttributeDefaults(), this.session.getGroups(), ContextSource.DEFAULT, -1));
            } catch (ExperimentParseException e) {
                SdkLog.logException(TAG, STRINGS[41], e);
            } catch (JSONException e) {
                SdkLog.logException(TAG, STRINGS[51], e);
            }
        } else if (optString.equals(STRINGS[37])) {
            sendExperimentKeys();
        } else if (optString.equals(STRINGS[35])) {
            // optInt returns 0 when the field is absent, so a missing code takes the plain close
            // path rather than the permanent stop.
            if (jSONObject.optInt(STRINGS[50]) == 8) {
                stop();
                String str = "";
                // The transport URL is added to the notice only when it differs from table entry
                // 21.
                if (!STRINGS[21].equals(this.transport.getUrl())) {
                    str = STRINGS[28] + this.transport.getUrl();
                }
                SdkLog.notice(TAG, STRINGS[39] + str + STRINGS[27]);
                // Returns here because stop() has already closed the transport.
                return;
            }
            SdkLog.info(TAG, STRINGS[29] + jSONObject);
            this.transport.close();
        } else {
            SdkLog.info(TAG, STRINGS[24] + jSONObject);
            this.transport.close();
        }
    }

    public boolean isConnected() {
        return this.transport.isConnected();
    }

    /**
     * Sends regardless of the ready flag. If building the envelope fails, the error is logged and
     * the message is dropped.
     */
    public void sendMessage(JSONObject jSONObject) {
        JSONObject jSONObject2 = new JSONObject();
        try {
            jSONObject2.put(STRINGS[65], STRINGS[68]);
            jSONObject2.put(STRINGS[66], jSONObject);
            this.transport.send(jSONObject2);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[67], e);
        }
    }

    /**
     * Before readiness, messages wait in pendingQueue until the readiness message triggers
     * drainQueue.
     */
    public void sendOrQueue(JSONObject jSONObject) {
        if (isReady()) {
            sendMessage(jSONObject);
        } else {
            this.pendingQueue.add(jSONObject);
        }
    }

    /**
     * Sends through sendMessage, not sendOrQueue, so drained messages are never queued again.
     */
    private void drainQueue() {
        for (JSONObject jSONObject : this.pendingQueue.drain()) {
            sendMessage(jSONObject);
        }
    }

    /**
     * getString throws when the field is missing, so that case logs an error instead of raising an
     * alert.
     */
    public void handleErrorMessage(JSONObject jSONObject) {
        try {
            String string = jSONObject.getString(STRINGS[12]);
            SdkLog.alert(TAG, STRINGS[11] + string);
        } catch (JSONException e) {
            SdkLog.error(TAG, STRINGS[10], e);
        }
    }

    private void rejectMessage(JSONObject jSONObject) {
        throw new UnsupportedOperationException(STRINGS[64]);
    }

    private void refreshExperiments() {
        this.session.scheduleRefresh();
    }

    /**
     * Sends immediately, even before readiness. The map becomes a nested JSON object, and the
     * event source is sent as its key.
     */
    public void sendEvent(String eventName, EventType eventSource, Map<String, Object> map) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[1], STRINGS[3]);
            jSONObject.put(STRINGS[0], eventName);
            jSONObject.put(STRINGS[2], eventSource.getKey());
            jSONObject.put(STRINGS[5], new JSONObject(map));
            sendMessage(jSONObject);
        } catch (JSONException unused) {
            SdkLog.warn(TAG, STRINGS[4]);
        }
    }

    /**
     * Goes through sendOrQueue, so an error reported before readiness waits in the queue.
     */
    public void reportError(String str) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[9], STRINGS[6]);
            jSONObject.put(STRINGS[8], str);
            sendOrQueue(jSONObject);
        } catch (JSONException unused) {
            SdkLog.warn(TAG, STRINGS[7]);
        }
    }

    public void sendTimestamp(long j) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[58], STRINGS[56]);
            jSONObject.put(STRINGS[55], j);
            sendOrQueue(jSONObject);
            // Logged only after the message has been sent or queued, because a JSONException
            // thrown while building skips this line.
            DebugLogger.logWithStack(STRINGS[57]);
        } catch (JSONException unused) {
            SdkLog.warn(TAG, STRINGS[59]);
        }
    }

    /**
     * Events without a timestamp are left out. An empty or fully filtered list still sends a
     * message with an empty array.
     */
    public void sendPendingEvents(List<PendingEvent> list, ConfigContext configContext) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[20], STRINGS[18]);
            JSONArray jSONArray = new JSONArray();
            for (PendingEvent pendingEvent : list) {
                Long timestamp = pendingEvent.getTimestamp();
                if (timestamp != null) {
                    // Each kept event is wrapped together with this sender and the shared context
                    // passed in.
                    jSONArray.put(new PendingEventEntry(this, timestamp, pendingEvent, configContext));
                }
            }
            jSONObject.put(STRINGS[17], jSONArray);
            sendMessage(jSONObject);
        } catch (JSONException unused) {
            SdkLog.warn(TAG, STRINGS[19]);
        }
    }

    /**
     * Writes straight to the transport, bypassing both the envelope and the pending queue. It
     * lists only the keys of the session's test info map.
     */
    public void sendExperimentKeys() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[15], STRINGS[13]);
            JSONArray jSONArray = new JSONArray();
            for (String str : this.session.getTestInfos().keySet()) {
                jSONArray.put(str);
            }
            jSONObject.put(STRINGS[14], jSONArray);
            this.transport.send(jSONObject);
        } catch (JSONException unused) {
            SdkLog.warn(TAG, STRINGS[16]);
        }
    }

    public void sendVariables() {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put(STRINGS[63], STRINGS[62]);
            JSONArray jSONArray = new JSONArray();
            // Flattens every list in the registry into one array. Each variable is paired with its
            // type and default value from VariableAccessors.
            Iterator<List<ApptimizeVar>> it = VariableRegistry.getAll().values().iterator();
            while (it.hasNext()) {
                for (ApptimizeVar var : it.next()) {
                    jSONArray.put(new VariableEntry(this, var, VariableAccessors.getType(var), VariableAccessors.getDefaultValue(var)));
                }
            }
            jSONObject.put(STRINGS[61], jSONArray);
            // Like sendExperimentKeys, this sends unwrapped and unqueued, whatever the ready flag
            // is.
            this.transport.send(jSONObject);
        } catch (JSONException unused) {
            SdkLog.warn(TAG, STRINGS[60]);
        }
    }
}
