/*
 * Appends its held styles, in list order, onto a caller's list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class StyleGroup {
    private final List<Object> styles = new ArrayList<Object>();

    public void collectStyles(List target) {
        target.addAll(styles);
    }
}
