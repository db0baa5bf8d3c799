package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thread-safe list of Property definitions, searched by view and name and read out as JSON for a
 * view.
 */
public class PropertyRegistry {
    static final String TAG = PropertyRegistry.class.getSimpleName();
    /**
     * Copy-on-write, so a property can be added while another thread iterates.
     */
    private final List<Property<?, ?, ?>> properties = new CopyOnWriteArrayList<Property<?, ?, ?>>();

    public void add(Property<?, ?, ?> property) {
        properties.add(property);
    }

    /**
     * Returns the first matching property in the order added, or null.
     */
    public Property<?, ?, ?> findProperty(View view, String name) {
        for (Property<?, ?, ?> property : properties) {
            if (property.appliesTo(view) && property.getName().equals(name)) {
                return property;
            }
        }
        return null;
    }

    public Property<?, ?, ?> getProperty(View view, String name) {
        return findProperty(view, name);
    }

    /**
     * Each applicable property becomes a one-key object mapping its name to its value. A property
     * whose read or conversion throws is logged and left out, so the array can be shorter than the
     * number of applicable properties.
     */
    public JSONArray getProperties(View view) {
        JSONArray array = new JSONArray();
        for (Property<?, ?, ?> property : properties) {
            if (property.appliesTo(view)) {
                try {
                    array.put(new JSONObject().put(property.getName(), JSONObject.wrap(property.getValue(view))));
                } catch (JSONException e) {
                    Log.error(TAG, property.getName(), e);
                } catch (BindingException e) {
                    Log.error(TAG, property.getName(), e);
                }
            }
        }
        return array;
    }
}
