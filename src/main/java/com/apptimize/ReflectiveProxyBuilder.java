/*
 * Collects methods of one target object under string names and turns them into a ReflectionHook.
 * registerMethod is chained once per method before build. build wraps the target and the name map
 * in a MethodDispatcher, has a BridgeBuilder generate a class named after the target's class that
 * routes one method to the dispatcher's (String, Object[]) method, and binds it with the given
 * engine.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectiveProxyBuilder {

    private Map<String, Method> methods = new HashMap<>();

    private Object target;

    private static final String[] lookupNames;

    // Decodes the obfuscated lookup strings.
    static {
        String[] encoded = {"", "", ""};
        int[] key = {70, 105, 17, 124, 15};
        lookupNames = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                chars[position] = (char) (chars[position] ^ key[position % key.length]);
            }
            lookupNames[index] = new String(chars).intern();
        }
    }

    public ReflectiveProxyBuilder(Object target) {

        this.target = target;
    }

    public ReflectiveProxyBuilder registerMethod(String mangledName, Method method) {

        // Access checks are turned off up front so the method can be invoked later even if it is
        // private; a second registration under the same name replaces the first.
        method.setAccessible(true);
        this.methods.put(mangledName, method);
        return this;
    }

    public ReflectionHook build(Engine engine) {

        try {
            MethodDispatcher implementation = new MethodDispatcher(this.target, this.methods);

            return new ReflectionHook(implementation,
                new BridgeBuilder(implementation)
                    .setClassName(this.target.getClass().getName() + lookupNames[2])
                    .addMethod(
                        lookupNames[1],
                        MethodDispatcher.class.getDeclaredMethod("",
                            String.class, Object[].class
                        )
                    )
                    .bind(engine));

        } catch (NoSuchMethodException e) {
            // If the dispatcher method cannot be found, the error is logged and build returns
            // null, so callers must check the result.
            Log.error(ReflectionHook.TAG, lookupNames[0], e);

        }

        return null;
    }
}
