/*
 * Creates daemon Timers, which do not keep the process alive, and DelayedTimers; its three
 * DelayedTimer methods build the same thing.
 */
package com.apptimize;

import java.util.Timer;

class TimerFactory {

    Timer newTimer() {
        return new Timer(true);
    }

    DelayedTimer create(Runnable task) {
        return new DelayedTimer(task);
    }

    DelayedTimer createDelayed(Runnable task) {
        return new DelayedTimer(task);
    }

    DelayedTimer createTimer(Runnable task) {
        return new DelayedTimer(task);
    }
}
