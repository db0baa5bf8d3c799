/*
 * Immutable bundle of the values a condition is evaluated against: a value source, attribute,
 * custom-data, flag and group maps, attribute defaults, a timestamp, an index and device info. The
 * constructor replaces each null map or list with an empty one, so lookups need no null checks.
 * The with methods return a copy with one field replaced and the rest shared. lookup searches
 * attributes, then custom data, then flags, then groups.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigContext {
    private final ValueSource valueSource;
    private final Map<String, Object> attributes;
    private final Map<String, Object> customData;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> attributeDefaults;
    private final Map<String, Set<String>> groups;
    private final Object timestamp;
    private final int index;
    private final Map<String, Object> deviceInfo;

    public ConfigContext(ValueSource valueSource, Map<String, Object> attributes, Map<String, Object> customData, Map<String, Boolean> flags, List<Map<String, Object>> attributeDefaults, Map<String, Set<String>> groups, Object timestamp, int index) {
        // The public constructor starts with empty device info; withDeviceInfo supplies it later.
        this(valueSource, attributes, customData, flags, attributeDefaults, groups, timestamp, index, Collections.<String, Object>emptyMap());
    }

    private ConfigContext(ValueSource valueSource, Map<String, Object> attributes, Map<String, Object> customData, Map<String, Boolean> flags, List<Map<String, Object>> attributeDefaults, Map<String, Set<String>> groups, Object timestamp, int index, Map<String, Object> deviceInfo) {
        this.valueSource = valueSource;
        this.attributes = attributes == null ? Collections.<String, Object>emptyMap() : attributes;
        this.customData = customData == null ? Collections.<String, Object>emptyMap() : customData;
        this.flags = flags == null ? Collections.<String, Boolean>emptyMap() : flags;
        this.attributeDefaults = attributeDefaults == null ? Collections.<Map<String, Object>>emptyList() : attributeDefaults;
        this.groups = groups == null ? Collections.<String, Set<String>>emptyMap() : groups;
        this.timestamp = timestamp;
        this.index = index;
        this.deviceInfo = deviceInfo == null ? Collections.<String, Object>emptyMap() : deviceInfo;
    }

    public ConfigContext withFeatureFlags(Map<String, Boolean> flags) {
        // The other fields are passed by reference, so the new context shares those maps with this
        // one.
        return new ConfigContext(valueSource, attributes, customData, flags, attributeDefaults, groups, timestamp, index, deviceInfo);
    }

    public ConfigContext withDeviceInfo(Map<String, Object> deviceInfo) {
        return new ConfigContext(valueSource, attributes, customData, flags, attributeDefaults, groups, timestamp, index, deviceInfo);
    }

    /**
     * The revision is stored as the index, so getIndex returns it.
     */
    public ConfigContext withRevision(int revision) {
        return new ConfigContext(valueSource, attributes, customData, flags, attributeDefaults, groups, timestamp, revision, deviceInfo);
    }

    public ValueSource getValueSource() {
        return valueSource;
    }

    /**
     * Returns the same source as getValueSource.
     */
    public ValueSource getVariableStore() {
        return valueSource;
    }

    public Map<String, Object> getParameters() {
        return attributes;
    }

    public int getIndex() {
        return index;
    }

    public Map<String, Object> getDeviceInfo() {
        return deviceInfo;
    }

    Object lookup(String name) {
        // containsKey is used so a key mapped to null ends the search with null instead of falling
        // through; for example, attributes {plan=null} and customData {plan="pro"} give null.
        if (attributes.containsKey(name)) {
            return attributes.get(name);
        }
        if (customData.containsKey(name)) {
            return customData.get(name);
        }
        if (flags.containsKey(name)) {
            return flags.get(name);
        }
        if (groups.containsKey(name)) {
            return groups.get(name);
        }
        // Attribute defaults, timestamp and device info are never searched, so a name found
        // nowhere else yields null.
        return null;
    }
}
