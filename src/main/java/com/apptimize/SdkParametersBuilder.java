/*
 * Collects Options behind the builder's own lock and is obtained only through create().
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkParametersBuilder {
    private final List<Options> options = new ArrayList<Options>();

    private SdkParametersBuilder() {
    }

    public static SdkParametersBuilder create() {
        return new SdkParametersBuilder();
    }

    public synchronized void addOptions(Options option) {
        // Null options are dropped silently.
        if (option != null) {
            options.add(option);
        }
    }

    public synchronized List<Options> get() {
        // Returns a read-only snapshot, so options added later do not appear in it.
        return Collections.unmodifiableList(new ArrayList<Options>(options));
    }
}
