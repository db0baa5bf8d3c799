/*
 * Reflection helpers that walk a class's superclass chain.
 */
package com.apptimize;

import java.lang.reflect.Method;

class MethodFinder {
    /**
     * Compares fully qualified names of the class and its superclasses only; interfaces are not
     * checked.
     */
    static boolean isInstanceOf(Object object, String className) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first declared match from the most derived class upward and makes it accessible.
     * An override therefore hides its parent's method, and private methods are found too.
     */
    static Method findMethod(Class<?> type, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Method method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }
}
