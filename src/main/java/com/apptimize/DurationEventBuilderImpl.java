package com.apptimize;

class DurationEventBuilderImpl extends DurationEventBuilder<DurationEventBuilderImpl> {

    @Override
    protected DurationEventBuilderImpl self() {
        return this;
    }
}
