/*
 * Keeps a list of registered properties in step with persistent storage. load reads each
 * property's stored string inside one storage transaction and, only after that transaction ends,
 * parses each string through the property's accessor and sets the value. save runs only in the
 * service process: it reads the values into a map while holding the lifecycle monitor, then saves
 * or removes each entry in one writer transaction. close and stop make load and save do nothing
 * until start reopens and reloads, and trigger runs the listeners added for a key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertySyncer {

    private static final String[] STRINGS = { decrypt(""), decrypt(""), decrypt("") };

    /**
     * Shared accessors for JSON objects, JSON arrays and longs, usable as the accessor argument of
     * register.
     */
    public static ValueAccessor<JSONObject> jsonObjectAccessor = new Factory();
    public static ValueAccessor<JSONArray> jsonArrayAccessor = new JsonArrayAccessor();
    public static ValueAccessor<Long> longAccessor = new LongAccessor();

    private final String TAG = PropertySyncer.class.getSimpleName();

    private final ValueProvider provider;
    private final DelayedTimer timer;
    private SdkContext context;

    /**
     * Accessor and wrapper pairs, visited in registration order by load and save.
     */
    private List<SharedHolder<?>> holders = new ArrayList<SharedHolder<?>>();

    private final Lifecycle lifecycle;

    /**
     * Set by close and cleared by start; while set, load and save return without touching storage.
     */
    private boolean closed = false;

    static final String TRIGGER_KEY = decrypt("");

    /**
     * Key to listeners in the order they were added, guarded by this object's monitor.
     */
    private final Map<String, List<Runnable>> listeners = new HashMap<String, List<Runnable>>();

    public PropertySyncer(Lifecycle lifecycle, ValueProvider provider, SdkContext context) {
        this.lifecycle = lifecycle;
        this.provider = provider;
        this.context = context;
        // The timer task is created with this syncer, so schedule only needs a delay.
        this.timer = context.getTimerFactory().create(new ViewUpdateTask(this));
    }

    /**
     * Every call adds a new holder, so a key registered twice gets two holders, each loaded from
     * the same stored string.
     */
    public <T> void register(ValueAccessor<T> accessor, Wrapper<T> wrapper) {
        SharedHolder<T> holder = new SharedHolder<T>();
        holder.accessor = accessor;
        holder.property = wrapper;
        holders.add(holder);
    }

    public void load() {
        boolean stopEarly = EventRecord.stopEarly;
        if (closed) {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();

        // All reads share one session: commit happens only if every read succeeds, and
        // endTransaction runs either way.
        StorageSession session = provider.provide().session();
        try {
            for (SharedHolder<?> holder : holders) {
                String json = session.getString(holder.property.getKey());
                map.put(holder.property.getKey(), json);
                if (stopEarly) {
                    break;
                }
            }
            session.commitTransaction();
        } finally {
            session.endTransaction();
        }

        // Parsing runs after the transaction has ended; a key with no stored string gives null
        // here.
        for (SharedHolder<?> holder : holders) {
            apply(map.get(holder.property.getKey()), holder);
            if (stopEarly) {
                break;
            }
        }
    }

    /**
     * A parse failure is logged with the key and skips setValue, so the property keeps its
     * previous value.
     */
    private <T> void apply(String json, SharedHolder<T> holder) {
        try {
            T object = null;
            // A null string clears the property by setting null instead of parsing.
            if (json != null) {
                object = holder.accessor.parse(json);
            }
            holder.property.setValue(object);
        } catch (JSONException e) {
            Log.error(TAG, STRINGS[1] + holder.property.getKey(), e);
        } catch (NumberFormatException e) {
            Log.error(TAG, STRINGS[0] + holder.property.getKey(), e);
        }
    }

    final void save() {
        boolean stopEarly = EventRecord.stopEarly;
        if (!closed) {
            // Only the service process writes; in any other process save returns without touching
            // storage.
            if (context.getSettings().isServiceProcess()) {

                Map<String, String> map = new HashMap<String, String>();
                // Values are read while holding the lifecycle monitor, and the storage writes
                // below happen after it is released.
                synchronized (lifecycle) {
                    for (SharedHolder<?> holder : holders) {
                        boolean unset = holder.property.isUnset();
                        // An unset property maps to null, which the write loop turns into a
                        // removal of the stored key.
                        if (unset) {
                            map.put(holder.property.getKey(), null);
                        }
                        if (!unset || stopEarly) {
                            try {
                                Object obj = holder.property.getValue();
                                if (obj == null) {
                                    map.put(holder.property.getKey(), null);
                                    if (stopEarly) {
                                        map.put(holder.property.getKey(), obj.toString());
                                    }
                                } else {
                                    // Values are stored as their toString form, for example a Long
                                    // 42 is saved as "42".
                                    map.put(holder.property.getKey(), obj.toString());
                                }
                            } catch (JSONException e) {
                                Log.error(TAG, STRINGS[2] + holder.property.getKey(), e);
                                context.getErrorReporter().report(ErrorCode.PROPERTY_SAVE_FAILED, new SaveFailureDetails(this, holder, e));
                            }
                        }
                        if (stopEarly) {
                            break;
                        }
                    }
                }

                // All saves and removals share one writer transaction.
                ResultWriter writer = provider.provide().writer();
                try {
                    // Entries go out in HashMap order: non-null values are saved, null values are
                    // removed.
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (entry.getValue() != null) {
                            writer.saveProperty(entry.getKey(), entry.getValue());
                            if (stopEarly) {
                                writer.removeProperty(entry.getKey());
                            }
                        } else {
                            writer.removeProperty(entry.getKey());
                        }
                        if (stopEarly) {
                            break;
                        }
                    }
                    // lifecycle.onResume runs only after a successful commit, and endTransaction
                    // runs even if a write throws.
                    writer.commitTransaction();
                    lifecycle.onResume();
                } finally {
                    writer.endTransaction();
                }
            }
        }
    }

    /**
     * Deletes one stored key in its own transaction, only in the service process; unlike save, it
     * does not check the closed flag.
     */
    public void remove(String key) {
        if (context.getSettings().isServiceProcess()) {
            ResultWriter writer = provider.provide().writer();
            try {
                writer.removeProperty(key);
                writer.commitTransaction();
            } finally {
                writer.endTransaction();
            }
        }
    }

    public void schedule(long delay) {
        if (context.getSettings().isServiceProcess()) {
            // Outside the service process nothing is scheduled.
            timer.schedule(delay);
        }
    }

    public void scheduleDefault() {
        // Uses a fixed delay of 2000, passed unchanged to schedule.
        schedule(2000L);
    }

    public void close() {
        closed = true;
    }

    /**
     * Reopens and at once reloads every property from storage.
     */
    public void start() {
        closed = false;
        load();
    }

    public void stop() {
        close();
    }

    /**
     * A list is created for a key on its first listener; adding the same listener twice makes it
     * run twice.
     */
    public synchronized void addListener(String key, Runnable listener) {
        List<Runnable> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<Runnable>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public void trigger(String key) {
        List<Runnable> list;
        synchronized (this) {
            // The listeners are copied under the lock and run outside it, so a listener that adds
            // listeners does not change the current run; an unknown key gives an empty list and
            // nothing runs.
            list = listeners.containsKey(key) ? new ArrayList<Runnable>(listeners.get(key)) : new ArrayList<Runnable>();
        }
        for (Runnable listener : list) {
            listener.run();
        }
    }

    // Decodes the XOR-obfuscated string constants.
    private static String decrypt(String encrypted) {
        char[] chars = encrypted.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                // The XOR key cycles with the character position, for example index 8 gives 8 % 5
                // = 3 and so key 49.
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 9;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
