/*
 * Engine routes event logging, inter-process messages and storage locking through swappable
 * collaborators. The constructor installs NullStorage, a Dispatcher session and a
 * DefaultMessengerHub, so calls made before start have objects to forward to. start(Context)
 * replaces them with a file-backed ProcessLock, a MessageRouter when running in the service
 * process (else a DefaultMessengerHub), and a Connection that is started at once. Logging, pause,
 * resume, state and flush calls forward to the session; message calls go to the router. start must
 * come first for getMessenger to return non-null and for recordTiming to act.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Engine
{
    /**
     * Index 0 names the storage file, index 1 is the bad-context exception message, index 2 the
     * storage error log text and index 3 the wrong-process log text.
     */
    private static final String[] STRINGS;
    private final static String TAG = Engine.class.getSimpleName();
    private MessengerHub router;
    private EventChannel session;
    /**
     * Keyed by name; registering a name again replaces the earlier handler, and getHandler returns
     * null for unknown names.
     */
    private Map<String, EventTracker> handlers;
    private Storage storage;
    private Context context;
    private EngineErrorHandler reporter;
    /**
     * Set true only by start; it gates getMessenger, recordTiming and the process check.
     */
    private boolean ready = false;
    public static boolean debugMode;
    /**
     * Static, so the cached result is shared by every Engine instance once any of them computes
     * it.
     */
    private static boolean serviceProcess = false;
    private boolean flushed = false;
    private static boolean serviceChecked = false;

    static
    {
        String[] encoded = {"", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
        {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded)
    {
        // Each character is XORed with one of five fixed keys picked by its position modulo 5;
        // applying the same keys again restores the input, and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public Engine(EngineErrorHandler reporter)
    {
        this.reporter = reporter;
        this.storage = new NullStorage();
        this.handlers = new HashMap<String, EventTracker>();
        this.session = new Dispatcher(this);
        this.router = new DefaultMessengerHub();
    }

    public void registerHandler(String name, EventTracker handler)
    {
        handlers.put(name, handler);
    }

    public void start(Context context)
    {
        if (!(context instanceof Application))
            throw new IllegalArgumentException(STRINGS[1]);
        this.context = context;
        // Requires an Application; any other Context throws IllegalArgumentException before any
        // state changes.
        storage = new ProcessLock(new File(context.getFilesDir(), STRINGS[0]));
        // Must be set before the router is chosen: while ready is false, isServiceProcess returns
        // true without checking, which would always select MessageRouter.
        ready = true;
        // In the service process, messages go to a MessageRouter; in any other process, to a
        // DefaultMessengerHub.
        router = isServiceProcess() ? new MessageRouter(this, context, reporter) : new DefaultMessengerHub();
        session = new Connection(this, context, reporter);
        session.start();
    }

    public Messenger getMessenger()
    {
        // Returns null until start has run.
        return ready ? router.getMessenger() : null;
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean shouldWaitForMetaData()
    {
        // Returns the same value as isReady.
        return ready;
    }

    public boolean isServiceProcess()
    {
        // Before start there is no context to query, so the answer defaults to true.
        if (!ready)
            return true;
        if (!serviceChecked)
        {
            String serviceProcessName = AppEnvironment.getServiceProcessName(context, ApptimizeService.class.getName());
            // Computed once from the context and cached in static fields; later calls reuse it
            // even if another instance started with a different context.
            serviceProcess = serviceProcessName.equals(AppEnvironment.getCurrentProcessName(context));
            serviceChecked = true;
        }
        return serviceProcess;
    }

    public void checkService()
    {
        // Before start this reports nothing, since isServiceProcess returns true.
        if (!isServiceProcess())
        {
            Log.error(TAG, STRINGS[3], new Exception());
            reporter.report(ErrorCode.WRONG_PROCESS, new Exception());
        }
    }

    public void runSafely(Runnable runnable)
    {
        try
        {
            // If lock throws, the runnable never runs; unlock sits in finally, so a runnable that
            // throws an unchecked exception still releases the lock while the exception
            // propagates.
            storage.lock();
            try
            {
                runnable.run();
            }
            finally
            {
                storage.unlock();
            }
        }
        catch (IOException ioe)
        {
            Log.error(TAG, STRINGS[2], ioe);
            reporter.report(ErrorCode.STORAGE_ERROR, ioe);
        }
    }

    public void logEvent(String key, String eventId, long value, Object[] properties)
    {
        session.logEvent(key, eventId, value, properties);
    }

    public void logError(String name, String reason, long code, Object[] stackTrace)
    {
        session.logError(name, reason, code, stackTrace);
    }

    void dispatchMessage(Message message)
    {
        router.handleReply(message);
    }

    public void sendMessage(Message message)
    {
        router.handleMessage(message);
    }

    public void recordTiming(String token, long timing)
    {
        // Timings recorded before start are dropped.
        if (ready)
            router.onSessionUpdate(token, timing);
    }

    public void submitEvent(Event event)
    {
        session.submit(event);
    }

    public void pause()
    {
        session.pause();
    }

    public void resume()
    {
        session.resume();
    }

    public int getState()
    {
        return session.getState();
    }

    EventTracker getHandler(String name)
    {
        return handlers.get(name);
    }

    public void initialize()
    {
        // The flag is per instance, so only the first call flushes the session; later calls do
        // nothing.
        if (!flushed)
        {
            flushed = true;
            session.flush();
        }
    }
}
