/*
 * Builds rule trees from JSON, writes them back to JSON and evaluates them against a ConfigContext
 * to decide whether each rule holds. fromJson picks an operand from whichever operand key is
 * present, maps the operator to a ValueType through the operatorTypes table, and parses the value
 * into the shape that type needs: child conditions, a list, a string set, a map or a scalar.
 * evaluate dispatches on that same ValueType. Compound rules recurse into their children, field
 * rules query a ValueSource, and the rest resolve the operand and compare it with the value.
 * Results are three-valued Booleans, where null means "cannot decide", and the static tables, the
 * log tag and the shared enabled flag are set up once when the class loads.
 */
package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One parsed rule holding an operand, an operator, a value shaped by its ValueType, and the
 * SdkContext it was built with. Instances are created only through fromJson.
 */
public class Condition
{
    /**
     * Log tag for every message from this class, set to the simple class name in the static
     * initializer.
     */
    static final String TAG;

    /**
     * Private, so fromJson is the only way to build a Condition; it has already checked the value
     * against valueType.
     */
    private Condition(ValueType valueType, Operand operand, Operator operator, Object value, SdkContext resolver)
    {
        this.valueType = valueType;
        this.operand = operand;
        this.operator = operator;
        this.value = value;
        this.resolver = resolver;
    }

