/*
 * Collects managers in a locked list; registering the same manager twice stores it twice.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class Registry {

    private final List<ApptimizeManager> managers = new ArrayList<ApptimizeManager>();

    synchronized void register(ApptimizeManager manager) {
        managers.add(manager);
    }
}
