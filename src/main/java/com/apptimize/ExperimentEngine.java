/*
 * Wraps an experiment controller, a change notifier and a config provider behind the public
 * experiment API. Named tests run by reflection: the method name comes from an overridden
 * experiment value or a default, the method is invoked on the test object, and any fallback runs
 * its baseline. Variable reads check the stored value's type and nested type before activating the
 * experiment and returning it. Attribute changes go to the controller and then push experiment
 * keys to the notifier if one exists. Static helpers check and read a Properties object, resolving
 * alias values and applying minimum intervals.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ExperimentEngine {
    /**
     * Filled during class initialisation by passing each literal through unmask and then decode.
     * Every lookup in this class is by position, so inserting or reordering an entry shifts every
     * index used below.
     */
    private static final String[] STRINGS = {
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask(""))
    };

    private static final String TAG = ExperimentEngine.class.getSimpleName();

    /**
     * Static, so a single value is shared by all instances and static helpers; the constructor and
     * several methods read it, and getVariableValue inverts it whenever Log.count is nonzero.
     */
    static boolean toggle;

    /**
     * Every tracking, attribute, listener and lookup call in this class is delegated to this
     * controller.
     */
    private final ExperimentController store;
    private final MessageSender changeListener;
    private final ConfigProvider services;
    private final Context context;
    private final String appId;
    private final NetworkConfig primaryService;
    private final NetworkConfig secondaryService;
    private final ApptimizeOptions options;
    private final Properties properties;

    public static String defaultAppKey = decode(unmask(""));

    /**
     * validateProperties rejects any property name outside this set; the unmodifiable wrapper
     * makes later add or remove calls throw UnsupportedOperationException.
     */
    static final Set<String> allowedPropertyKeys;
    static {
        Set<String> allowed = new HashSet<>();
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowed.add(decode(unmask("")));
        allowedPropertyKeys = Collections.unmodifiableSet(allowed);
    }

    /**
     * resolveAlias uses these maps to turn a value given in the properties into the value the
     * caller returns.
     */
    static final Map<String, String> platformKeyAliases;
    static final Map<String, String> environmentKeyAliases;
    static {
        Map<String, String> aliases = new HashMap<>();
        aliases.put(decode(unmask("")), decode(unmask("")));
        aliases.put(decode(unmask("")), decode(unmask("")));
        aliases.put(decode(unmask("")), decode(unmask("")));
        aliases.put(decode(unmask("")), decode(unmask("")));
        platformKeyAliases = Collections.unmodifiableMap(aliases);

        // A fresh map is built here rather than clearing and reusing the first one, because the
        // unmodifiable view still reads through to its backing map and would see the change.
        aliases = new HashMap<>();
        aliases.put(decode(unmask("")), decode(unmask("")));
        aliases.put(decode(unmask("")), decode(unmask("")));
        aliases.put(decode(unmask("")), decode(unmask("")));
        aliases.put(decode(unmask("")), decode(unmask("")));
        environmentKeyAliases = Collections.unmodifiableMap(aliases);
    }

    /**
     * Only stores its arguments and checks none of them; a null service config, for example, fails
     * only later, when flushServices calls it.
     */
    public ExperimentEngine(ExperimentController controller, MessageSender changeListener,
                            ConfigProvider services, Context context, String appId,
                            NetworkConfig primaryService, NetworkConfig secondaryService,
                            ApptimizeOptions options, Properties properties) {
        boolean toggle = ExperimentEngine.toggle;
        this.store = controller;
        this.changeListener = changeListener;
        this.services = services;
        this.context = context;
        this.appId = appId;
        this.primaryService = primaryService;
        this.secondaryService = secondaryService;
        this.options = options;
        this.properties = properties;
        if (toggle) {
            Log.count++;
        }
    }

    /**
     * Returns rather than throws a runtime failure so the caller decides whether to rethrow it;
     * null means either the chosen method ran or the test's baseline ran instead. The method name
     * is STRINGS[57] unless an override supplies one.
     */
    public static RuntimeException runTest(ApptimizeTest test, OverriddenValue override, String testDescription, ExperimentController store) {
        boolean toggle = ExperimentEngine.toggle;

        String methodName = STRINGS[57];
        try {
            if (override != null) {
                methodName = override.getMethodName();
            }
            Method method = null;
            try {
                // getMethod finds only public methods with no parameters, inherited ones included;
                // a private or parameterised variant method is treated as missing.
                method = test.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                // A single retry with one substring swapped for another; in the second branch the
                // warning reports the rewritten name, in the first it keeps the name that was
                // asked for.
                String alternateName = null;
                String reportedName = methodName;
                if (methodName.contains(STRINGS[52])) {
                    alternateName = methodName.replace(STRINGS[39], STRINGS[36]);
                } else if (methodName.contains(STRINGS[38])) {
                    alternateName = methodName.replace(STRINGS[41], STRINGS[43]);
                    reportedName = alternateName;
                }
                if (alternateName != null) {
                    try {
                        method = test.getClass().getMethod(alternateName);
                        methodName = alternateName;
                    } catch (NoSuchMethodException e2) {
                        // ignored
                    }
                }

                // With no usable method the baseline runs in its place; a RuntimeException from
                // baseline() reaches the outer catch and is returned.
                if (method == null) {
                    String message = STRINGS[51] + reportedName + STRINGS[61] + testDescription + STRINGS[59];
                    Log.w(TAG, message);
                    methodName = STRINGS[48];
                    test.baseline();
                    return null;
                }
            }
            // We know the selector works here
            if (override != null) {
                Log.i(TAG, STRINGS[58] + testDescription + STRINGS[60] + methodName + STRINGS[34]);
            }

            // Any declared checked exception disqualifies the method, and so does a declared
            // Error, since Error is not a RuntimeException subclass: a variant declaring throws
            // IOException or throws AssertionError falls back to baseline().
            Class<?>[] exceptions = method.getExceptionTypes();
            for (Class<?> exception : exceptions) {
                if (!RuntimeException.class.isAssignableFrom(exception)) {
                    String message = STRINGS[63] + methodName + STRINGS[54] + testDescription + STRINGS[45];
                    Log.w(TAG, message);
                    methodName = STRINGS[40];
                    test.baseline();
                    return null;
                }
                if (toggle) {
                    break;
                }
            }

            // Activation is recorded before the invoke, so an overridden test still counts as
            // activated even if its variant method then throws.
            if (override != null && store != null) {
                store.activateExperiment(NameBuilder.build(STRINGS[50], null, testDescription));
            }

            try {
                method.invoke(test);
                return null;
            } catch (IllegalAccessException e) {
                Log.e(TAG, STRINGS[56] + methodName + STRINGS[53] + testDescription + STRINGS[35], e);
                methodName = STRINGS[55];
                test.baseline();
                return null;
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    Log.e(TAG, STRINGS[62] + methodName + STRINGS[44] + testDescription + STRINGS[32], e);
                    return (RuntimeException)e.getCause();
                } else {
                    Log.e(TAG, STRINGS[37] + methodName + STRINGS[33] + testDescription + STRINGS[42], e);
                    return null;
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, STRINGS[47] + methodName + STRINGS[49] + testDescription + STRINGS[46], e);
            return e;
        }
    }

    /**
     * Only an OverriddenValue carries a method name; a missing or ordinary stored value leaves the
     * override null, so runTest uses its default method name.
     */
    public RuntimeException runNamedTest(String testName, ApptimizeTest test) {
        OverriddenValue override = null;
        try {
            String variableName = NameBuilder.build(STRINGS[13], null, testName);
            ExperimentValue value = store.getExperiment(variableName);
            if (value == null) {
                Log.d(TAG, STRINGS[16] + testName + STRINGS[17]);
                if (ExperimentEngine.toggle) {
                    Log.i(TAG, STRINGS[12] + testName + STRINGS[14]);
                }
            } else if (value instanceof OverriddenValue) {
                override = (OverriddenValue)value;
            } else {
                Log.i(TAG, STRINGS[12] + testName + STRINGS[14]);
            }
        } catch (Exception e) {
            // If the lookup itself throws, runTest is skipped entirely and only the baseline runs;
            // a RuntimeException from it is returned, not thrown.
            Log.error(TAG, STRINGS[15], e);
            try {
                test.baseline();
                return null;
            } catch (RuntimeException e2) {
                return e2;
            }
        }
        return runTest(test, override, testName, store);
    }

    public ExperimentController getStore() {
        return store;
    }

    public MessageSender getChangeListener() {
        return changeListener;
    }

    /**
     * Fetched from the provider on each call rather than cached in a field.
     */
    public Engine getSettings() {
        return services.getEngine();
    }


    public void trackEvent(String eventName) {
        store.trackEvent(eventName);
    }

    public void recordNumber(String name, double value) {
        store.setMetric(name, value);
    }

    public void recordAccumulated(String name, double value) {
        store.trackMetric(name, value);
    }

    public void trackEvent(String eventName, EventType eventType, Map<String, Object> attributes) {
        // The controller receives its own copy, so later changes to the caller's map do not reach
        // it; a null map makes the HashMap constructor throw NullPointerException.
        Map<String, Object> localAttributes = new HashMap<>(attributes);
        store.trackEventWithType(eventName, eventType, localAttributes);
    }

    /**
     * The declared default comes back in three cases: no stored value, a type mismatch, or a
     * nested type mismatch. The two mismatch cases also report VARIABLE_MISMATCH. Only a value
     * that passes every check activates the experiment.
     */
    public <T> T getVariableValue(ApptimizeVar<T> var) {
        boolean toggle = ExperimentEngine.toggle;

        T defaultValue = VariableAccessors.getDefaultValue(var);
        String fullName = VariableAccessors.getFullName(var);

        ExperimentValue value = store.getExperiment(fullName);

        if (value == null) {
            Log.d(TAG, STRINGS[29] + NameBuilder.describe(fullName) + STRINGS[28]);
            return defaultValue;
        }

        // The stored value's type string must equal the variable's exactly; this check is what
        // makes the unchecked cast below fit.
        if (!value.getType().equals(VariableAccessors.getType(var))) {
            Log.w(TAG, STRINGS[20] + NameBuilder.describe(fullName) + STRINGS[23] + value.getType() + STRINGS[27]);
            services.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
            return defaultValue;
        }

        String requiredNestedType = VariableAccessors.getNestedType(var);
        // Nested types are compared only when the variable declares one, and then the stored value
        // must both be a NestedTypeValue and carry an equal nested type.
        if (requiredNestedType != null) {
            if (!(value instanceof NestedTypeValue)) {
                Log.w(TAG, STRINGS[18] + NameBuilder.describe(fullName) + STRINGS[22]);
                services.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return defaultValue;
            }
            String nestedType = ((NestedTypeValue)value).getNestedType();
            if (!requiredNestedType.equals(nestedType)) {
                Log.w(TAG, STRINGS[21] + NameBuilder.describe(fullName) + STRINGS[25] + nestedType + STRINGS[24]);
                services.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return defaultValue;
            }
        }

        // This call was successful
        store.activateExperiment(fullName);

        T result;
        // The stored value is used when it is not overridden or when toggle is set; otherwise the
        // declared default is returned, even though activation has already been recorded above.
        if (!value.isOverridden() | toggle) {
            result = (T)value.getValue();
        } else {
            result = defaultValue;
        }
        Log.i(TAG, STRINGS[26] + NameBuilder.describe(fullName) + STRINGS[19] + result + "");

        if (Log.count != 0) {
            ExperimentEngine.toggle = !toggle;
        }
        return result;
    }

    /**
     * After the controller is updated, experiment keys are pushed so the listener sees the new
     * targeting input; with no listener only the controller changes.
     */
    public void setAttribute(String key, Object value) {
        store.setAttribute(key, value);
        MessageSender changeListener = getChangeListener();
        if (changeListener != null) {
            changeListener.sendExperimentKeys();
        }
    }

    /**
     * Same pattern as setAttribute, but scoped; the notifier runs after the controller write so it
     * reads the updated state.
     */
    public void setUserAttribute(AttributeScope scope, String key, Object value) {
        store.setAttributeWithScope(scope, key, value);
        MessageSender changeListener = getChangeListener();
        if (changeListener != null) {
            changeListener.sendExperimentKeys();
        }
    }

    /**
     * One notification covers the whole batch rather than one per entry.
     */
    public void setUserAttributes(AttributeScope scope, Map<String, Object> attributes) {
        store.setAttributes(scope, attributes);
        MessageSender changeListener = getChangeListener();
        if (changeListener != null) {
            changeListener.sendExperimentKeys();
        }
    }

    /**
     * Clearing a scope also triggers a key push, because removed attributes can change targeting
     * just as added ones do.
     */
    public void clearUserAttribute(AttributeScope scope) {
        store.resetAttributes(scope);
        MessageSender changeListener = getChangeListener();
        if (changeListener != null) {
            changeListener.sendExperimentKeys();
        }
    }

    public Map<String, Object> getUserAttributes(AttributeScope scope) {
        return store.getAttributesForScope(scope);
    }

    public Map<String, ApptimizeTestInfo> getExperiments() {
        return store.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getExperimentDetails() {
        return store.getExperimentDetails();
    }

    public String getUserId() {
        return store.getUserId();
    }

    public void addRunListener(Apptimize.OnExperimentRunListener listener) {
        store.setRunListener(listener);
    }

    public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.addProcessedListener(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.removeProcessedListener(listener);
    }

    /**
     * Throws on the first name that is not allowed or whose value is not a String (getProperty
     * returns null for those), and trims each accepted value in place. Names found only in the
     * default list are written back, trimmed, into the main table.
     */
    public static void validateProperties(Properties properties) {
        boolean toggle = ExperimentEngine.toggle;
        @SuppressWarnings("unchecked")
        Enumeration<String> keyEnumeration = (Enumeration<String>) (Enumeration) properties.propertyNames();
        while (keyEnumeration.hasMoreElements()) {
            String key = keyEnumeration.nextElement();
            String value = properties.getProperty(key);
            if (value == null || !allowedPropertyKeys.contains(key)) {
                throw new ApptimizeException(STRINGS[30] + key);
            }
            properties.setProperty(key, value.trim());
            if (toggle) {
                break;
            }
        }
    }

    /**
     * A directly given key wins; otherwise the value is looked up through the platform alias map,
     * and null comes back when neither key is present.
     */
    public static String getAppKey(Properties properties) {
        if (properties.containsKey(STRINGS[8])) {
            return properties.getProperty(STRINGS[10]);
        } else {
            return resolveAlias(properties, STRINGS[9], platformKeyAliases);
        }
    }

    public static String getEnvironmentName(Properties properties) {
        if (properties.containsKey(STRINGS[1])) {
            return properties.getProperty(STRINGS[3]);
        } else {
            return resolveAlias(properties, STRINGS[2], environmentKeyAliases);
        }
    }

    public static String getOverrideUrl(Properties properties) {
        if (properties.containsKey(STRINGS[7])) {
            return properties.getProperty(STRINGS[6]);
        } else {
            return null;
        }
    }

    /**
     * containsKey is the Hashtable method and ignores the default list, so a key present only in
     * defaults counts as absent here. A known alias value maps to its target; an unknown one
     * throws, naming both the key and the value.
     */
    private static String resolveAlias(Properties properties, String key, Map<String, String> aliasMap) {
        if (properties.containsKey(key)) {
            String aliasKey = properties.getProperty(key);
            if (aliasMap.containsKey(aliasKey))
                return aliasMap.get(aliasKey);
            else
                throw new ApptimizeException(
                        STRINGS[4] + key + STRINGS[5] + aliasKey);
        }
        return null;
    }

    /**
     * Needs an environment name first, and that lookup can itself throw for an unknown alias.
     * Values below 3000 are raised with a warning: "1000" returns 3000 and "5000" returns 5000,
     * while "abc" throws ApptimizeException.
     */
    public static Long getUpdateInterval(Properties properties) {
        if (getEnvironmentName(properties) == null) {
            return null;
        }
        String value = properties.getProperty(STRINGS[68]);
        try {
            if (value != null) {
                Long longValue = Long.parseLong(value);
                if (longValue != null && longValue < 3000L) {
                    longValue = 3000L;
                    Log.warn(TAG, STRINGS[69]);
                }
                return longValue;
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            throw new ApptimizeException(STRINGS[67]);
        }
    }

    /**
     * Same rule as getUpdateInterval under a different key, with its own warning and error text:
     * no environment name gives null, and anything below 3000 becomes 3000.
     */
    public static Long getRefreshInterval(Properties properties) {
        if (getEnvironmentName(properties) == null) {
            return null;
        }
        String value = properties.getProperty(STRINGS[65]);
        try {
            if (value != null) {
                Long longValue = Long.parseLong(value);
                if (longValue != null && longValue < 3000L) {
                    longValue = 3000L;
                    Log.warn(TAG, STRINGS[66]);
                }
                return longValue;
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            throw new ApptimizeException(STRINGS[64]);
        }
    }

    /**
     * Three possible results: null when the key is absent, true only for "true" in any letter
     * case, and false for any other text, including "yes" or "1".
     */
    public static Boolean getOptIn(Properties properties) {
        String optIn = properties.getProperty(STRINGS[0]);
        if (optIn != null) {
            return Boolean.valueOf(optIn);
        } else {
            return null;
        }
    }

    public static String getProfileName(Properties properties) {
        return properties.getProperty(STRINGS[70]);
    }

    /**
     * Absent means false; Boolean.valueOf also turns any text other than a case-insensitive "true"
     * into false.
     */
    public static boolean isLoggingEnabled(Properties properties) {
        String value = properties.getProperty(STRINGS[11]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    /**
     * Same parsing rule as isLoggingEnabled, so a misspelt value silently leaves offline mode off.
     */
    public static boolean isOfflineMode(Properties properties) {
        String value = properties.getProperty(STRINGS[31]);
        if (value != null) {
            return Boolean.valueOf(value);
        } else {
            return false;
        }
    }

    /**
     * Calls provide().getDatabase() on the primary config and then the secondary, discarding both
     * results.
     */
    public void flushServices() {
        primaryService.provide().getDatabase();
        secondaryService.provide().getDatabase();
    }

    public Context getContext() { return context; }
    public String getAppId() { return appId; }
    public ApptimizeOptions getOptions() { return options; }
    public Properties getProperties() { return properties; }

    /**
     * Builds an override around the given method name and uses the variable name as the
     * description, so runTest treats this call as overridden: it logs that and records activation
     * when a store is present.
     */
    public RuntimeException runTestWithVariant(ApptimizeTest test, String variableName, String methodName) {
        return runTest(test, new OverriddenValue(variableName, methodName,
                false, null, null), variableName, store);
    }

    // First step of the string table decoding: single characters get their first char flipped
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length >= 2) {
            return chars;
        }
        // Empty input returns the empty array untouched, just as inputs of two or more characters
        // do.
        if (chars.length == 0) {
            return chars;
        }
        chars[0] ^= 0x10;
        return chars;
    }

    // Second step of the string table decoding: a repeating five-key XOR
    private static String decode(char[] chars) {
        // Each character is XORed with one of five keys picked by index mod 5: index 7 gives 7 % 5
        // = 2 and key 59, and index 10 starts the cycle again with key 81. Because XOR undoes
        // itself, applying the same keys twice gives back the input.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 59;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }
}
