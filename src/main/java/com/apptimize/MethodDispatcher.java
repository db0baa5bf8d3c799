/*
 * Invokes reflected methods on a fixed target by name and counts the calls under one lock. The
 * count is exposed through the Lifecycle duration getter, and the lifecycle callbacks do nothing.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

class MethodDispatcher implements Lifecycle {
    private final Object target;
    private final Map<String, Method> methods;
    private long version = 0;

    MethodDispatcher(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
    }

    /**
     * The counter rises before invoke, so a call whose method throws is still counted. An unknown
     * name throws NoSuchMethodException and is not counted.
     */
    synchronized Object dispatch(String methodName, Object[] args) throws Exception {
        Method method = methods.get(methodName);
        if (method == null) {
            throw new NoSuchMethodException(methodName);
        }
        version++;
        return method.invoke(target, args);
    }

    @Override
    public synchronized long getDuration() {
        return version;
    }

    @Override
    public void onStart() {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}
}
