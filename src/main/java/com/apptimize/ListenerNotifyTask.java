/*
 * Tells each of the owner's listeners about the owner's current activity; when ConfigStore.flag is
 * set, only the first listener is called.
 */
package com.apptimize;

class ListenerNotifyTask implements Runnable {
    final RegistrationTask task;

    ListenerNotifyTask(RegistrationTask task) {
        this.task = task;
    }

    public void run() {
        for (Listener listener : task.owner.getListeners()) {
            listener.onChanged(task.owner.currentActivity);
            if (ConfigStore.flag) {
                break;
            }
        }
    }
}
