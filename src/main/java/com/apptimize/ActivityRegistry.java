/*
 * Tracks which activities are started and resumed. It resumes the Engine when the resumed set goes
 * from empty to non-empty and pauses it when the set empties again. Both sets have weak keys, so a
 * garbage-collected Activity drops out of them. Set changes happen under the registry's lock; the
 * engine call and the RegistrationTask run after the lock is released.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

class ActivityRegistry {
    static final String TAG = ActivityRegistry.class.getSimpleName();

    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private final Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    /**
     * A CopyOnWriteArrayList, so iterating what getListeners returns does not throw
     * ConcurrentModificationException if the list changes meanwhile.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final SdkContext sdkContext;

    // the activity in front, null while none is resumed
    Activity currentActivity;

    ActivityRegistry(SdkContext sdkContext) {
        this.sdkContext = sdkContext;
    }

    Iterable<Listener> getListeners() {
        return listeners;
    }

    synchronized void handleStarted(Activity activity) {
        startedActivities.add(activity);
    }

    /**
     * resume is decided before the add, so only the first resumed activity resumes the engine.
     * Resuming a second activity, or the same one again, only updates currentActivity. A
     * RegistrationTask runs on every resume.
     */
    void handleResumed(Activity activity) {
        boolean resume;
        synchronized (this) {
            resume = resumedActivities.isEmpty();
            resumedActivities.add(activity);
            startedActivities.add(activity);
            currentActivity = activity;
        }
        // The engine is called outside the synchronized block.
        if (resume) {
            updateEngine(true);
        }
        new RegistrationTask(this).run();
    }

    private void updateEngine(boolean resume) {
        // Does nothing when there is no SdkContext or it has no engine yet, for example before
        // setup has filled it in.
        Engine engine = sdkContext == null ? null : sdkContext.getEngine();
        if (engine == null) {
            return;
        }
        if (resume) {
            engine.resume();
        } else {
            engine.pause();
        }
    }

    /**
     * A stop for an activity that was not resumed only removes it from the started set and
     * returns. Only the stop that empties the resumed set clears currentActivity, pauses the
     * engine and runs a RegistrationTask. Example: with A and B resumed, stopping A leaves the
     * engine and currentActivity as they are; stopping B then pauses.
     */
    static void handleStopped(ActivityRegistry registry, Activity activity) {
        boolean pause;
        synchronized (registry) {
            registry.startedActivities.remove(activity);
            if (!registry.resumedActivities.remove(activity)) {
                return;
            }
            pause = registry.resumedActivities.isEmpty();
            if (pause) {
                registry.currentActivity = null;
            }
        }
        if (pause) {
            registry.updateEngine(false);
            new RegistrationTask(registry).run();
        }
    }
}
