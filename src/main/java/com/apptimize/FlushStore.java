/*
 * Two-constant enum, IMMEDIATE and DEFERRED, with no behavior attached to either constant.
 */
package com.apptimize;

enum FlushStore {
    IMMEDIATE,
    DEFERRED
}
