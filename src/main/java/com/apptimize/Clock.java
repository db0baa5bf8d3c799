/*
 * Builds a map with the given time and the default zone's offset from UTC at that instant, in
 * milliseconds, so daylight saving is reflected.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

class Clock {

    Map<String, Object> timeProperties(long now) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("time", now);
        properties.put("timeZoneOffset", TimeZone.getDefault().getOffset(now));
        return properties;
    }
}
