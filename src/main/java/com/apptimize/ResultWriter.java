/*
 * Storage session that adds writes and removals of single string properties and of event batches.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface ResultWriter extends StorageSession {

  void saveProperty(String key, String value);

  void removeProperty(String key);

  void saveEvents(List<EventRecord> events);

  void removeEvents(List<JSONObject> events);
}
