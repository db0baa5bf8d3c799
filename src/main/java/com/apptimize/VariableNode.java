package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VariableNode implements TreeNode {
    private final String name;
    private final JSONObject data;

    private VariableNode(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    static VariableNode fromJson(String name, JSONObject data) {
        return new VariableNode(name, data);
    }

    public String getName() {
        return name;
    }

    public JSONObject getData() {
        return data;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject(data.toString());
    }

    @Override
    public List<TreeNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }
}
