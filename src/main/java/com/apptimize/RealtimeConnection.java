/*
 * Drives one realtime socket connection through a state machine and relays its JSON traffic to a
 * single ConnectionListener. open moves a stopped connection to STARTING and starts the reconnect
 * monitor, connect puts it in CONNECTING and onOpen marks it CONNECTED and notifies the listener.
 * Incoming text frames, gzip-compressed binary frames and outgoing payloads pass only while
 * CONNECTED. When the link drops, scheduleRetry moves to DISCONNECTED and arms a three-second
 * timer with a RetryTask, and onRetryFired clears that timer and calls connect. After
 * construction, every state change happens while holding this object's monitor.
 */
package com.apptimize;

import android.util.Pair;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeConnection {
    /**
     * Log and exception texts, chosen by index below. Each entry passes through decode while the
     * class initializes.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    static final String TAG = RealtimeConnection.class.getSimpleName();

    // Strings are stored XOR-masked and decoded once at class load.
    private static String decode(final String s) {
        // Each character is XORed with a key that cycles every five positions, so index 7 uses the
        // index-2 key and applying decode twice gives the input back. The result is interned.
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public RealtimeConnection(final String url, final ConnectionFactory connectionFactory, final SdkContext services) {
        final boolean altFlow = SdkFlags.altFlow;
        // Starts STOPPED with no retry timer, so connect and onRetryFired return early until open
        // has moved the state on.
        this.retryTimer = null;
        this.state = ConnectionState.STOPPED;
        this.reconnectPending = false;
        this.reconnectAction = new ReconnectAction(this);
        this.url = url;
        this.services = services;
        this.timerFactory = services.getTimerFactory();
        final List<Pair<String, String>> headers = Collections.emptyList();
        // The transport is built once from the URL with no extra headers and reports back through
        // a WebSocketListener bound to this instance.
        this.transport = connectionFactory.create(URI.create(url), new WebSocketListener(this), headers);
        this.poller = this.services.getTimerFactory().createDelayed(new PollRunnable(this));
        if (altFlow) {
            Log.counter++;
        }
    }

    public void setListener(final ConnectionListener listener, final boolean connect) {
        synchronized (this) {
            // Only one non-null listener may be attached, and a second attempt throws
            // IllegalStateException. Passing connect as true opens at once under the same lock.
            if (this.listener != null) {
                throw new IllegalStateException(STRINGS[17]);
            }
            this.listener = listener;
            if (connect) {
                this.open();
            }
        }
    }

    final void connect() {
        synchronized (this) {
            // Any state other than DISCONNECTED is logged at debug level, yet every state except
            // STOPPED goes on to CONNECTING, for example STARTING after open.
            if (this.state != ConnectionState.DISCONNECTED) {
                Log.debug(RealtimeConnection.TAG, STRINGS[16] + this.state);
            }
            if (this.state == ConnectionState.STOPPED) {
                Log.warn(RealtimeConnection.TAG, STRINGS[15]);
                return;
            }
            this.state = ConnectionState.CONNECTING;
            this.transport.connect();
        }
    }

    final void onOpen() {
        synchronized (this) {
            // A socket that opens after close or dispose has set STOPPED is closed at once. During
            // CLOSING the open is ignored. In neither case is the listener called.
            if (this.state == ConnectionState.STOPPED) {
                this.transport.close();
                return;
            }
            if (this.state == ConnectionState.CLOSING) {
                return;
            }
            if (this.state != ConnectionState.CONNECTING) {
                Log.debug(RealtimeConnection.TAG, STRINGS[19] + this.state);
            }
            // Clearing the flag lets reportStatus and onError log again after the next failure.
            this.reconnectPending = false;
            this.state = ConnectionState.CONNECTED;
            DebugLogger.enable();
        }
        // The listener is notified outside the synchronized block, so other threads can change
        // state while its onOpen runs.
        Log.verbose(RealtimeConnection.TAG, STRINGS[18]);
        this.listener.onOpen();
    }

    void onTextMessage(final String message) {
        synchronized (this) {
            // Frames arriving in any state other than CONNECTED are dropped with a warning. Only
            // the state check is under the lock; parsing and dispatch are not.
            if (this.state != ConnectionState.CONNECTED) {
                Log.warn(RealtimeConnection.TAG, STRINGS[1] + message);
                return;
            }
        }
        try {
            final JSONObject json = new JSONObject(message);
            DebugLogger.appendToFile("", json);
            this.listener.onMessage(json);
        } catch (JSONException e) {
            // A malformed message is logged and dropped, and the listener is not told.
            Log.error(RealtimeConnection.TAG, STRINGS[0], e);
        }
    }

    void onBinaryMessage(final byte[] data) {
        synchronized (this) {
            if (this.state != ConnectionState.CONNECTED) {
                Log.warn(RealtimeConnection.TAG, STRINGS[7]);
                return;
            }
        }
        try {
            // Binary frames are gunzipped to text before parsing, and a decompression failure and
            // a parse failure log different messages.
            final JSONObject json = new JSONObject(ByteUtils.gunzipToString(data));
            DebugLogger.appendToFile("", json);
            this.listener.onMessage(json);
        } catch (IOException e) {
            Log.error(RealtimeConnection.TAG, STRINGS[8]);
        } catch (JSONException e2) {
            Log.error(RealtimeConnection.TAG, STRINGS[9], e2);
        }
    }

    private synchronized void reportStatus() {
        // Nothing is reported while closing or stopped. A connection that keeps failing in
        // CONNECTING reports only once, until onOpen clears reconnectPending.
        if (this.state == ConnectionState.CLOSING || this.state == ConnectionState.STOPPED) {
            return;
        }
        if (this.reconnectPending && this.state == ConnectionState.CONNECTING) {
            return;
        }
        this.reconnectPending = true;
        String s;
        // With altFlow unset, the connecting case logs a different prefix than the other states.
        // With it set, both use the same one.
        if (this.state == ConnectionState.CONNECTING) {
            s = STRINGS[11];
            if (SdkFlags.altFlow) {
                s = STRINGS[10];
            }
        } else {
            s = STRINGS[10];
        }
        Log.info(RealtimeConnection.TAG, s + STRINGS[12]);
    }

    void scheduleRetry(final int code, final String reason) {
        ConnectionListener listener = null;
        try {
            synchronized (this) {
                listener = this.listener;
                // After close or dispose, the monitor is stopped instead of a retry being armed.
                // In both paths the finally block calls onClose on the listener read under the
                // lock.
                if (this.state == ConnectionState.STOPPED) {
                    this.cancelPending();
                    return;
                }
                this.reportStatus();
                this.state = ConnectionState.DISCONNECTED;
                // An earlier retry timer is cancelled and replaced, so repeated drops restart the
                // 3000 ms delay rather than stacking attempts.
                if (this.retryTimer != null) {
                    this.retryTimer.cancel();
                }
                (this.retryTimer = this.timerFactory.newTimer()).schedule(new RetryTask(this), 3000L);
            }
        } finally {
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    final void onRetryFired() {
        synchronized (this) {
            // The timer reference is dropped before connect, which still returns early if close
            // has meanwhile set STOPPED.
            this.retryTimer = null;
            this.connect();
        }
    }

    synchronized void onError(final Exception e) {
        // Errors in CLOSING or STOPPED are expected and logged at info level. In CONNECTING, only
        // the first error before reconnectPending is set gets logged. Errors in any other state
        // are logged as failures.
        if (this.state != ConnectionState.CLOSING && this.state != ConnectionState.STOPPED) {
            if (this.state == ConnectionState.CONNECTING) {
                if (!this.reconnectPending) {
                    this.reconnectPending = true;
                    Log.info(RealtimeConnection.TAG, STRINGS[5]);
                }
                return;
            }
            Log.failure(RealtimeConnection.TAG, STRINGS[6], e);
            return;
        }
        Log.info(RealtimeConnection.TAG, STRINGS[4], e);
    }

    void fail(final Exception e) {
        // onError runs first, so it logs according to the state before close changes it.
        this.onError(e);
        this.close();
    }

    public boolean isConnected() {
        return this.state == ConnectionState.CONNECTED;
    }

    public void close() {
        // With altFlow unset, CONNECTING becomes STOPPED and notifies the listener through
        // scheduleRetry, and CONNECTED becomes CLOSING and closes the transport. STARTING,
        // DISCONNECTED or CLOSING only log a warning. With altFlow set, both branches also fall
        // through to that warning.
        final boolean altFlow = SdkFlags.altFlow;
        synchronized (this) {
            if (this.state == ConnectionState.STOPPED) {
                return;
            }
            if (this.state == ConnectionState.CONNECTING) {
                DebugLogger.close();
                this.state = ConnectionState.STOPPED;
                // The state is already STOPPED here, so scheduleRetry only stops the monitor and
                // calls the listener's onClose.
                this.scheduleRetry(-1234567, STRINGS[2]);
                if (!altFlow) {
                    return;
                }
            }
            if (this.state == ConnectionState.CONNECTED) {
                DebugLogger.close();
                this.state = ConnectionState.CLOSING;
                this.transport.close();
                if (!altFlow) {
                    return;
                }
            }
            Log.warn(RealtimeConnection.TAG, STRINGS[3]);
        }
    }

    public void dispose() {
        synchronized (this) {
            // Unlike close, this stops from any state and closes the transport without calling the
            // listener or stopping the monitor.
            DebugLogger.close();
            this.transport.close();
            this.state = ConnectionState.STOPPED;
        }
    }

    public void open() {
        synchronized (this) {
            // Only a STOPPED connection can be opened, and repeat calls are logged and ignored.
            if (this.state != ConnectionState.STOPPED) {
                Log.debug(RealtimeConnection.TAG, STRINGS[20]);
                return;
            }
            this.state = ConnectionState.STARTING;
            this.startConnecting();
        }
    }

    final void startConnecting() {
        // The monitor is given the reconnect action and started. cancelPending stops it again when
        // scheduleRetry finds the connection STOPPED.
        this.services.getMonitor().register(this.reconnectAction);
        this.services.getMonitor().start();
    }

    final void cancelPending() {
        this.services.getMonitor().stop();
    }

    public void send(final JSONObject payload) {
        synchronized (this) {
            // Payloads are dropped with a debug log unless CONNECTED. The send itself happens
            // outside the lock, with the payload gzip-compressed to bytes.
            if (this.state != ConnectionState.CONNECTED) {
                Log.debug(RealtimeConnection.TAG, STRINGS[14] + payload.toString());
                return;
            }
        }
        DebugLogger.appendToFile("", payload);
        try {
            final byte[] data = ByteUtils.gzipString(payload.toString());
            this.transport.send(data);
        } catch (IOException e) {
            Log.error(RealtimeConnection.TAG, STRINGS[13], e);
        }
    }

    String getUrl() {
        return this.url;
    }

    final DelayedTimer poller;
    private final Transport transport;
    private ConnectionListener listener;
    private Timer retryTimer;
    private final TimerFactory timerFactory;
    private final SdkContext services;
    private final String url;
    private final MonitorCallback reconnectAction;
    /**
     * Current lifecycle state. After construction, this class changes it only inside synchronized
     * code.
     */
    ConnectionState state;
    /**
     * Set once a failure has been reported during connecting and cleared by onOpen. It limits
     * reportStatus and onError to one message until the next successful open.
     */
    private boolean reconnectPending;
}
