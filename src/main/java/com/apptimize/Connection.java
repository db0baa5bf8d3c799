package com.apptimize;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

class Connection implements EventChannel, Handler.Callback {
    static final String TAG = Connection.class.getSimpleName();
    static final String KEY = "key";
    static final String EVENT_ID = "eventId";
    static final String VALUE = "value";
    static final String PROPERTIES = "properties";
    static final String PID = "pid";
    /**
     * Dispatcher reports these same constants from its getState.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_STARTED = 1;
    static final int STATE_PAUSED = 2;
    private final Engine engine;
    private final Context context;
    private final EngineErrorHandler reporter;
    private final List<Message> outgoing = new ArrayList<>();
    private Messenger hub;
    private Messenger replyTo;
    private int state = STATE_IDLE;

    Connection(Engine engine, Context context, EngineErrorHandler reporter) {
        this.engine = engine;
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public synchronized void start() {
        // start must run before any message is delivered, since deliver stamps replyTo on each
        // one; in the service process the hub is attached at once.
        replyTo = new Messenger(new Handler(HandlerThreadHolder.getInstance().getLooper(), this));
        state = STATE_STARTED;
        if (engine.isServiceProcess()) {
            setHub(engine.getMessenger());
        }
    }

    /**
     * Sends a registration message (what 1, carrying this pid) ahead of everything queued.
     */
    synchronized void setHub(Messenger messenger) {
        hub = messenger;
        Message register = Message.obtain();
        register.what = 1;
        register.getData().putInt(PID, android.os.Process.myPid());
        deliver(register);
        // Queued messages go out in the order they were added; this drain happens even while
        // paused.
        for (Message message : outgoing) {
            deliver(message);
        }
        outgoing.clear();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message.obtain(msg) copies the message because the looper recycles the original once
        // handleMessage returns; returning true marks it handled.
        ThreadPools.backgroundExecutor.execute(new MessageDispatchTask(this, Message.obtain(msg)));
        return true;
    }

    void processMessage(Message message) {
        if (message.what == 5) {
            pause();
            return;
        }
        if (message.what != 2) {
            return;
        }
        Bundle data = message.getData();
        EventTracker tracker = engine.getHandler(data.getString(KEY));
        // Events stamped with this process's own pid are skipped, so a process never receives back
        // the events it sent.
        if (tracker != null && data.getInt(PID) != android.os.Process.myPid()) {
            tracker.receive(data.getString(EVENT_ID), (Object[]) data.getSerializable(PROPERTIES));
        }
    }

    @Override
    public void logEvent(String key, String eventId, long value, Object[] properties) {
        Message message = Message.obtain();
        // Code 3 marks an outgoing event; the pid lets receivers drop their own events.
        message.what = 3;
        Bundle data = message.getData();
        data.putString(KEY, key);
        data.putString(EVENT_ID, eventId);
        data.putLong(VALUE, value);
        data.putSerializable(PROPERTIES, properties);
        data.putInt(PID, android.os.Process.myPid());
        send(message);
    }

    /**
     * Only name and reason reach the log and the reporter; code and stackTrace are not used.
     */
    @Override
    public void logError(String name, String reason, long code, Object[] stackTrace) {
        Log.error(TAG, name + reason);
        reporter.report(ErrorCode.DEFAULT, new Exception(reason));
    }

    @Override
    public void submit(Event event) {
        // The event's timestamp travels in the value slot.
        logEvent(Event.class.getName(), event.name, event.timestamp, event.properties);
    }

    @Override
    public synchronized void pause() {
        state = STATE_PAUSED;
    }

    @Override
    public synchronized void resume() {
        state = STATE_STARTED;
    }

    @Override
    public synchronized int getState() {
        return state;
    }

    @Override
    public synchronized void flush() {
        // Drains only once a hub exists; without one, messages stay queued until setHub. Unlike
        // send, this ignores the paused state.
        if (hub != null) {
            for (Message message : outgoing) {
                deliver(message);
            }
            outgoing.clear();
        }
    }

    private synchronized void send(Message message) {
        // Example: after pause(), logEvent queues the message here, and it goes out on the next
        // flush or setHub.
        if (hub == null || state == STATE_PAUSED) {
            outgoing.add(message);
            return;
        }
        deliver(message);
    }

    /**
     * Not synchronized itself; its callers setHub, flush and send hold the lock, and hub must be
     * non-null. A RemoteException is logged and that message is dropped.
     */
    private void deliver(Message message) {
        message.replyTo = replyTo;
        try {
            hub.send(message);
        } catch (RemoteException e) {
            Log.warn(TAG, context.getPackageName(), e);
        }
    }
}
