package com.apptimize;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility for getting deep equality of values such as lists, maps and numbers that can be serialized to JSON
 */
public class ValueEquality {

    private static double tolerance = .0001;

    /**
     * Performs a deep equality check for maps, lists and numbers as well as null equality. For other values simply uses the object.equals method
     * @return true if values are deeply equal
     */
    public static boolean deepEquals(Object left, Object right) {
        if (left == right) {
            return true;
        } else if (left == null || right == null) {
            return false;
        } else if (left instanceof Number && right instanceof Number) {
            return numbersEqual((Number) left, (Number) right);
        } else if (left instanceof Map && right instanceof Map) {
            Map<?, ?> leftMap = (Map<?, ?>) left;
            Map<?, ?> rightMap = (Map<?, ?>) right;
            Set<Object> union = new HashSet<Object>();
            union.addAll(leftMap.keySet());
            union.addAll(rightMap.keySet());
            for(Object key : union) {
                Object leftValue = leftMap.get(key);
                Object rightValue = rightMap.get(key);
                if(!ValueEquality.deepEquals(leftValue, rightValue)){
                    return false;
                }
            }
            return true;
        } else if (left instanceof List && right instanceof List) {
            List<?> leftList = (List<?>) left;
            List<?> rightList = (List<?>) right;
            if(leftList.size() != rightList.size()){
                return false;
            }
            for (int i=0; i < leftList.size(); i++) {
                Object leftValue = leftList.get(i);
                Object rightValue = rightList.get(i);
                if(!ValueEquality.deepEquals(leftValue, rightValue)){
                    return false;
                }
            }
            return true;
        }
        return left.equals(right);
    }

    public static boolean equalsNullSafe(Object left, Object right) {
        return left == right || (left != null && left.equals(right));
    }

    /**
     * Compares two maps of string key to arbitrary values which come from parsed json (String keys, last ditch with equals, numbers with a tolerance)
     * @return true if both maps have the same keys and equal values; a null value only equals another null value
     */
    public static boolean mapsEqual(Map<String, Object> left, Map<String, Object> right) {
        if(!(left.keySet().equals(right.keySet()))) {
            return false;
        }
        for(String key : left.keySet()) {
            Object leftValue = left.get(key);
            Object rightValue = right.get(key);
            if(leftValue == null || rightValue == null) {
                if(leftValue != rightValue) {
                    return false;
                }
            } else if(leftValue instanceof Number && rightValue instanceof Number) {
                if(!numbersEqual((Number)leftValue, (Number)rightValue)) {
                    return false;
                }
            } else {
                if(!leftValue.equals(rightValue)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean numbersEqual(Number left, Number right) {
        return Math.abs(left.doubleValue() - right.doubleValue()) < tolerance;
    }

}
