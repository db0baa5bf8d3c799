/*
 * Converts between a JSON object holding a list of per-state entries and a StateListContainer.
 * fromJson reads each entry's integer state set. It then either records the set in
 * statesWithAlphaChannels, or decodes the entry's bitmap object through the HandlerFactory and
 * adds the result to a new StateListDrawable. toJson walks the container's states and encodes each
 * drawable as a bitmap. A static LRU cache of JSONArray, sized by HandlerFactory.CACHE_SIZE, is
 * created when the class loads.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class StateListDrawableConverter implements Converter<JSONObject, StateListContainer> {
    private static final String logTag = StateListDrawableConverter.class.getSimpleName();
    /**
     * Public and mutable, shared by all instances, and assigned at the end of the static block.
     */
    public static Cache<JSONArray> cache;
    private HandlerFactory bitmapConverter;

    public StateListDrawableConverter(DrawableResolver resolver) {
        this.bitmapConverter = HandlerFactory.create(resolver);
    }

    @Override
    public Class<JSONObject> getSerializedType() {
        return JSONObject.class;
    }

    @Override
    public Class<StateListContainer> getValueType() {
        return StateListContainer.class;
    }

    @SneakyThrows
    @Override
    public StateListContainer fromJson(JSONObject jsonObject) {
        JSONArray array = jsonObject.getJSONArray(keys[3]);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // State sets routed here get no drawable in the StateListDrawable; they reach the
        // container as a separate list.
        List<int[]> statesWithAlphaChannels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject stateJson = array.getJSONObject(i);
            // unwrap turns the JSONArray into a List in which Integers become Longs, so each
            // element is read through Number.intValue; for example, [1, 2] becomes 1L, 2L and then
            // int[] {1, 2}.
            List states = (List) JsonUtils.unwrap(stateJson.getJSONArray(keys[4]));
            int[] stateSet = new int[states.size()];
            for (int j = 0; j < states.size(); j++) {
                stateSet[j] = ((Number) states.get(j)).intValue();
            }
            // An entry goes to the alpha list only when both checks pass. Otherwise its bitmap is
            // decoded and getDrawable(null) yields the drawable for that state set.
            if (stateJson.has(keys[0]) && stateJson.getBoolean(keys[2])) {
                statesWithAlphaChannels.add(stateSet);
            } else {
                stateListDrawable.addState(stateSet, this.bitmapConverter.fromJson(stateJson.getJSONObject(keys[1])).getDrawable(null));
            }
        }
        return new StateListContainer(null, stateListDrawable, statesWithAlphaChannels);
    }

    @SneakyThrows
    @Override
    public JSONObject toJson(StateListContainer container) {
        JSONArray states = new JSONArray();
        // Only the per-state loop is covered. A ResourceException from reading states or
        // converting a drawable becomes a BindingException with a fixed message, and SneakyThrows
        // lets that escape if it is checked.
        try {
            int count = container.getStateCount();
            for (int i = 0; i < count; i++) {
                int[] stateSet = container.getStateSet(i);
                Drawable drawable = container.getStateDrawable(i);
                JSONArray stateArray = new JSONArray();
                for (int state : stateSet) {
                    stateArray.put(state);
                }
                JSONObject stateJson = new JSONObject();
                stateJson.put(keys[7], stateArray);
                // Each drawable is first rendered to a Bitmap by DrawableUtils, then encoded by
                // the HandlerFactory.
                stateJson.put(keys[5], this.bitmapConverter.encodeBitmap(DrawableUtils.toBitmap(drawable)));
                states.put(stateJson);
            }
        } catch (ResourceException e) {
            throw new BindingException(keys[8]);
        }
        // The result wraps the states array under a single key; with zero states it holds an empty
        // array.
        JSONObject result = new JSONObject();
        result.put(keys[6], states);
        return result;
    }

    private static final String[] keys;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // XOR every character with a repeating five-value key
            while (index < chars.length) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 127;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 42;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 63;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        keys = decoded;
        cache = new LruCache(HandlerFactory.CACHE_SIZE);
    }

}
