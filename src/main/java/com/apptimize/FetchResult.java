/*
 * Holds one parsed fetch response: configs keyed by experiment id, a list of configs, and a
 * revision number, all fixed once built. fromJson builds it in a set order: the keyed configs,
 * then the list, then the revision, and then overrides applied onto the keyed map before the
 * constructor copies it. toJson writes the three parts back into one object, and the getters hand
 * out read-only views.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchResult {
    private static final String TAG = FetchResult.class.getSimpleName();

    /**
     * Strings used as JSON field names and as log and exception text, filled once by the static
     * block below.
     */
    private static final String[] messages;

    // Decodes the obfuscated message strings.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        int[] key = {64, 33, 39, 20, 95};
        messages = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                // Each character is XORed with the key entry at its position modulo the key
                // length, so position 7 uses key[2].
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            messages[index] = new String(chars).intern();
        }
    }

    /**
     * Configs keyed by experiment id; parsePages rejects any key that differs from its config's
     * experiment id.
     */
    private final Map<Long, ExperimentConfig> pages;

    /**
     * Configs from the list section in source order, including entries that could only be read as
     * overrides.
     */
    private final List<ExperimentConfig> items;

    private final long revision;

    /**
     * Empty result with no configs and revision 1.
     */
    FetchResult() {
        this.pages = Collections.unmodifiableMap(new HashMap<Long, ExperimentConfig>());
        this.items = Collections.unmodifiableList(new ArrayList<ExperimentConfig>());
        this.revision = 1;
    }

    FetchResult(Map<Long, ExperimentConfig> pages, List<ExperimentConfig> items, long revision) {
        // The inputs are copied before being wrapped, so later changes to the caller's map or list
        // do not reach this result, and the getters return views that cannot be modified.
        this.pages = Collections.unmodifiableMap(new HashMap<>(pages));
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
        this.revision = revision;
        if (pages == null || items == null) {
            throw new NullPointerException();
        }
    }

    public static FetchResult fromJson(JSONObject json, SdkContext sdkContext) throws JSONException {
        final Map<Long, ExperimentConfig> pages = parsePages(json, sdkContext);
        final List<ExperimentConfig> items = parseItems(json, sdkContext);
        // The revision is required; getLong throws JSONException if it is missing or not numeric.
        final long revision = json.getLong(messages[4]);
        // Overrides must be applied to the mutable map here, before the constructor copies it;
        // after construction the map can no longer change.
        applyOverrides(json, pages);
        return new FetchResult(pages, items, revision);
    }

    private static Map<Long, ExperimentConfig> parsePages(
            JSONObject json, SdkContext sdkContext) throws JSONException {
        final Map<Long, ExperimentConfig> pages = new HashMap<>();

        // A response without the keyed section yields an empty map rather than an error.
        if (!json.has(messages[3])) {
            return pages;
        }

        final JSONObject jsonPages = json.getJSONObject(messages[1]);
        for (Iterator<String> i = jsonPages.keys(); i.hasNext(); ) {
            final String key = i.next();
            final Long id;
            try {
                // Keys must be decimal longs, so "42" becomes 42; a key such as "abc" is reported
                // as a JSONException that carries the key.
                id = Long.parseLong(key);
            } catch (NumberFormatException e) {
                throw new JSONException(messages[2] + key);
            }
            final ExperimentConfig experimentConfig = ExperimentConfig.fromJson(
                    jsonPages.getJSONObject(key), sdkContext);
            // The key must name the same experiment as the config it holds, so key "42" with
            // experiment id 7 fails the whole parse.
            if (!id.equals(experimentConfig.experiment.getId())) {
                throw new JSONException(messages[0]);
            }
            pages.put(Long.parseLong(key), experimentConfig);
            if (EventRecord.breakFlag) {
                break;
            }
        }

        return pages;
    }

    private static List<ExperimentConfig> parseItems(
            JSONObject json, SdkContext sdkContext) throws JSONException {
        final List<ExperimentConfig> items = new ArrayList<>();

        // Unlike the keyed section, this array is required, and getJSONArray throws if it is
        // absent.
        final JSONArray jsonItems = json.getJSONArray(messages[10]);
        for (int i = 0; i < jsonItems.length(); ++i) {
            ExperimentConfig experimentConfig = null;
            // A JSONException from one element is logged and not rethrown, so a single unreadable
            // entry does not fail the list.
            try {
                experimentConfig =
                    ExperimentConfig.fromJson(jsonItems.getJSONObject(i), sdkContext);
            } catch (JSONException e) {
                Log.warn(TAG, messages[11]);
            }

            // Elements that did not parse as configs are retried as override entries, and the
            // element is dropped if that also gives null. A JSONException thrown during the retry
            // still propagates.
            if (experimentConfig == null) {
                experimentConfig =
                    OverrideParser.fromOverride(OverrideEntry.fromJson(jsonItems.getJSONObject(i)));
            }

            if (experimentConfig != null) {
                items.add(experimentConfig);
            }
            if (EventRecord.breakFlag) {
                break;
            }
        }

        return items;
    }

    private static void applyOverrides(JSONObject json, Map<Long, ExperimentConfig> experiments) throws JSONException {
        // The overrides section is optional; optJSONObject returns null when it is absent or not
        // an object.
        final JSONObject jsonOverrides = json.optJSONObject(messages[9]);
        if (jsonOverrides == null) {
            return;
        }

        for (Iterator<String> i = jsonOverrides.keys(); i.hasNext(); ) {
            final String key = i.next();
            final OverrideEntry overrideEntry = OverrideEntry.fromJson(jsonOverrides.getJSONObject(key));
            // Each override object must carry a key equal to the JSON key it is stored under,
            // otherwise the response is rejected.
            if (!key.equals(overrideEntry.key)) {
                throw new JSONException(messages[8]);
            }

            // Overrides change the keyed configs map in place.
            OverrideParser.applyOverride(overrideEntry, experiments);
            if (EventRecord.breakFlag) {
                break;
            }
        }
    }

    /**
     * Combines the keyed configs, the list and the revision into one object; the helper methods
     * are also synchronized on this instance and re-enter the same lock.
     */
    public synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(messages[6], pagesToJson());
        json.put(messages[7], itemsToJson());
        json.put(messages[5], revision);
        return json;
    }

    private synchronized JSONObject pagesToJson() throws JSONException {
        final JSONObject jsonPages = new JSONObject();
        for (Map.Entry<Long, ExperimentConfig> entry : pages.entrySet()) {
            // Long keys are written back as decimal strings, the form parsePages parses.
            jsonPages.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            if (EventRecord.breakFlag) {
                break;
            }
        }
        return jsonPages;
    }

    private synchronized JSONArray itemsToJson() {
        final JSONArray jsonItems = new JSONArray();
        for (ExperimentConfig experimentConfig : items) {
            jsonItems.put(experimentConfig.toJson());
            if (EventRecord.breakFlag) {
                break;
            }
        }
        return jsonItems;
    }

    /**
     * Returns the read-only map built by the constructor; put or remove on it throws
     * UnsupportedOperationException.
     */
    public Map<Long, ExperimentConfig> getPages() {
        return this.pages;
    }

    public List<ExperimentConfig> getItems() {
        return this.items;
    }

    public long getRevision() {
        return this.revision;
    }
}
