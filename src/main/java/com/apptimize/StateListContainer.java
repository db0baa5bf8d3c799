/*
 * Exposes a StateListDrawable's state count, per-index state sets and per-index drawables by
 * direct delegation.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

public class StateListContainer {
    private final StateListDrawable drawable;
    private final List<int[]> alphaStates;

    StateListContainer(Object owner, StateListDrawable drawable, List<int[]> alphaStates) {
        this.drawable = drawable;
        this.alphaStates = alphaStates;
    }

    public StateListDrawable getDrawable() {
        return drawable;
    }

    public int getStateCount() {
        return drawable.getStateCount();
    }

    public int[] getStateSet(int index) {
        return drawable.getStateSet(index);
    }

    public Drawable getStateDrawable(int index) {
        return drawable.getStateDrawable(index);
    }
}
