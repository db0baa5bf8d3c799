/*
 * Mutable holder for a single token string, null until assigned.
 */
package com.apptimize;

class Config {
    String token;
}
