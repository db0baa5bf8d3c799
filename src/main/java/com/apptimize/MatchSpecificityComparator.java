/*
 * Orders MatchNodes by the Integer specificity each maps to in the given map, lowest first. A node
 * absent from the map leads to a NullPointerException, because the null value is cast and then
 * compared.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class MatchSpecificityComparator implements Comparator<MatchNode> {
    final Map matchSpecificities;
    final NodeMatchSet nodeMatchSet;

    MatchSpecificityComparator(NodeMatchSet nodeMatchSet, Map map) {
        this.nodeMatchSet = nodeMatchSet;
        this.matchSpecificities = map;
    }

    @Override
    public int compare(MatchNode first, MatchNode second) {
        return ((Integer) this.matchSpecificities.get(first)).compareTo((Integer) this.matchSpecificities.get(second));
    }
}
