/*
 * Clears PayloadLoader.checked when the class loads; reset ignores its argument and calls
 * collectIfNeeded.
 */
package com.apptimize;

class HooksBootstrap
{
    static
    {
        PayloadLoader.checked = false;
    }

    private HooksBootstrap()
    {
    }

    private static void reset(String message)
    {
        PayloadLoader.collectIfNeeded();
    }
}
