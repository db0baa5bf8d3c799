/*
 * For each ConfigurationSet, records whether the current bucket lies in one of its audience
 * ranges, and only while the enclosing state is true.
 */
package com.apptimize;

class RangeFilter extends StateStack<ConfigurationSet, Boolean> {

    VariantFilter variantFilter;

    public RangeFilter() {
        super(ConfigurationSet.class, true);
    }

    @Override
    protected Boolean transform(ConfigurationSet event) {
        final boolean loops = EventRecord.loopGuard;
        boolean mightMatch = current();
        for (VariantRange range : event.getAudience().getRanges()) {
            // Ranges are half-open: for range 40 to 50, bucket 49 matches and 50 does not. bucket
            // is unboxed here, so it must be set before a ConfigurationSet is pushed.
            if (mightMatch && (variantFilter.bucket >= range.getStart()) &&
                    (variantFilter.bucket < range.getEnd())) {
                return true;
            }
            // With EventRecord.loopGuard set, only the first range is checked.
            if (loops)
                break;
        }
        return false;
    }
}
