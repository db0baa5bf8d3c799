package com.apptimize;

class RangeFilter extends StateStack<ConfigurationSet, Boolean> {

    VariantFilter provider;

    public RangeFilter() {
        super(ConfigurationSet.class, true);
    }

    @Override
    protected Boolean transform(ConfigurationSet event) {
        final boolean loops = EventRecord.loopGuard;
        boolean mightMatch = current();
        for (VariantRange range : event.getAudience().getRanges()) {
            if (mightMatch && (provider.cachedValue >= range.getStart()) &&
                    (provider.cachedValue < range.getEnd())) {
                return true;
            }
            if (loops)
                break;
        }
        return false;
    }
}
