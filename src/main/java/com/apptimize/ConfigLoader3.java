package com.apptimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

final class ConfigLoader3 {
    private static final String TAG = ConfigLoader3.class.getSimpleName();
    // the application's meta-data entry holding the config token
    static final String TOKEN_KEY = Config.class.getName();

    private ConfigLoader3() {
    }

    static Config load(Context context, Config config) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The token is written only when the meta-data bundle exists and holds a string under
            // TOKEN_KEY; otherwise config.token keeps whatever it already had.
            if (info.metaData != null && info.metaData.getString(TOKEN_KEY) != null) {
                config.token = info.metaData.getString(TOKEN_KEY);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.warn(TAG, "package not found", e);
        }
        return config;
    }
}
