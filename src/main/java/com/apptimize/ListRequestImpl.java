/*
 * Package-private concrete list builder; self returns this for chained setters.
 */
package com.apptimize;

class ListRequestImpl extends ListRequestBuilder<ListRequestImpl> {

    ListRequestImpl() {
    }

    @Override
    protected ListRequestImpl self() {
        return this;
    }
}
