/*
 * Single-method interface whose invoke returns an untyped result.
 */
package com.apptimize;

interface Invocable {
    Object invoke();
}
