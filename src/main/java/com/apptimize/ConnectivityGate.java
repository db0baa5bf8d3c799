package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Provides offline detection, together with a persisted switch that forces the offline state.
 */
public class ConnectivityGate implements Lifecycle {
    private static final String[] STRINGS = decode(new String[]{"", "", "", "", "", "", "", "", ""});
    private static final String TAG = ConnectivityGate.class.getSimpleName();

    private final Context appContext;
    private boolean enabled = false;
    private SdkContext settings;
    private EventTracker tracker;

    public ConnectivityGate(Context appContext, Boolean enabled, SdkContext settings) {
        this.appContext = appContext.getApplicationContext();

        this.settings = settings;
        try {
            this.tracker = new BridgeBuilder(this)
                    .addMethod(STRINGS[3], ConnectivityGate.class.getDeclaredMethod("", boolean.class))
                    .bind(settings.getChannel());
        } catch (NoSuchMethodException e) {
            Log.critical(TAG, STRINGS[2], e);
        }

        this.enabled = ApptimizeStorage.getInstance().getBoolean(appContext, STRINGS[4], false);
        if (enabled != null) {
            setOffline(enabled);
        }
    }

    @Override
    public synchronized long getDuration() {
        return enabled ? 1 : 0;
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}

    /**
     * Checks whether the current device is connected to the Internet. We currently don't detect connectivity
     * if the required permissions are missing.
     *
     * @return true if offline mode is forced or no active network is connected or connecting
     */
    public synchronized boolean isOffline() {
        if(enabled) {
            Log.info(TAG, STRINGS[5]);
            return true;
        }

        // Without the permission connectivity can't be checked, so the device is treated as online
        boolean hasPermission = appContext.getApplicationContext().checkCallingOrSelfPermission(STRINGS[7]) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
             return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(STRINGS[6]);
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        if (null != network) {
            if (network.isConnectedOrConnecting()) {
                return false;
            }
        }

        Log.info(TAG, STRINGS[8]);
        return true;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    private synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets offline mode to the provided state. Calling this method will also trigger recording and persisting
     * of the desired state.
     *
     * @param offline whether offline mode is forced
     */
    public synchronized void setOffline(boolean offline) {
        setEnabled(offline);

        tracker.track(STRINGS[1], getDuration(), new Object[]{offline});

        ApptimizeStorage.getInstance().putBoolean(appContext, STRINGS[0], offline);
    }

    // Strings are stored XOR-masked and unmasked once when the class is loaded
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 95;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 12;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }
}
