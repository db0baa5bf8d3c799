package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public interface ResultWriter extends StorageSession {

  void onKeyValue(String key, String value);

  void onName(String value);

  void onExperiments(List<EventRecord> extra);

  void onEvents(List<JSONObject> events);
}
