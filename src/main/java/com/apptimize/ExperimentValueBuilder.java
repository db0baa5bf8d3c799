/*
 * Builds a value object from JSON, choosing the most specific kind according to which names are
 * present.
 */
package com.apptimize;

import org.json.JSONObject;

final class ExperimentValueBuilder {
    private ExperimentValueBuilder() {
    }

    static Object build(JSONObject data, ConfigProvider provider) {
        String type = data.optString("type", null);
        boolean overridden = data.optBoolean("overridden", false);
        // isNull is true both when the name is absent and when it holds JSON null, so either case
        // gives Java null and never the JSON null marker.
        Object value = data.isNull("value") ? null : data.opt("value");
        // methodName wins when both methodName and nestedType are present; when neither is present
        // a plain value is returned.
        if (data.has("methodName")) {
            return new OverriddenValue(type, data.optString("methodName", null), overridden, value, data);
        }
        if (data.has("nestedType")) {
            return new NestedTypeValue(type, data.optString("nestedType", null), overridden, value, data);
        }
        return new ExperimentValue(type, overridden, value, data);
    }
}
