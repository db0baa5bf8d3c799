/*
 * Formats and reformats slash-separated names, and acts as a childless tree node for visitors.
 */
package com.apptimize;

import java.util.Collections;

class NameBuilder implements TreeNode {
    static int flag;

    private static final char SEPARATOR = '/';

    /**
     * A null nestedType leaves an empty middle: build("layout", null, "title") gives
     * "layout//title".
     */
    static String build(String type, String nestedType, String name) {
        return type + SEPARATOR + (nestedType == null ? "" : nestedType) + SEPARATOR + name;
    }

    static String build(String key) {
        return describe(key);
    }

    /**
     * Needs two separators. For "layout//title", the text after the second separator becomes the
     * name and the text before the first becomes the type, giving "title (layout)". With fewer
     * separators the input is returned unchanged.
     */
    static String describe(String fullName) {
        if (fullName == null) {
            return null;
        }
        int first = fullName.indexOf(SEPARATOR);
        int second = first < 0 ? -1 : fullName.indexOf(SEPARATOR, first + 1);
        if (second < 0) {
            return fullName;
        }
        return fullName.substring(second + 1) + " (" + fullName.substring(0, first) + ")";
    }

    @Override
    public Iterable<? extends TreeNode> getChildren() {
        return Collections.<TreeNode>emptyList();
    }

    @Override
    public boolean accept(MatchVisitor visitor) {
        return visitor.visit(this);
    }
}
