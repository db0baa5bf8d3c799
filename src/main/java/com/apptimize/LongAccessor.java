/*
 * Parses a decimal string as a long and throws NumberFormatException on bad text.
 */
package com.apptimize;

class LongAccessor implements ValueAccessor<Long> {

    @Override
    public Long parse(String value) {
        return Long.parseLong(value);
    }
}
