/*
 * Immutable holder for one Date, exposed through getDate.
 */
package com.apptimize;

import java.util.Date;

public class Timestamp {
    final private Date date;

    public Date getDate() {
        return date;
    }

    Timestamp(final Date date) {
        this.date = date;
    }

}
