package com.apptimize;

import android.content.Context;
import android.os.Bundle;

import java.util.Properties;

final class ConfigLoader {

    final Context val$context;
    final Properties val$configurableProperties;
    private final String apiKey;
    private final Bundle config;
    private final ApptimizeOptions options;

    ConfigLoader(Context context, String apiKey, Bundle config, Properties configurableProperties,
                 ApptimizeOptions options) {
        this.val$context = context;
        this.apiKey = apiKey;
        this.config = config;
        this.val$configurableProperties = configurableProperties;
        this.options = options;
    }

    Context getContext() {
        return val$context;
    }

    String getApiKey() {
        return apiKey;
    }

    Bundle getConfig() {
        return config;
    }

    Properties getConfigurableProperties() {
        return val$configurableProperties;
    }

    ApptimizeOptions getOptions() {
        return options;
    }
}
