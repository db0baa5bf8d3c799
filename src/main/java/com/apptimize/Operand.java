/*
 * Base for named condition operands. Subclasses choose the JSON key the name is written under and
 * how the name resolves against a ConfigContext. Version comparison is off unless overridden, and
 * a missing value is only logged.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Operand {
    protected final String name;

    protected Operand(String name) {
        this.name = name;
    }

    protected abstract String jsonKey();

    public abstract Object resolve(ConfigContext context);

    public void writeTo(JSONObject json) throws JSONException {
        json.put(jsonKey(), name);
    }

    public boolean comparesAsVersion(ConfigContext context) {
        return false;
    }

    public void onMissingValue() {
        Log.debug(Condition.TAG, name);
    }
}
