package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * helpful json utils.
 */
public class JsonUtils {

	/**
	 * Convert a {@code JSONArray} into a {@code List<Object>}.
	 *
	 * All JSON fields will be converted to Java objects. Integers
	 * will be converted to {@code long}.
	 */
	public static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for(int i = 0; i < array.length(); i++) {
			list.add(unwrap(array.get(i)));
		}
		return list;
	}

	/**
	 * Convert a {@code JSONObject} into a {@code Map<Object, Object>}.
	 *
	 * All JSON fields will be converted to Java objects. Integers
	 * will be converted to {@code long}. Null keys and values are skipped.
	 */
	public static Map<Object, Object> toMap(JSONObject object) throws JSONException {
		Map<Object, Object> map = new HashMap<Object, Object>();

		Iterator<?> keys = object.keys();
		while(keys.hasNext()) {
			String key = (String) keys.next();
			if (key == null) continue;
			
			Object value = object.get(key);
			if (value == null) continue;
			
			map.put(key, unwrap(object.get(key)));
		}

		return map;
	}

	/**
	 * Convert a {@code JSONObject} into a {@code Map<String, Object>}.
	 *
	 * The values are copied as they are, without being unwrapped.
	 */
	public static Map<String, Object> toStringMap(JSONObject object) throws JSONException {
		return toTypedMap(object, Object.class);
	}

	/**
	 * Convert a {@code JSONObject} into a {@code Map<String, T>}.
	 *
	 * Values not matching {@code klass} will be omitted.
	 */
	public static <T> Map<String, T> toTypedMap(JSONObject object, Class<T> klass) throws JSONException {
		Map<String, T> map = new HashMap<String, T>();

		Iterator<?> keys = object.keys();
		while(keys.hasNext()) {
			String key = (String) keys.next();
			Object value = object.get(key);
			if(klass.isInstance(value)) {
				map.put(key, klass.cast(value));
			}
		}

		return map;
	}

	/**
	 * Extract a {@code JSONObject} from another one into a {@code Map<String, T>}.
	 *
	 * If the key {@code k} does not exist then an empty map will be returned.
	 *
	 * Values not matching {@code klass} will be omitted.
	 *
	 * See also {@code toTypedMap(JSONObject, Class)}
	 */
	public static <T> Map<String, T> getTypedMap(String k, JSONObject object,
			Class<T> klass) throws JSONException {

		return object.has(k) ?
				toTypedMap(object.getJSONObject(k), klass) :
				new HashMap<String, T>();

	}

	/**
	 * Convert a {@code Map<?, ?>} into a {@code JSONObject} suitable for converting to JSON.
	 *
	 * Keys must be {@code String}s; a null key throws a {@code NullPointerException}.
	 * Map and Collection values will be recursively converted. All other
	 * types of values will be copied as they are assumed to be able to be
	 * converted by JSONObject.
	 */
	public static JSONObject toJsonObject(Map<?, ?> map) throws JSONException {
		JSONObject object = new JSONObject();

		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = (String) (entry.getKey());
			if (key == null) {
				throw new NullPointerException(nullKeyMessage);
			}

			Object value = entry.getValue();
			object.put(key, wrap(value));
		}
		return object;
	}

	/**
	 * Convert a {@code Collection<Object>} into a {@code JSONArray} suitable for converting to JSON.
	 *
	 * Map and Collection values will be recursively converted. All other
	 * types of values will be copied as they are assumed to be able to be
	 * converted by JSONObject.
	 */
	public static JSONArray toJsonArray(Collection<Object> collection) throws JSONException {
		JSONArray array = new JSONArray();
		for(Object item : collection) {
			array.put(wrap(item));
		}
		return array;
	}

	/**
	 * Wrap some collection/map values to prepare them for JSONObject.
	 */
	private static Object wrap(Object o) throws JSONException {
		if (o instanceof Collection) {
			return toJsonArray((Collection<Object>) o);
		} else if (o instanceof Map) {
			return toJsonObject((Map<?, ?>) o);
		} else {
			return o;
		}
	}

	/**
	 * Unwrap a JSON-specific object into something more generic.
	 *
	 * Converts JSONArray, JSONObject, JSONObject.NULL and Integer values
	 * into List, Map, null and Long respectively.
	 *
	 * @param s object to be unwrapped.
	 * @return The unwrapped form of {@code s}.
	 */
	public static Object unwrap(Object s) throws JSONException {
		if (s instanceof JSONArray) {
			return toList((JSONArray) s);
		} else if (s instanceof JSONObject) {
			return toMap((JSONObject) s);
		} else if (s instanceof Integer) {
			return ((Integer) s).longValue();
		} else if (JSONObject.NULL.equals(s)) {
			return null;
		} else {
			return s;
		}
	}

	/**
	 * Compare two objects for (deep) equality of JSON. Before the comparison
	 * begins, unwrap both values. This comparison is robust to JSON-forms such as
	 * {@code JSONObject}.
	 */
	public static boolean areEqual(Object a, Object b) throws JSONException {
		return ValueEquality.deepEquals(unwrap(a), unwrap(b));
	}

	private static final String nullKeyMessage;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// XOR every character with a repeating five-value key
		while (index < chars.length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 67;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 85;
					break;
				default:
					key = 95;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		nullKeyMessage = new String(chars).intern();
	}
}
