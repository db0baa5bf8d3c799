/*
 * Final-field bundle of setup inputs: the application context, API key, config Bundle,
 * configurable Properties and options. The context and properties can also be reached as package
 * fields. Nothing is copied or checked for null.
 */
package com.apptimize;

import android.content.Context;
import android.os.Bundle;

import java.util.Properties;

final class SetupParams {

    final Context context;
    final Properties configurableProperties;
    private final String apiKey;
    private final Bundle config;
    private final ApptimizeOptions options;

    SetupParams(Context context, String apiKey, Bundle config, Properties configurableProperties,
                ApptimizeOptions options) {
        this.context = context;
        this.apiKey = apiKey;
        this.config = config;
        this.configurableProperties = configurableProperties;
        this.options = options;
    }

    Context getContext() {
        return context;
    }

    String getApiKey() {
        return apiKey;
    }

    Bundle getConfig() {
        return config;
    }

    Properties getConfigurableProperties() {
        return configurableProperties;
    }

    ApptimizeOptions getOptions() {
        return options;
    }
}
