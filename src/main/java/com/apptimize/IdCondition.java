/*
 * Tree node that puts a user id in a bucket by hashing a seed together with the id, and holds an
 * unmodifiable list of ConfigurationSet children. fromJson reads seed, size and sets, with size
 * defaulting to 1000 and sets to none when absent; toJson writes the same three keys back. accept
 * passes the node to a MatchVisitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdCondition implements TreeNode {
    private final String seed;
    private final int size;
    private final List<ConfigurationSet> sets;

    private IdCondition(String seed, int size, List<ConfigurationSet> sets) {
        this.seed = seed;
        this.size = size;
        this.sets = Collections.unmodifiableList(sets);
    }

    static IdCondition fromJson(JSONObject json, SdkContext context) throws JSONException {
        List<ConfigurationSet> sets = new ArrayList<ConfigurationSet>();
        JSONArray array = json.optJSONArray("sets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                sets.add(ConfigurationSet.fromJson(array.getJSONObject(i), context));
            }
        }
        return new IdCondition(json.optString("seed", ""), json.optInt("size", 1000), sets);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("seed", seed);
        json.put("size", size);
        JSONArray array = new JSONArray();
        for (ConfigurationSet set : sets) {
            array.put(set.toJson());
        }
        json.put("sets", array);
        return json;
    }

    public Integer lookup(String userId) {
        // A null id or a size of zero or less gives null, which also keeps the modulo below from
        // dividing by zero.
        if (userId == null || size <= 0) {
            return null;
        }
        CRC32 crc = new CRC32();
        crc.update((seed + userId).getBytes());
        // getValue is the unsigned 32-bit CRC held in a long, so the remainder runs from 0 to
        // size-1; a CRC of 4000000123 with size 1000 gives bucket 123.
        return Integer.valueOf((int) (crc.getValue() % size));
    }

    @Override
    public List<ConfigurationSet> getChildren() {
        return sets;
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }
}
