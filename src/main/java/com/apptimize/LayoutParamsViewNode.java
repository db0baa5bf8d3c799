/*
 * Builds the child nodes of a tracked ViewGroup, giving each tracked child an index read by
 * reflection from an int field of its LayoutParams rather than its position in the group.
 * probeLayoutParams inspects the first child's LayoutParams class for two declared fields and
 * records the outcome in static flags shared by every instance. collectChildren only goes on when
 * the latest probe found the first field. Each selected child is handed to the ViewNodeTracker,
 * which returns its node with this node as parent.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LayoutParamsViewNode extends ViewNodeImpl {

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode("")
    };
    static private final String TAG = LayoutParamsViewNode.class.getSimpleName();
    /**
     * Tri-state and static: null until a probe runs on a group with at least one child, then
     * overwritten by the latest probe in any instance.
     */
    private static Boolean layoutParamsMissing = null;
    /**
     * Also shared by every instance; when false, each child keeps its position in the group as its
     * index.
     */
    private static Boolean hasLayoutIndexField = true;
    private ViewNodeTracker tracker;

    public LayoutParamsViewNode(View view, Target source, Integer index, ViewNodeTracker helper) {
        super(view, source, index, helper);
        this.tracker = helper;
    }

    @Override
    protected List<ViewNode> collectChildren() {
        int i0 = ViewNodeTracker.state;
        List<ViewNode> children = new ArrayList<>();
        View view = getViewRef().get();
        if (view == null || !(view instanceof ViewGroup)) return children;

        ViewGroup group = (ViewGroup) view;
        probeLayoutParams(group);

        // A group with no children leaves the flags untouched, so before any probe has set
        // layoutParamsMissing this returns an empty list.
        if (!isLayoutProbed()) return children;

        ViewGroup.LayoutParams layoutParams = null;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            try {
                View child = group.getChildAt(i);
                if (tracker.shouldTrack(child) || i0 != 0) {
                    int layoutParamsIndex = i;
                    if (hasLayoutIndexField) {
                        layoutParams = child.getLayoutParams();
                        // getDeclaredField sees only fields declared on the exact LayoutParams
                        // class, not inherited ones; a missing field throws NoSuchFieldException,
                        // which the catch below logs.
                        Field indexField = layoutParams.getClass().getDeclaredField(strings[1]);
                        indexField.setAccessible(true);
                        layoutParamsIndex = indexField.getInt(layoutParams);
                    }
                    children.add(tracker.track(child, this, Integer.valueOf(layoutParamsIndex)));
                }
            } catch (Exception e) {
                // A failure drops only this child and the loop moves on; the class name logged is
                // that of the last LayoutParams read, and strings[2] stands in while none has been
                // read.
                Log.error(LayoutParamsViewNode.TAG, strings[0] + i + strings[3] + childCount + " " + (layoutParams == null ? strings[2] : layoutParams.getClass().getName()), e);
            }
            if (i0 != 0) break;
        }

        return children;
    }

    /**
     * Only the first child's LayoutParams class is inspected, and the result is applied to every
     * child of every group until the next probe.
     */
    private void probeLayoutParams(ViewGroup group) {
        if (group.getChildCount() > 0) {
            try {
                group.getChildAt(0).getLayoutParams().getClass().getDeclaredField(strings[6]);
                layoutParamsMissing = false;
            } catch (Exception e) {
                layoutParamsMissing = true;
                Log.warn(TAG, strings[4]);
            }
            try {
                group.getChildAt(0).getLayoutParams().getClass().getDeclaredField(strings[5]);
                hasLayoutIndexField = true;
            } catch (Exception e) {
                hasLayoutIndexField = false;
            }
        }
    }

    private boolean isLayoutProbed() {
        // True only after a probe found the field named by strings[6] on the first child's
        // LayoutParams class.
        return layoutParamsMissing != null && !layoutParamsMissing;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
