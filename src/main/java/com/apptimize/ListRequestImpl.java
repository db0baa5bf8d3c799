package com.apptimize;

class ListRequestImpl extends ListRequestBuilder<ListRequestImpl> {

    private ListRequestImpl() {
    }

    @Override
    protected ListRequestImpl self() {
        return this;
    }
}
