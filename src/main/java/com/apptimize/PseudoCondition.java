/*
 * Tree node holding an id, an optional key and a list of VariableNode children, read from and
 * written to JSON. fromJson builds one VariableNode per entry of the optional variables object.
 * toJson writes the same layout back, omitting an absent key and empty variables, and accept hands
 * the node to a visitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PseudoCondition implements TreeNode {
    private final long id;
    private final String key;
    private final List<VariableNode> variables;

    private PseudoCondition(long id, String key, List<VariableNode> variables) {
        this.id = id;
        this.key = key;
        // The wrapper makes getChildren read-only to callers, though it still reflects the list
        // passed in.
        this.variables = Collections.unmodifiableList(variables);
    }

    static PseudoCondition fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<VariableNode> variables = new ArrayList<VariableNode>();
        JSONObject values = json.optJSONObject("variables");
        if (values != null) {
            for (Iterator<String> i = values.keys(); i.hasNext(); ) {
                String name = i.next();
                variables.add(VariableNode.fromJson(name, values.getJSONObject(name)));
            }
        }
        // A missing id throws JSONException; a missing key becomes null.
        return new PseudoCondition(json.getLong("id"), json.optString("key", null), variables);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        // putOpt skips a null key, so a condition parsed without a key writes none back.
        json.putOpt("key", key);
        if (!variables.isEmpty()) {
            JSONObject values = new JSONObject();
            for (VariableNode variable : variables) {
                values.put(variable.getName(), variable.toJson());
            }
            json.put("variables", values);
        }
        return json;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    @Override
    public List<VariableNode> getChildren() {
        return variables;
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }
}
