/*
 * Abstract hook that receives the called method, its target object and its arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;

abstract class HookCallback {
    public abstract void handleCall(Method method, Object target, Object[] args);
}
