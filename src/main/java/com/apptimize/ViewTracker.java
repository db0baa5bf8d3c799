/*
 * ViewTracker hooks view methods so view lifecycle events reach a ViewGroupListener or
 * ViewListener bound to it. Construction reads the store from the host, reports MISSING_CLASS if a
 * required class cannot be loaded, then hooks a (ViewGroup, int) method on up to four ViewGroup
 * classes from the given loader. registerView later hooks a named method on each view of the
 * target class. View ids live in a weak map and listeners in a copy-on-write list.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewTracker {
    static final String TAG = ViewTracker.class.getSimpleName();
    private static final String[] STRINGS;
    /**
     * Weak keys let entries disappear once a view is garbage collected; getViewId returns null for
     * keys never stored or already collected.
     */
    final Map<Object, Integer> viewIds = new WeakHashMap<Object, Integer>();
    /**
     * Copy-on-write lets listeners be added while others are being iterated, without
     * ConcurrentModificationException.
     */
    final List<ViewLifecycleListener> listeners = new CopyOnWriteArrayList();
    ViewNodeTracker host;
    ConfigStore settings;
    /**
     * Ensures the unavailability warning is logged at most once per tracker, however many classes
     * lack the method.
     */
    private boolean warned = false;
    /**
     * Guards installHooks so the hooks are installed at most once per tracker.
     */
    private boolean initialized = false;

    static {
        // Index 0 is an error log text, 1 and 6 are method names, 2 to 5 are the ViewGroup classes
        // to hook, 7 a warning, 8 an info text, 9 the class whose presence is checked and 10 the
        // target view class.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5; the
        // same pass undoes it, and the result is interned.
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    public ViewTracker(ViewNodeTracker host, ClassLoader loader, ConfigProvider provider) {
        this.host = host;
        this.settings = host.getStore();
        // Order matters: settings are read from the host first, then the class check runs, then
        // hooks are installed.
        checkLibrary(provider);
        this.installHooks(loader);
    }

    private static void checkLibrary(ConfigProvider provider) {
        try {
            Class.forName(STRINGS[9]);
            Log.info(TAG, STRINGS[8]);
        } catch (ClassNotFoundException e) {
            // A missing class is reported, not thrown, so construction continues and hooks are
            // still installed.
            provider.getErrorReporter().report(ErrorCode.MISSING_CLASS);
        }

    }

    public static boolean matchesTargetClass(View view) {
        return MethodFinder.isInstanceOf(view, STRINGS[10]);
    }

    /**
     * Synchronized so registrations on one tracker run one at a time; views that are not of the
     * target class are ignored.
     */
    public synchronized void registerView(View view) {
        if(matchesTargetClass(view)) {
            PayloadLoader.hookMethodsByName(view.getClass(), STRINGS[6], new ViewListener(this));
        }

    }

    private void installHooks(ClassLoader loader) {
        // Read once; when non-zero the loop stops after its first pass, so only the first class in
        // the list is tried.
        int loopFlag = ViewNodeTracker.state;
        if (!this.initialized) {
            this.initialized = true;
            String[] classes = new String[]{STRINGS[3], STRINGS[2], STRINGS[5], STRINGS[4]};
            int count = classes.length;
            int index = 0;
            while (index < count) {
                String viewName = classes[index];

                try {
                    // A class absent from the loader is skipped and the remaining classes are
                    // still tried.
                    this.hookViewGroup(loader.loadClass(viewName));
                } catch (ClassNotFoundException e) {
                    // Class not present in this app; skip it.
                }

                ++index;
                if (loopFlag != 0) {
                    break;
                }
            }

        }
    }

    private void hookViewGroup(Class<?> viewClass) {
        try {
            // Looks up a method taking (ViewGroup, int); if it is missing, the warning is logged
            // once per tracker but the error with its exception is logged every time.
            Method method = MethodFinder.findMethod(viewClass, STRINGS[1], new Class[]{ViewGroup.class, Integer.TYPE});
            PayloadLoader.hookMethodIfAbsent(method, new ViewGroupListener(this));
        } catch (NoSuchMethodException e) {
            this.logUnavailable();
            Log.error(TAG, STRINGS[0], e);
        }

    }

    public void addListener(ViewLifecycleListener listener) {
        this.listeners.add(listener);
    }

    public Integer getViewId(Object key) {
        return this.viewIds.get(key);
    }

    private void logUnavailable() {
        if (!this.warned) {
            Log.warn(TAG, STRINGS[7]);
            this.warned = true;
        }

    }
}
