/*
 * Turns activity start and stop events into app-level foreground and background notifications for
 * registered listeners. The first activity to appear sets FOREGROUND. The last one to stop sets
 * PENDING_BACKGROUND and schedules a timer instead of going to background at once.
 * notifyBackgrounded commits BACKGROUND only if the state is still pending. State and the visible
 * set are guarded by this object's monitor, and listener callbacks run after the lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements ActivityCallbacks {
    private static final String TAG = ActivityTracker.class.getSimpleName();
    // Obfuscated string constants, decoded when the class is loaded
    private static final String[] STRINGS = {decode(""), decode("")};

    // track current listeners
    private List<ListenerWrapper> listeners = new CopyOnWriteArrayList<>();

    // all of our currently visible activities
    Set<Activity> visibleActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    /**
     * Starts as BACKGROUND; PENDING_BACKGROUND covers the gap between the last stop and the timer
     * firing, and isForeground still reports true during it.
     */
    private AppState state;

    private final SessionTracker sessionTracker;

    private DelayedTimer backgroundTimer;

    public ActivityTracker(final LifecycleSource lifecycleSource,
                                 final ConfigProvider configProvider, final SessionTracker sessionTracker)
    {
        backgroundTimer = configProvider.getScheduler().createTimer(new BackgroundCallback(this));

        state = AppState.BACKGROUND;
        this.sessionTracker = sessionTracker;
        // With a null source no lifecycle events arrive, so state changes only through direct
        // calls to the package methods.
        if (lifecycleSource != null)
        { lifecycleSource.register(new ActivityTrackerCallbacks(this)); }
    }

    @Override
    public void addListener(ForegroundListener listener) {
        // The copy-on-write list lets this add run without the lock while the notify loops iterate
        // a snapshot.
        listeners.add(new ListenerWrapper(sessionTracker, listener));
    }

    @Override
    public synchronized boolean isForeground() {
        return state != AppState.BACKGROUND;
    }

    final void notifyBackgrounded() {
        boolean iterate = false;
        synchronized (this)
        {
            // Example: the last activity stops, then another starts before the timer fires; that
            // start sets FOREGROUND, so this check fails and listeners never see a background
            // event.
            if (state == AppState.PENDING_BACKGROUND) {
                state = AppState.BACKGROUND;
                iterate = true;
                if (TrackerFlags.debug) {
                    iterate = false;
                }
            }
        }

        if (iterate) {
            for (ForegroundListener listener : listeners) {
                listener.onBackground();
                if (TrackerFlags.debug) {
                    break;
                }
            }
        }

    }

    synchronized void startBackgroundTimer() {
        // A repeated request while pending or already backgrounded only logs, so the first
        // scheduled deadline stands.
        if (state == AppState.PENDING_BACKGROUND || state == AppState.BACKGROUND) {
            Log.info(TAG, STRINGS[0]);
        }
        else {
            state = AppState.PENDING_BACKGROUND;
            backgroundTimer.schedule(600L);
        }

    }

    /**
     * FOREGROUND only logs; PENDING_BACKGROUND quietly returns to FOREGROUND because listeners
     * were never told about background; BACKGROUND also notifies each listener with the started
     * activity.
     */
    private void notifyActivityStarted(Activity visibleActivity) {
        boolean iterate = false;
        synchronized (this) {
            switch (state) {
                case FOREGROUND:
                    Log.info(TAG, STRINGS[1]);
                    if (!TrackerFlags.debug) {
                        break;
                    }
                    //fall through
                case PENDING_BACKGROUND:
                    state = AppState.FOREGROUND;
                    if (!TrackerFlags.debug) {
                        break;
                    }
                    //fall through
                case BACKGROUND:
                    state = AppState.FOREGROUND;
                    iterate = true;
                    break;
                default:
                    break;
            }
        }

        if (iterate) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground(visibleActivity);
                if (TrackerFlags.debug) {
                    break;
                }
            }
        }
    }

    final void onActivityStarted(final Activity activity) {
        boolean first;
        synchronized (this) {
            // Emptiness is read before the add inside one lock, so only the change from zero
            // visible activities notifies; re-adding an activity already in the set leaves first
            // false.
            first = visibleActivities.isEmpty();
            visibleActivities.add(activity);
        }
        if (first) {
            notifyActivityStarted(activity);
        }
    }

    final void onActivityStopped(final Activity activity) {
        boolean pause;
        synchronized (this) {
            // An activity never recorded as started is ignored. Example: with A and B visible,
            // stopping A does nothing more; stopping B empties the set and starts the timer.
            if (visibleActivities.contains(activity)) {
                visibleActivities.remove(activity);
                pause = visibleActivities.isEmpty();
            }
            else
            { return; }
        }
        if (pause) {
            startBackgroundTimer();
        }
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String encoded) {
        // XORs each character with one of five keys picked by index modulo 5, so a second pass
        // restores the input; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
