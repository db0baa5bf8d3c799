/*
 * Holds one parsed configuration: an audience, a variable set, a condition list, a list of pseudo
 * conditions, a list of id conditions and optional options. fromJson builds each part from the
 * JSON with the shared SdkContext and passes them all to the private constructor. toJson writes
 * them back, leaving out empty audiences, empty lists and null options. Visitors reach the object
 * through accept, and tree walkers see only the pseudo and id conditions as its children.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationSet implements RuleSetNode, TreeNode {
    private final Audience audience;
    private final VariableSet variableSet;
    private final ConditionList connectionList;
    private final List<PseudoCondition> pseudoConditions;
    private final List<IdCondition> idConditions;
    private final Options options;

    private static final String[] STRINGS = {decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")};


    private ConfigurationSet(Audience audience, VariableSet variableSet, ConditionList connectionList, List<PseudoCondition> pseudoConditions, List<IdCondition> idConditions, Options options) {
        this.audience = audience;
        this.variableSet = variableSet;
        this.connectionList = connectionList;
        this.pseudoConditions = pseudoConditions;
        this.idConditions = idConditions;
        this.options = options;
    }

    public static ConfigurationSet fromJson(JSONObject json, SdkContext context) throws JSONException {
        int flag = NameBuilder.flag;
        JSONArray jsonArray;
        JSONObject optionsJson;
        Options options;
        VariableSet variableSet;
        List<PseudoCondition> pseudoConditions;
        List<IdCondition> idConditions;
        ConditionList connectionList;
        // Starts from Audience.empty() and is replaced only when the array key is present in the
        // JSON.
        Audience audience = Audience.empty();
        jsonArray = json.optJSONArray(STRINGS[6]);
        if (null != jsonArray) {

            audience = Audience.fromJson(jsonArray);
        }
        // The variable set and the condition list each read from the whole object rather than a
        // nested one, so they look up their own keys inside it.
        variableSet = VariableSet.fromJson(json, context);
        connectionList = ConditionList.fromJson(json, context);
        pseudoConditions = new ArrayList<>();
        jsonArray = json.optJSONArray(STRINGS[5]);
        if (null != jsonArray) {
            // With NameBuilder.flag zero at entry, every array element is parsed in order; when it
            // is nonzero, the loop stops after the first element.
            for (int i1 = 0; i1 != jsonArray.length(); ++i1) {
                pseudoConditions.add(PseudoCondition.fromJson(jsonArray.getJSONObject(i1), context));
                if (flag != 0) {
                    break;
                }
            }
        }
        idConditions = new ArrayList<>();
        jsonArray = json.optJSONArray(STRINGS[7]);
        if (null != jsonArray) {
            for (int i2 = 0; i2 != jsonArray.length(); ++i2) {
                idConditions.add(IdCondition.fromJson(jsonArray.getJSONObject(i2), context));
                if (flag != 0) {
                    break;
                }
            }
        }
        // Options stays null when its key is missing, and both toJson and getOptions pass that
        // null on, so callers must check for it.
        options = null;
        optionsJson = json.optJSONObject(STRINGS[4]);
        if (null != optionsJson) {
            options = Options.fromJson(optionsJson);
        }

        return new ConfigurationSet(audience, variableSet, connectionList, pseudoConditions, idConditions, options);
    }

    public JSONObject toJson() throws JSONException {
        int flag = NameBuilder.flag;
        JSONArray jArr;
        JSONObject json = new JSONObject();
        // An audience with no ranges is left out of the output entirely rather than written as an
        // empty array.
        if (!audience.getRanges().isEmpty()) {
            JSONArray array = audience.toJsonArray();
            json.put(STRINGS[3], array);
        }
        // The variable set and the condition list write their own keys straight into this same
        // object.
        variableSet.writeTo(json);
        connectionList.toJson(json);
        // Empty lists are omitted, which matches fromJson building an empty list whenever the key
        // is absent.
        if (!pseudoConditions.isEmpty()) {
            jArr = new JSONArray();
            for (PseudoCondition pseudoCondition : pseudoConditions) {
                jArr.put(pseudoCondition.toJson());
                if (flag != 0) {
                    break;
                }
            }

            json.put(STRINGS[1], jArr);
        }
        if (!idConditions.isEmpty()) {
            jArr = new JSONArray();
            for (IdCondition idCondition : idConditions) {
                jArr.put(idCondition.toJson());
                if (flag != 0) {
                    break;
                }
            }

            json.put(STRINGS[2], jArr);
        }
        if (null != options) {

            json.put(STRINGS[0], options.toJson());
        }

        return json;
    }

    /**
     * Serves the RuleSetNode view with the variable set's items; getEventList returns the
     * condition list's items, while getEvents below returns the id conditions, which are a
     * different list.
     */
    @Override
    public List<Condition> getVariableList() {
        return variableSet.getItems();
    }

    @Override
    public List<Condition> getEventList() {
        return connectionList.getItems();
    }

    public Audience getAudience() {
        return audience;
    }

    /**
     * Returns the internal ArrayList itself, so changes made by a caller alter this set and its
     * later toJson output.
     */
    public List<PseudoCondition> getTriggers() {
        return pseudoConditions;
    }

    public List<IdCondition> getEvents() {
        return idConditions;
    }

    public Options getOptions() {
        return options;
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<TreeNode> getChildren() {
        // Children are the triggers followed by the events; the lists from getVariableList and
        // getEventList are not included. The combined copy is unmodifiable, but the condition
        // objects in it are shared.
        List<TreeNode> children = new ArrayList<>();
        children.addAll(getTriggers());
        children.addAll(getEvents());
        return Collections.unmodifiableList(children);
    }

    // XOR-decodes an obfuscated string literal.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
