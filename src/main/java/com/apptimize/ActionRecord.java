/*
 * An Experiment record that also carries a kind string; toJson adds it under the "kind" key of the
 * object built by Experiment.toJson.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRecord extends Experiment {
    private final String kind;

    public ActionRecord(long variantId, String event, String kind) {
        super(variantId, event);
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    @Override
    JSONObject toJson() throws JSONException {
        return super.toJson().put("kind", kind);
    }
}
