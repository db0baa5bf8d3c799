/*
 * Reflective accessor that changes only a View's left padding. getMethod looks up a public View
 * method taking four ints, named by the decoded constant. setValue rereads the current top, right
 * and bottom padding and passes them back unchanged.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

final class ViewPaddingLeftSetter extends ReflectiveAccessor<Number, View> {
    private static final String methodName = decode("");

    ViewPaddingLeftSetter(Class clazz, Class argType, String fieldName) {
        super(clazz, argType, fieldName);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        return View.class.getMethod(methodName, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE);
    }

    @Override
    public void setValue(View v, Number value) {
        // intValue truncates toward zero, so 12.7 becomes 12 and -3.9 becomes -3; a null Number
        // throws NullPointerException.
        v.setPadding(value.intValue(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String encoded) {
        // Per-index XOR with its own five keys; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 81;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