    /**
     * The operand keys are read in a fixed order, and each key that is present replaces the
     * operand set before it, so the last one found wins. Any throwable, including a JSONException,
     * leaves through rethrow unchanged and undeclared.
     */
    public static Condition fromJson(JSONObject json, SdkContext sdkContext)
    {
        try
        {
            Operand operand = null;
            // optString with a null default returns null for an absent key, so a null here means
            // the key was not in the JSON.
            String attribute = json.optString(stringTable[82], null);
            if (attribute != null)
            {
                operand = new AttributeOperand(attribute);
            }
            String version = json.optString(stringTable[84], null);
            if (version != null)
            {
                operand = new VersionOperand(version);
            }
            String constant = json.optString(stringTable[85], null);
            if (constant != null)
            {
                operand = new ConstantOperand(constant);
            }
            String provider = json.optString(stringTable[80], null);
            if (provider != null)
            {
                operand = new ProviderOperand(provider, sdkContext);
            }
            // A variable operand is read last, so it overrides any attribute, version, constant or
            // provider operand found earlier.
            String variable = json.optString(stringTable[86], null);
            if (variable != null)
            {
                operand = new VariableOperand(variable);
            }
            Object extra = null;
            Operator operator = parseOperator(json.optString(stringTable[87]));
            // The operator alone decides the ValueType, and so which JSON key is read for the
            // value and how it is parsed; an operator missing from operatorTypes gives NONE.
            ValueType valueType = typeFor(operator);
            Object value;
            // Compound rules carry child conditions that are parsed recursively with the same
            // SdkContext.
            if (valueType == ValueType.COMPOUND)
            {
                JSONArray operands = json.optJSONArray(stringTable[83]);
                // A missing operands array leaves value null, and evaluateCombined later reports
                // that case as undecided.
                if (operands == null)
                {
                    value = null;
                    if (enabled)
                    {
                        Log.counter++;
                    }
                } else
                {
                    List<Condition> children = new ArrayList<Condition>();
                    for (int index = 0; index != operands.length(); index++)
                    {
                        // A child that fails to parse becomes a null entry instead of failing the
                        // parent, which keeps positions stable; evaluateCombined treats a null
                        // child as undecided.
                        try
                        {
                            children.add(fromJson(operands.getJSONObject(index), sdkContext));
                        }
                        catch (Exception exception)
                        {
                            children.add(null);
                        }
                        if (enabled)
                        {
                            break;
                        }
                    }
                    // Wrapped as unmodifiable so the child list cannot change after construction.
                    value = Collections.unmodifiableList(children);
                }
            } else
            if (valueType == ValueType.LIST)
            {
                // List values keep only strings and numbers, and any other element type is stored
                // as a null placeholder. In evaluateInList a null entry makes the result undecided
                // unless some other entry matches.
                JSONArray items = json.optJSONArray(stringTable[77]);
                if (items == null)
                {
                    value = null;
                } else
                {
                    List<Object> list = new ArrayList<Object>();
                    for (int index = 0; index != items.length(); index++)
                    {
                        if (items.isNull(index))
                        {
                            list.add(null);
                        } else
                        {
                            Object item = items.get(index);
                            if (item instanceof String || item instanceof Number)
                            {
                                list.add(items.get(index));
                            } else
                            {
                                list.add(null);
                            }
                        }
                        if (enabled)
                        {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else
            if (valueType == ValueType.SET && operator == Operator.INTERSECTS)
            {
                JSONArray items = json.optJSONArray(stringTable[79]);
                if (items == null)
                {
                    value = null;
                } else
                {
                    Set<String> set = new HashSet<String>();
                    for (int index = 0; index != items.length(); index++)
                    {
                        if (items.isNull(index))
                        {
                            set.add(null);
                        } else
                        {
                            Object item = items.get(index);
                            if (item instanceof String)
                            {
                                set.add((String) items.get(index));
                            } else
                            if (item instanceof Integer || item instanceof Number)
                            {
                                set.add(items.get(index).toString());
                            } else
                            {
                                set.add(null);
                            }
                        }
                        if (enabled)
                        {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            } else
            if (valueType == ValueType.MAP && operator == Operator.MATCHES_ANY_MAP)
            {
                JSONObject hash = json.optJSONObject(stringTable[75]);
                if (hash == null)
                {
                    value = null;
                } else
                {
                    value = Collections.unmodifiableMap(Utils.castValues(JsonUtils.toMap(hash), String.class));
                }
            } else
            if (valueType == ValueType.VALUE || valueType == ValueType.FIELD)
            {
                if (json.isNull(stringTable[81]))
                {
                    value = null;
                } else
                {
                    value = json.get(stringTable[78]);
                    if (!(value instanceof String) && !(value instanceof Number))
                    {
                        value = null;
                    }
                }
            } else
            {
                Log.error(TAG, stringTable[74]);
                value = json.opt(stringTable[88]);
            }
            // Rejects JSON where more than one of the attribute, version and provider operand keys
            // is present. The exception is caught below and rethrown to the caller.
            if (Utils.countNonNull(attribute, version, provider, extra) > 1)
            {
                throw new JSONException(stringTable[76]);
            }
            return new Condition(valueType, operand, operator, value, sdkContext);
        }
        catch (Throwable throwable)
        {
            // rethrow is declared to return RuntimeException only so this throw statement
            // compiles; it throws the original throwable itself.
            throw rethrow(throwable);
        }
    }

    /**
     * Writes the operand through its own writeTo, then the operator name, then the value under a
     * key chosen by valueType. A null value returns early, so no value key is written. With
     * enabled false, each typed branch returns right after writing, and the final scalar put runs
     * only for the other types.
     */
    public JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        if (operand != null)
        {
            operand.writeTo(json);
        }
        json.put(stringTable[39], operatorName(operator));
        if (value == null)
        {
            return json;
        }
        if (valueType == ValueType.COMPOUND)
        {
            List list = (List) value;
            JSONArray operands = new JSONArray();
            for (Object item : list)
            {
                // A null child is written as JSON null so its position is kept; fromJson reads it
                // back as a null entry because getJSONObject fails on it.
                Condition condition = (Condition) item;
                if (condition == null)
                {
                    operands.put(JSONObject.NULL);
                } else
                {
                    operands.put(condition.toJson());
                }
                if (enabled)
                {
                    break;
                }
            }
            json.put(stringTable[41], operands);
            if (!enabled)
            {
                return json;
            }
        }
        if (valueType == ValueType.LIST)
        {
            List list = (List) value;
            JSONArray items = new JSONArray();
            for (Object item : list)
            {
                items.put(item);
                if (enabled)
                {
                    break;
                }
            }
            json.put(stringTable[37], items);
            if (!enabled)
            {
                return json;
            }
        }
        if (valueType == ValueType.SET)
        {
            Set set = (Set) value;
            JSONArray items = new JSONArray();
            for (Object item : set)
            {
                items.put(item);
                if (enabled)
                {
                    break;
                }
            }
            json.put(stringTable[38], items);
            if (!enabled)
            {
                return json;
            }
        }
        // Only MATCHES_ANY_MAP uses a map value, mirroring the check in fromJson.
        if (valueType == ValueType.MAP && operator == Operator.MATCHES_ANY_MAP)
        {
            Map map = (Map) value;
            json.put(stringTable[40], new JSONObject(map));
            if (!enabled)
            {
                return json;
            }
        }
        // Scalar value for VALUE and FIELD rules, or the raw value kept for NONE.
        json.put(stringTable[36], value);
        return json;
    }

    /**
     * Serializes conditions in list order; a null element would throw on toJson.
     */
    public static JSONArray toJsonArray(List<Condition> conditions) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions)
        {
            array.put(condition.toJson());
            if (enabled)
            {
                break;
            }
        }
        return array;
    }

    /**
     * Only VALUE and LIST rules get a context-specific form, and all others return null so that
     * toJsonArrayFor skips them. The extra entry holds the operand's resolved value for this
     * context; resolving may call operand.onMissingValue. When the operand is null, org.json's put
     * with a null value removes the key, so no entry is written.
     */
    public JSONObject toJsonFor(ConfigContext context) throws JSONException
    {
        if (valueType != ValueType.VALUE && valueType != ValueType.LIST)
        {
            return null;
        }
        JSONObject json = toJson();
        json.put(stringTable[63], operand == null ? null : resolveOperand(context));
        return json;
    }

    /**
     * Keeps only conditions that evaluate to TRUE. Both FALSE and undecided (null) results are
     * left out.
     */
    public static Set<Condition> filterMatching(List<Condition> conditions, ConfigContext context)
    {
        Set<Condition> matching = new HashSet<Condition>();
        for (Condition condition : conditions)
        {
            Boolean result = condition.evaluate(context);
            if (result != null && result.booleanValue())
            {
                matching.add(condition);
            }
            if (enabled)
            {
                break;
            }
        }
        return matching;
    }

    /**
     * Returns the complement of filterMatching, so it holds both FALSE and undecided conditions.
     * For example, results [TRUE, FALSE, null] leave the second and third conditions here.
     */
    public static Set<Condition> filterNonMatching(List<Condition> conditions, ConfigContext context)
    {
        Set<Condition> nonMatching = new HashSet<Condition>(conditions);
        nonMatching.removeAll(filterMatching(conditions, context));
        return nonMatching;
    }

    /**
     * Uses toJsonFor for each condition and drops those that return null, which are the types
     * other than VALUE and LIST.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, ConfigContext context) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (Condition condition : conditions)
        {
            JSONObject json = condition.toJsonFor(context);
            if (json != null)
            {
                array.put(json);
            }
            if (enabled)
            {
                break;
            }
        }
        return array;
    }

    /**
     * Order of checks: NONE returns null at once, compound and field rules are handled without an
     * operand, and the VALUE, LIST, SET and MAP types need a non-null operand that resolves to a
     * value. Every failure path returns null rather than FALSE, so missing data never counts as a
     * non-match.
     */
    public Boolean evaluate(ConfigContext context)
    {
        if (valueType == ValueType.NONE)
        {
            Log.error(TAG, stringTable[12]);
            return null;
        }
        if (valueType != ValueType.VALUE && valueType != ValueType.LIST && valueType != ValueType.MAP && valueType != ValueType.SET)
        {
            if (valueType == ValueType.COMPOUND)
            {
                return evaluateCombined(context);
            }
            if (valueType == ValueType.FIELD)
            {
                return evaluateField(context.getValueSource());
            }
            Log.info(TAG, stringTable[11] + valueType);
            return null;
        }
        if (operand == null)
        {
            Log.notice(TAG, stringTable[13]);
            return null;
        }
        // Computed before resolving; when true, string comparisons below order strings by their
        // numeric parts instead of comparing text.
        boolean asVersion = operand.comparesAsVersion(context);
        Object resolved = resolveOperand(context);
        // An unresolved operand makes the whole rule undecided; resolveOperand has already
        // notified the operand.
        if (resolved == null)
        {
            return null;
        }
        if (valueType == ValueType.VALUE)
        {
            return evaluateAgainst(resolved, asVersion);
        }
        if (valueType == ValueType.LIST)
        {
            return evaluateInList(resolved, asVersion);
        }
        if (valueType == ValueType.SET)
        {
            return evaluateInSet(resolved);
        }
        // The only remaining type here is MAP.
        return evaluateInMaps(resolved);
    }

    /**
     * Compares a resolved scalar with the stored scalar value under this condition's operator. It
     * throws if called for any type other than VALUE.
     */
    private Boolean evaluateAgainst(Object resolved, boolean asVersion)
    {
        if (valueType != ValueType.VALUE)
        {
            throw new IllegalStateException();
        }
        if (resolved == null)
        {
            Log.error(TAG, stringTable[42]);
            return null;
        }
        return compareValues(resolved, operator, value, asVersion);
    }

    /**
     * Coerces mixed types before comparing. A numeric operand against a string expected value
     * parses the string as a double; for example, 3 against "3.0" becomes 3.0 against 3.0 and
     * compares equal. A string operand against a numeric expected value parses the operand
     * instead. If parsing fails, the type mismatch is logged below and the result is null.
     */
    private static Boolean compareValues(Object operandValue, Operator op, Object expected, boolean asVersion)
    {
        if (operandValue == null)
        {
            return null;
        }
        if ((operandValue instanceof Number) && (expected instanceof String))
        {
            try
            {
                expected = Double.valueOf((String) expected);
            }
            catch (NumberFormatException ignored) { }
        }
        if ((operandValue instanceof String) && (expected instanceof Number))
        {
            try
            {
                operandValue = Double.valueOf((String) operandValue);
            }
            catch (NumberFormatException ignored) { }
        }
        if (operandValue instanceof String)
        {
            if (expected == null)
            {
                Log.critical(TAG, stringTable[23]);
                return null;
            }
            if (!(expected instanceof String))
            {
                Log.critical(TAG, stringTable[22] + expected + stringTable[18] + expected.getClass() + stringTable[15]);
                return null;
            }
            return compareStrings((String) operandValue, op, (String) expected, asVersion);
        }
        if (operandValue instanceof Number)
        {
            if (expected == null)
            {
                Log.critical(TAG, stringTable[17]);
                return null;
            }
            if (!(expected instanceof Number))
            {
                Log.critical(TAG, stringTable[21] + expected + stringTable[16] + expected.getClass() + stringTable[25]);
                return null;
            }
            return compareDoubles(((Number) operandValue).doubleValue(), op, ((Number) expected).doubleValue());
        }
        // IS_TRUE stores no expected value, so a Boolean operand is returned as the result itself.
        if ((operandValue instanceof Boolean) && expected == null && op == Operator.IS_TRUE)
        {
            return (Boolean) operandValue;
        }
        if (!(operandValue instanceof Boolean))
        {
            return null;
        }
        // Any other Boolean comparison needs the expected value as one of two table strings, which
        // map to TRUE or FALSE; any other string is logged and gives null.
        if (!(expected instanceof String))
        {
            return null;
        }
        if (expected.equals(stringTable[24]))
        {
            expected = Boolean.TRUE;
        } else
        if (expected.equals(stringTable[20]))
        {
            expected = Boolean.FALSE;
        } else
        {
            Log.critical(TAG, stringTable[19] + expected);
            return null;
        }
        return compareBooleans(((Boolean) operandValue).booleanValue(), op, ((Boolean) expected).booleanValue());
    }

    /**
     * Booleans support only EQUALS; every other operator is logged as critical and gives null.
     */
    private static Boolean compareBooleans(boolean operandValue, Operator op, boolean expected)
    {
        Log.verbose(TAG, stringTable[70] + operatorName(op) + stringTable[73] + operandValue + stringTable[71] + expected);
        if (op != Operator.EQUALS)
        {
            Log.critical(TAG, stringTable[72] + op);
            return null;
        }
        return Boolean.valueOf(operandValue == expected);
    }

    /**
     * Compares with a tolerance of 1e-8 so that rounding noise does not decide the result. For
     * example, 0.1+0.2 against 0.3 differs by about 5.5e-17, so EQUALS and GREATER_THAN_OR_EQUAL
     * give TRUE and GREATER_THAN gives FALSE. An operator not handled here gives null.
     */
    private static Boolean compareDoubles(double operandValue, Operator op, double expected)
    {
        Log.verbose(TAG, stringTable[62] + operatorName(op) + stringTable[61] + operandValue + stringTable[60] + expected);
        double difference = operandValue - expected;
        double epsilon = 1E-008D;
        if (op == Operator.EQUALS)
        {
            return Boolean.valueOf(Math.abs(difference) < epsilon);
        }
        if (op == Operator.NOT_EQUALS)
        {
            return Boolean.valueOf(Math.abs(difference) > epsilon);
        }
        if (op == Operator.GREATER_THAN)
        {
            return Boolean.valueOf(difference > epsilon);
        }
        if (op == Operator.GREATER_THAN_OR_EQUAL)
        {
            return Boolean.valueOf(difference > -epsilon);
        }
        if (op == Operator.LESS_THAN)
        {
            return Boolean.valueOf(difference < -epsilon);
        }
        if (op == Operator.LESS_THAN_OR_EQUAL)
        {
            return Boolean.valueOf(difference < epsilon);
        }
        return null;
    }

    /**
     * The regex operators are checked first, so they apply even when asVersion is set.
     */
    private static Boolean compareStrings(String operandValue, Operator op, String expected, boolean asVersion)
    {
        Log.verbose(TAG, stringTable[2] + operatorName(op) + stringTable[3] + operandValue + stringTable[5] + expected);
        if (op == Operator.MATCHES_REGEX)
        {
            return matchesRegex(operandValue, expected);
        }
        if (op == Operator.NOT_MATCHES_REGEX)
        {
            Boolean matches = matchesRegex(operandValue, expected);
            if (matches == null)
            {
                return null;
            }
            return Boolean.valueOf(!matches.booleanValue());
        }
        // Plain strings only support case-insensitive (in)equality
        if (!asVersion)
        {
            // toLowerCase uses the default locale, so case folding follows the device's language
            // rules.
            if (op == Operator.EQUALS)
            {
                return Boolean.valueOf(operandValue.toLowerCase().equals(expected.toLowerCase()));
            }
            if (op != Operator.NOT_EQUALS)
            {
                return null;
            }
            return Boolean.valueOf(!operandValue.toLowerCase().equals(expected.toLowerCase()));
        }
        // Integer.parseInt inside compareVersions throws NumberFormatException for a numeric part
        // too long for an int; that is logged below and gives null.
        try
        {
            if (op == Operator.EQUALS)
            {
                return Boolean.valueOf(compareVersions(operandValue, expected) == 0);
            }
            if (op == Operator.NOT_EQUALS)
            {
                return Boolean.valueOf(compareVersions(operandValue, expected) != 0);
            }
            if (op == Operator.GREATER_THAN)
            {
                return Boolean.valueOf(compareVersions(operandValue, expected) > 0);
            }
            if (op == Operator.GREATER_THAN_OR_EQUAL)
            {
                return Boolean.valueOf(compareVersions(operandValue, expected) >= 0);
            }
            if (op == Operator.LESS_THAN)
            {
                return Boolean.valueOf(compareVersions(operandValue, expected) < 0);
            }
            if (op == Operator.LESS_THAN_OR_EQUAL)
            {
                return Boolean.valueOf(compareVersions(operandValue, expected) <= 0);
            }
            return null;
        }
        catch (NumberFormatException numberFormatException)
        {
            Log.exception(TAG, stringTable[4], numberFormatException);
            return null;
        }
    }

    /**
     * Pattern.matches needs the whole text to match, not a substring, and it ignores case. For
     * example, pattern "ab" gives FALSE on "xabx" and TRUE on "AB". An invalid pattern is logged
     * and gives null, which NOT_MATCHES_REGEX passes through rather than inverting.
     */
    private static Boolean matchesRegex(String text, String regex)
    {
        try
        {
            return Boolean.valueOf(Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text).matches());
        }
        catch (PatternSyntaxException patternSyntaxException)
        {
            Log.warn(TAG, stringTable[33] + regex);
            return null;
        }
    }

    /**
     * Only a VariableOperand gives a result; for any other operand this returns null. The
     * variable's value is read from the context's variable store and must be a String. A missing
     * or null value throws ConfigException, and a found value is expanded by buildUrl with the
     * context's parameters and index.
     */
    private String resolveVariable(ConfigContext context)
    {
        try
        {
            String resolved = null;
            if (!(operand instanceof VariableOperand))
            {
                return null;
            }
            String name = operand.name;
            if (name != null)
            {
                resolved = (String) context.getVariableStore().getValues().get(name);
            }
            if (resolved == null)
            {
                throw new ConfigException(stringTable[59]);
            }
            return buildUrl(resolved, context.getParameters(), context.getIndex());
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Returns null when any placeholder has no parameter. Otherwise the index is appended as a
     * query parameter. A MalformedURLException from the URL constructor reaches the caller
     * unchecked through rethrow.
     */
    public static String buildUrl(String template, Map<String, Object> params, int index)
    {
        try
        {
            String substituted = substituteParams(template, params);
            if (substituted == null)
            {
                return null;
            }
            return appendQuery(new URL(substituted), stringTable[14], Integer.toString(index)).toString();
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Group 1 of each placeholder match is the parameter name. Each value is URL-encoded with the
     * table's charset name before it is inserted. A single placeholder without a parameter makes
     * the whole result null, not a partly filled string.
     */
    static String substituteParams(String template, Map<String, Object> params)
    {
        try
        {
            String result = template;
            Pattern pattern = Pattern.compile(stringTable[48]);
            Matcher matcher = pattern.matcher(result);
            while (matcher.find())
            {
                Object param = params.get(matcher.group(1));
                if (param == null)
                {
                    return null;
                }
                String encoded = URLEncoder.encode(param.toString(), stringTable[47]);
                result = matcher.replaceFirst(encoded);
                // Offset just past the inserted text, measured from where the replaced match
                // began.
                int end = matcher.start(0) + encoded.length();
                // Continue searching after the inserted value
                matcher = pattern.matcher(result);
                // The region starts after the inserted value, so text from an earlier parameter is
                // never scanned again as a placeholder.
                matcher.region(end, result.length());
                if (enabled)
                {
                    break;
                }
            }
            return result;
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Key and value are URL-encoded, joined onto the URL's string form, and parsed again as a new
     * URL; the original URL is left unchanged.
     */
    static URL appendQuery(URL url, String key, String value)
    {
        try
        {
            String query = url.getQuery();
            String separator = query != null && query.length() != 0 ? "" : "";
            String suffix = separator + URLEncoder.encode(key.toString(), stringTable[68]) + "" + URLEncoder.encode(value.toString(), stringTable[69]);
            return new URL(url.toString() + suffix);
        }
        catch (Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    /**
     * Gives at most one element: the expanded URL of a variable operand. A non-variable operand,
     * an unfillable template or an empty result gives an empty set. A missing variable throws
     * ConfigException instead.
     */
    public Set<String> collectValues(ConfigContext context) throws MalformedURLException, UnsupportedEncodingException, ConfigException
    {
        Set<String> values = new HashSet<String>();
        String resolved = resolveVariable(context);
        if (resolved == null || "".compareTo(resolved) == 0)
        {
            return values;
        }
        values.add(resolved);
        return values;
    }

    /**
     * Compares two strings by the numeric parts numberPattern finds in them, taken pairwise from
     * the left, and returns -1, 0 or 1. A string that runs out of parts counts as 0 for each of
     * its missing parts. For example, parts 1,2 against 1,2,0 compare equal, and 1,10 against 1,9
     * gives 1 because the parts compare as numbers, not as text.
     */
    static int compareVersions(String first, String second)
    {
        Matcher firstMatcher = numberPattern.matcher(first);
        Matcher secondMatcher = numberPattern.matcher(second);
        boolean firstFound = true;
        boolean secondFound = true;
        // With enabled false, the loop runs until neither matcher finds another part; each part
        // must parse as an int.
        while (firstFound || secondFound) 
        {
            int firstPart = 0;
            firstFound = firstMatcher.find();
            if (firstFound)
            {
                firstPart = Integer.parseInt(firstMatcher.group());
            }
            int secondPart = 0;
            secondFound = secondMatcher.find();
            if (secondFound)
            {
                secondPart = Integer.parseInt(secondMatcher.group());
            }
            if (firstPart < secondPart)
            {
                return -1;
            }
            if (firstPart > secondPart)
            {
                return 1;
            }
            if (enabled)
            {
                break;
            }
        }
        return 0;
    }

    /**
     * With enabled false, the result is TRUE as soon as one entry matches. With no match, a null
     * or uncomparable entry leaves the result undecided. For example, resolved "b" against ["a",
     * null, "B"] gives TRUE, because the case-insensitive EQUALS in compareStrings matches "B";
     * against ["a", null] it gives null.
     */
    private Boolean evaluateInList(Object resolved, boolean asVersion)
    {
        if (valueType != ValueType.LIST)
        {
            throw new IllegalStateException();
        }
        if (value == null)
        {
            return null;
        }
        List list = (List) value;
        if (resolved == null)
        {
            Log.error(TAG, stringTable[56]);
            return null;
        }
        Log.verbose(TAG, stringTable[53] + operatorName(operator) + stringTable[52] + resolved + stringTable[49] + list);
        Boolean result = Boolean.FALSE;
        for (Object item : list)
        {
            if (item == null)
            {
                result = null;
                Log.verbose(TAG, stringTable[54] + resolved + stringTable[55]);
                continue;
            }
            // equals catches identical values cheaply; compareValues still runs afterwards for
            // matches that need coercion or case folding.
            if (resolved.equals(item))
            {
                result = Boolean.TRUE;
                Log.verbose(TAG, stringTable[50] + resolved + stringTable[51] + item);
                if (!enabled)
                {
                    break;
                }
            }
            Boolean itemResult = compareValues(resolved, Operator.EQUALS, item, asVersion);
            if (itemResult == null)
            {
                result = null;
                continue;
            }
            if (itemResult.booleanValue())
            {
                result = Boolean.TRUE;
                if (!enabled)
                {
                    break;
                }
            }
            if (enabled)
            {
                break;
            }
        }
        if (result == null)
        {
            return null;
        }
        // NOT_IN_LIST negates only a decided result, so an undecided lookup stays null.
        if (operator == Operator.NOT_IN_LIST)
        {
            return Boolean.valueOf(!result.booleanValue());
        }
        if (operator == Operator.IN_LIST)
        {
            return result;
        }
        return null;
    }

    /**
     * Expects the operand to resolve to a Set; any other type throws ClassCastException at the
     * cast. The result is TRUE when the two sets share at least one element; for example,
     * {"a","b"} against {"b","c"} gives TRUE, and an empty set on either side gives FALSE. The
     * operator is not checked here, since only INTERSECTS maps to SET.
     */
    private Boolean evaluateInSet(Object resolved)
    {
        if (valueType != ValueType.SET)
        {
            throw new IllegalStateException();
        }
        if (value == null)
        {
            return null;
        }
        Set set = (Set) value;
        if (resolved == null)
        {
            Log.error(TAG, stringTable[67]);
            return null;
        }
        Log.verbose(TAG, stringTable[65] + operatorName(operator) + stringTable[64] + resolved + stringTable[66] + set);
        Set resolvedSet = (Set) resolved;
        Set intersection = new HashSet(set);
        intersection.retainAll(resolvedSet);
        return Boolean.valueOf(!intersection.isEmpty());
    }

    /**
     * Expects the operand to resolve to a list of maps. The result is TRUE as soon as the stored
     * map, as a ParameterSet, gets a countMatches result of zero or more against one candidate. An
     * empty list gives FALSE.
     */
    private Boolean evaluateInMaps(Object resolved)
    {
        if (valueType != ValueType.MAP)
        {
            throw new IllegalStateException();
        }
        if (operator != Operator.MATCHES_ANY_MAP)
        {
            Log.notice(TAG, stringTable[29] + operator);
            return null;
        }
        if (value == null)
        {
            return null;
        }
        Map map = (Map) value;
        List list = (List) resolved;
        if (resolved == null)
        {
            Log.error(TAG, stringTable[32]);
            return null;
        }
        Log.verbose(TAG, stringTable[31] + operatorName(operator) + stringTable[28] + resolved + stringTable[30] + map);
        ParameterSet expected = new ParameterSet(map);
        for (Object item : list)
        {
            Map candidate = (Map) item;
            if (expected.countMatches(new ParameterSet(candidate), new EmptyValueProvider()) >= 0)
            {
                return Boolean.TRUE;
            }
            if (enabled)
            {
                break;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Combines child results in three-valued logic, and an empty or missing child list gives null.
     * AND returns FALSE on the first FALSE child; otherwise any null child makes it null, else it
     * is TRUE. For example, [TRUE, null, FALSE] gives FALSE and [TRUE, null] gives null. OR works
     * the same way with TRUE in place of FALSE.
     */
    private Boolean evaluateCombined(ConfigContext context)
    {
        if (valueType != ValueType.COMPOUND)
        {
            throw new IllegalStateException();
        }
        if (value == null)
        {
            return null;
        }
        List list = (List) value;
        if (list.size() < 1)
        {
            Log.debug(TAG, stringTable[46]);
            return null;
        }
        if (operator == Operator.AND)
        {
            Boolean result = Boolean.TRUE;
            for (Object item : list)
            {
                Condition child = (Condition) item;
                if (child == null)
                {
                    result = null;
                    continue;
                }
                Boolean childResult = child.evaluate(context);
                if (childResult == null)
                {
                    result = null;
                    continue;
                }
                if (!childResult.booleanValue())
                {
                    result = Boolean.FALSE;
                    if (!enabled)
                    {
                        return result;
                    }
                }
                if (enabled)
                {
                    return result;
                }
            }
            return result;
        }
        if (operator == Operator.OR)
        {
            Boolean result = Boolean.FALSE;
            for (Object item : list)
            {
                Condition child = (Condition) item;
                if (child == null)
                {
                    result = null;
                    continue;
                }
                Boolean childResult = child.evaluate(context);
                if (childResult == null)
                {
                    result = null;
                    continue;
                }
                if (childResult.booleanValue())
                {
                    result = Boolean.TRUE;
                    if (!enabled)
                    {
                        return result;
                    }
                }
                if (enabled)
                {
                    return result;
                }
            }
            return result;
        }
        // NOT needs exactly one child and inverts only a decided result.
        if (operator == Operator.NOT)
        {
            if (list.size() != 1)
            {
                Log.info(TAG, stringTable[43]);
                return null;
            }
            Condition child = (Condition) list.get(0);
            if (child == null)
            {
                return null;
            }
            Boolean childResult = child.evaluate(context);
            if (childResult == null)
            {
                return null;
            }
            return Boolean.valueOf(!childResult.booleanValue());
        }
        // IS_DEFINED and IS_UNDEFINED ask only whether the single child gives a decided result. A
        // child returning FALSE still counts as defined, so IS_DEFINED gives TRUE.
        if (operator != Operator.IS_UNDEFINED && operator != Operator.IS_DEFINED)
        {
            return null;
        }
        if (list.size() != 1)
        {
            Log.info(TAG, stringTable[44] + operatorName(operator) + stringTable[45]);
            return null;
        }
        Condition child = (Condition) list.get(0);
        if (child == null)
        {
            return Boolean.valueOf(operator == Operator.IS_UNDEFINED);
        }
        Boolean childResult = child.evaluate(context);
        if (childResult == null)
        {
            return Boolean.valueOf(operator == Operator.IS_UNDEFINED);
        }
        return Boolean.valueOf(operator != Operator.IS_UNDEFINED);
    }

    /**
     * The stored value is the field key to look up in the source. IS_KNOWN_OPERATOR and
     * IS_UNKNOWN_OPERATOR do not use the source; they test whether the key text parses as an
     * operator.
     */
    private Boolean evaluateField(ValueSource source)
    {
        if (value != null && (value instanceof String))
        {
            String key = (String) value;
            if (operator == Operator.FIELD_IS_NULL)
            {
                return Boolean.valueOf(lookupValue(key, source) == null);
            }
            if (operator == Operator.FIELD_IS_NOT_NULL)
            {
                return Boolean.valueOf(lookupValue(key, source) != null);
            }
            if (operator == Operator.HAS_FIELD)
            {
                return Boolean.valueOf(hasKey(key, source));
            }
            if (operator == Operator.MISSING_FIELD)
            {
                return Boolean.valueOf(!hasKey(key, source));
            }
            if (operator == Operator.IS_KNOWN_OPERATOR)
            {
                return Boolean.valueOf(parseOperator(key) != Operator.UNKNOWN);
            }
            if (operator == Operator.IS_UNKNOWN_OPERATOR)
            {
                return Boolean.valueOf(parseOperator(key) == Operator.UNKNOWN);
            }
            Log.critical(TAG, stringTable[58] + operatorName(operator));
            return null;
        }
        // Without a string key nothing can be found, so the "absent" operators give TRUE and the
        // "present" operators give FALSE.
        if (operator == Operator.FIELD_IS_NULL || operator == Operator.MISSING_FIELD || operator == Operator.IS_UNKNOWN_OPERATOR)
        {
            return Boolean.TRUE;
        }
        if (operator == Operator.FIELD_IS_NOT_NULL || operator == Operator.HAS_FIELD || operator == Operator.IS_KNOWN_OPERATOR)
        {
            return Boolean.FALSE;
        }
        Log.critical(TAG, stringTable[57] + operatorName(operator));
        return null;
    }

    /**
     * Resolves the operand for this context and calls onMissingValue on the operand when the
     * result is null. It throws for the types that have no operand.
     */
    private Object resolveOperand(ConfigContext context)
    {
        if (valueType != ValueType.VALUE && valueType != ValueType.LIST && valueType != ValueType.MAP && valueType != ValueType.SET)
        {
            throw new IllegalStateException(stringTable[89]);
        }
        Object resolved = operand.resolve(context);
        if (resolved == null)
        {
            operand.onMissingValue();
        }
        return resolved;
    }

    /**
     * Checks has first so that a missing key gives null without calling get. A RuntimeException
     * from get is logged and also gives null, so FIELD_IS_NULL is TRUE for a field whose read
     * fails.
     */
    private static Object lookupValue(String key, ValueSource source)
    {
        if (!hasKey(key, source))
        {
            return null;
        }
        try
        {
            Object resolved = source.get(key);
            if (resolved == null)
            {
                Log.debug(TAG, stringTable[6] + key);
            }
            return resolved;
        }
        catch (RuntimeException runtimeException)
        {
            Log.exception(TAG, stringTable[8] + key, runtimeException);
            Log.debug(TAG, stringTable[7] + key);
            return null;
        }
    }

    /**
     * Logs the key when it is absent, which helps trace rules that keep evaluating to FALSE.
     */
    private static boolean hasKey(String key, ValueSource source)
    {
        boolean found = source.has(key);
        if (!found)
        {
            Log.debug(TAG, stringTable[10] + key + stringTable[9]);
        }
        return found;
    }

    /**
     * Always returns the parsed value and only logs when it is UNKNOWN; callers compare against
     * UNKNOWN themselves.
     */
    static Operator parseOperator(String name)
    {
        Operator parsed = Operator.fromString(name);
        if (parsed == Operator.UNKNOWN)
        {
            Log.notice(TAG, stringTable[1] + name + stringTable[0]);
        }
        return parsed;
    }

    /**
     * Logs UNKNOWN as critical but still returns its string form, so serialization and log lines
     * go ahead.
     */
    static String operatorName(Operator op)
    {
        if (op == Operator.UNKNOWN)
        {
            Log.critical(TAG, stringTable[35] + op + stringTable[34]);
        }
        return op.toString();
    }

    /**
     * Operators missing from operatorTypes give NONE, which evaluate turns into null.
     */
    static ValueType typeFor(Operator op)
    {
        if (operatorTypes.containsKey(op))
        {
            return operatorTypes.get(op);
        }
        Log.critical(TAG, stringTable[27] + op + stringTable[26]);
        return ValueType.NONE;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The generic cast is erased at runtime, so the original throwable, checked or not, is
        // thrown unchanged.
        throw (T) thrown;
    }

    // Strings are stored XOR-encoded and decoded once when the class loads
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
            case 0:
                key = 24;
                break;
            case 1:
                key = 78;
                break;
            case 2:
                key = 82;
                break;
            case 3:
                key = 88;
                break;
            default:
                key = 114;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes every decoded entry share one canonical String instance.
        return new String(chars).intern();
    }

    /**
     * Public and mutable, shared by every instance. When set to true, most loops in this class
     * stop after the first element, and toJson falls through from one typed branch to the next.
     */
    public static boolean enabled = false;
    /**
     * Filled with 90 decoded entries in the static initializer; the entries are used as JSON keys,
     * log text and charset names.
     */
    static final String stringTable[];
    /**
     * Decides which value shape fromJson parses and which branch evaluate takes; it always equals
     * typeFor(operator) at construction.
     */
    private ValueType valueType;
    private Operand operand;
    private Operator operator;
    /**
     * Holds an unmodifiable List, Set or Map, or a String or Number, depending on valueType; it
     * can be null when the JSON had no usable value.
     */
    private Object value;
    private SdkContext resolver;
    /**
     * Maps each supported operator to the value shape it works on.
     */
    private static final Map<Operator, ValueType> operatorTypes;
    /**
     * Finds the numeric parts that compareVersions compares; every match must parse as an int.
     */
    private static final Pattern numberPattern;

    static 
    {
        String table[] = new String[90];
        for (int index = 0; index < table.length; index++)
        {
            table[index] = decode("");
        }
        stringTable = table;
        TAG = Condition.class.getSimpleName();
        // 24 operators are registered. VALUE covers the comparison, regex and IS_TRUE operators,
        // COMPOUND covers the logical and defined checks, and FIELD covers the key-presence and
        // operator-name checks. Adding an operator needs an entry here, or fromJson gives it the
        // NONE type.
        operatorTypes = new HashMap<Operator, ValueType>();
        operatorTypes.put(Operator.EQUALS, ValueType.VALUE);
        operatorTypes.put(Operator.NOT_EQUALS, ValueType.VALUE);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.VALUE);
        operatorTypes.put(Operator.NOT_MATCHES_REGEX, ValueType.VALUE);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.VALUE);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.VALUE);
        operatorTypes.put(Operator.LESS_THAN, ValueType.VALUE);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.VALUE);
        operatorTypes.put(Operator.IS_TRUE, ValueType.VALUE);
        operatorTypes.put(Operator.MATCHES_ANY_MAP, ValueType.MAP);
        operatorTypes.put(Operator.IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.NOT_IN_LIST, ValueType.LIST);
        operatorTypes.put(Operator.INTERSECTS, ValueType.SET);
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_UNDEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.IS_DEFINED, ValueType.COMPOUND);
        operatorTypes.put(Operator.FIELD_IS_NULL, ValueType.FIELD);
        operatorTypes.put(Operator.FIELD_IS_NOT_NULL, ValueType.FIELD);
        operatorTypes.put(Operator.HAS_FIELD, ValueType.FIELD);
        operatorTypes.put(Operator.MISSING_FIELD, ValueType.FIELD);
        operatorTypes.put(Operator.IS_KNOWN_OPERATOR, ValueType.FIELD);
        operatorTypes.put(Operator.IS_UNKNOWN_OPERATOR, ValueType.FIELD);
        numberPattern = Pattern.compile(decode(""));
    }
}
