/*
 * Reflective accessor for a TextView's text size. getMethod looks up a public TextView method with
 * int and float parameters, named by the decoded constant. setValue bypasses reflection and calls
 * setTextSize with COMPLEX_UNIT_PX, so the value is taken as raw pixels rather than scaled units.
 */
package com.apptimize;

import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Method;

final class TextViewSizeSetter extends ReflectiveAccessor<Float, TextView> {
    private static final String methodName = decode("");

    TextViewSizeSetter(Class clazz, Class argType, String fieldName) {
        super(clazz, argType, fieldName);
    }

    @Override
    public Method getMethod() throws NoSuchMethodException {
        // Throws NoSuchMethodException when no public method with that name and signature exists.
        return TextView.class.getMethod(methodName, Integer.TYPE, Float.TYPE);
    }

    @Override
    public void setValue(TextView v, Float value) {
        // The Float is unboxed here, so a null value throws NullPointerException.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String encoded) {
        // Per-index XOR with its own five keys; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
