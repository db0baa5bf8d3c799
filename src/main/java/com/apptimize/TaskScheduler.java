/*
 * Holds a last-run time in milliseconds, zero until assigned.
 */
package com.apptimize;

class TaskScheduler {

    long lastRunMillis;
}
