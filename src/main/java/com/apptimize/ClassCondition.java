package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassCondition implements TreeNode {
    private final String name;
    private final JSONObject data;

    private ClassCondition(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    static ClassCondition fromJson(String name, JSONObject data) {
        return new ClassCondition(name, data);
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
