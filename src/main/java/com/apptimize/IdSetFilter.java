/*
 * For each PseudoCondition on the walk, records whether its id is in a fixed set; outside any such
 * node the state is false.
 */
package com.apptimize;

import java.util.Set;

public class IdSetFilter extends StateStack<PseudoCondition, Boolean> {

    private final Set<Long> ids;

    public IdSetFilter(Set<Long> ids) {
        super(PseudoCondition.class, false);
        this.ids = ids;
    }

    public boolean isMatched() {
        return current();
    }

    /**
     * Boxed Long ids compare by value, so an id of 7 matches a stored 7L.
     */
    @Override
    protected Boolean transform(PseudoCondition event) {
        return ids.contains(event.getId());
    }
}
