/*
 * Posts a ListenerNotifyTask wrapping itself to the bus under the activity registry's tag.
 */
package com.apptimize;

class RegistrationTask implements Runnable {
    final ActivityRegistry owner;

    RegistrationTask(ActivityRegistry owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Bus.post(ActivityRegistry.TAG, new ListenerNotifyTask(this));
    }
}
