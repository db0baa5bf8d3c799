/*
 * Resolves property names to values for one view. The registry finds the property for the view and
 * name, a value preset in the bindings map takes precedence, and otherwise the property reads its
 * value from the view itself.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

import org.json.JSONException;

public class ViewValueResolver implements PropertyValueSource {
    private static final String TAG = PropertyValueSource.class.getSimpleName();

    private static final String[] messages;

    // Decodes the obfuscated message strings.
    static {
        String[] encoded = {"", ""};
        int[] key = {98, 104, 27, 15, 68};
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            messages[index] = new String(chars).intern();
        }
    }

    private View view;
    private Map<Property<?, ?, ?>, Object> bindings;
    private PropertyRegistry propertyResolver;

    public ViewValueResolver(PropertyRegistry propertyResolver, View view, Map<Property<?, ?, ?>, Object> bindings) {
        this.propertyResolver = propertyResolver;
        this.view = view;
        this.bindings = bindings;
    }

    @Override
    public Object getValue(String name) {
        Property<?, ?, ?> property = this.propertyResolver.findProperty(this.view, name);
        // An unknown name yields Boolean false, not null, so it gives a different result from a
        // failed read.
        if (property == null) {
            return false;
        }

        try {
            // containsKey is checked rather than testing get for null, so a binding mapped to null
            // returns null instead of reading the view.
            return bindings.containsKey(property) ?
                bindings.get(property)
            :
                property.getValue(view);
        } catch (JSONException e) {
            // Read failures are logged at info level with the name and the view, and the method
            // then returns null.
            Log.info(TAG, String.format(messages[0], name, view), e);
        } catch (BindingException e) {
            Log.info(TAG, String.format(messages[1], name, view), e);
        }

        return null;
    }
}
