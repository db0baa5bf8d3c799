/*
 * Reports whether a view group clips children to its bounds, via getClipChildren.
 */
package com.apptimize;

import android.view.ViewGroup;

class ViewClipHelper {
    public static boolean canClipChildren(ViewGroup viewGroup) {
        return viewGroup.getClipChildren();
    }
}
