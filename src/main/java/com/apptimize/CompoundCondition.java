/*
 * Condition node parsed from JSON, holding two condition lists, "any" and "all", plus an info
 * object and an opaque style value. fromJson tolerates missing keys: absent lists become empty and
 * absent info becomes an empty JSON object. The node has no tree children and only dispatches
 * itself to match visitors and experiment visitors.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompoundCondition implements TreeNode {
    private final List<Condition> anyConditions;
    private final List<Condition> allConditions;
    private final ExperimentInfo info;
    private final Object style;

    private CompoundCondition(List<Condition> anyConditions, List<Condition> allConditions, ExperimentInfo info, Object style) {
        this.anyConditions = anyConditions;
        this.allConditions = allConditions;
        this.info = info;
        this.style = style;
    }

    static CompoundCondition fromJson(JSONObject json, SdkContext context) throws JSONException {
        JSONObject info = json.optJSONObject("info");
        // "any" is parsed before "all", and a malformed entry in either aborts the whole node with
        // JSONException.
        return new CompoundCondition(conditions(json.optJSONArray("any"), context),
                conditions(json.optJSONArray("all"), context),
                new ExperimentInfo(info == null ? new JSONObject() : info), json.opt("style"));
    }

    /**
     * Returns an empty mutable list for a null array; for example, "any" with two objects yields
     * two Conditions in array order.
     */
    static List<Condition> conditions(JSONArray array, SdkContext context) throws JSONException {
        List<Condition> conditions = new ArrayList<Condition>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                conditions.add(Condition.fromJson(array.getJSONObject(i), context));
            }
        }
        return conditions;
    }

    public List<Condition> getAnyConditions() {
        return anyConditions;
    }

    public List<Condition> getAllConditions() {
        return allConditions;
    }

    public ExperimentInfo getInfo() {
        return info;
    }

    public Object getStyle() {
        return style;
    }

    @Override
    public List<TreeNode> getChildren() {
        // Conditions live in the two lists, not as children, so tree walks stop at this node.
        return Collections.emptyList();
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }

    public boolean accept(ExperimentVisitor sink) {
        return sink.visit(this);
    }
}
