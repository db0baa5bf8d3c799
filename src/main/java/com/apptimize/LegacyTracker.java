/*
 * Declares LegacyTracker as a subtype of ResourceException that adds no members.
 */
package com.apptimize;

public class LegacyTracker extends ResourceException {}
