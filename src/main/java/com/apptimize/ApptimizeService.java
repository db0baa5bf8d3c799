/*
 * Android service that starts the SDK engine with the application when the system creates it, and
 * hands binding clients the engine's messenger binder.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

public class ApptimizeService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Apptimize.sdkContext.getEngine().start(getApplication());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each link is null-checked, so a missing SDK context, engine or messenger returns a null
        // binder instead of throwing.
        Engine engine = Apptimize.sdkContext == null ? null : Apptimize.sdkContext.getEngine();
        Messenger messenger = engine == null ? null : engine.getMessenger();
        return messenger == null ? null : messenger.getBinder();
    }
}
