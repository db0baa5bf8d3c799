/*
 * Records one method call (the Method, receiver, result and arguments) so it can be run later.
 * invoke logs the method under a fixed label, hands all four values to PayloadLoader.runCallbacks
 * and returns its return value. All fields are final and set only in the constructor.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvocation implements Invocable {

    final Method method;
    final Object thisObj;
    /**
     * Passed through unchanged to runCallbacks; nothing here computes it.
     */
    final Object result;
    final Object[] args;

    MethodInvocation(Method method, Object thisObj, Object result,
                     Object[] args) {
        this.method = method;
        this.thisObj = thisObj;
        this.result = result;
        this.args = args;
    }

    @Override
    public Object invoke() {
        DebugLogger.logValue(label, method);

        return PayloadLoader.runCallbacks(thisObj, method, result, args);
    }

    /**
     * Fixed text, built once by the static block below.
     */
    private final static String label;

    static {
        // Single pass: each character is XORed with a key chosen by its position modulo 5, and the
        // interned text goes into label.
        char[] chars = "".toCharArray();
        int len = chars.length;
        int pos = 0;
        int limit = len;
        char[] buf = chars;
        boolean needsPass = len > 1 || len == 0;
        while (true) {
            if (!needsPass) {
                char[] buf2 = buf;
                int j = pos;
                while (true) {
                    char ch = buf2[j];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 'H';
                            break;
                        case 1:
                            key = 107 - 105;
                            break;
                        case 2:
                            key = '1';
                            break;
                        case 3:
                            key = 'v';
                            break;
                        default:
                            key = 93;
                    }
                    buf2[j] = (char) (ch ^ key);
                    pos++;
                    if ((limit = limit) != 0) {
                        break;
                    }
                    buf2 = buf;
                    j = limit;
                }
                needsPass = true;
                continue;
            }
            if ((limit = limit) > pos) {
                needsPass = false;
                continue;
            }

            String str = new String(buf).intern();
            int j = limit;
            label = str;
            break;
        }
    }
}
