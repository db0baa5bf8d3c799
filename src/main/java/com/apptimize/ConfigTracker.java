/*
 * Holds the current ExperimentState and keeps it in step with a PropertySyncer. The constructor
 * registers two trigger listeners and a ConfigWrapper with the syncer, binds an EventTracker
 * bridge, and starts syncing. getDuration returns a checksum of the config's JSON, which is used
 * as a version: it is pushed on resume and sent when a new config is tracked. parseConfig and
 * setConfig replace the config while holding this object's monitor.
 */
package com.apptimize;

import java.util.Map;

import org.json.JSONException;

public class ConfigTracker implements Lifecycle {

  static final String TAG = ConfigTracker.class.getSimpleName();

  private final PropertySyncer syncer;
  private EventTracker tracker;
  /**
   * Null until parseConfig or setConfig succeeds; written only inside synchronized methods.
   */
  ExperimentState config;
  private SdkContext env;
  private boolean enabled;

  // Strings are stored XOR-encoded and decoded when the class is loaded.
  static private final String[] strings = { decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("") };

  private static String decode(String value) {
    char[] chars = value.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
      case 0:
        key = 17;
        break;
      case 1:
        key = 7;
        break;
      case 2:
        key = 45;
        break;
      case 3:
        key = 8;
        break;
      default:
        key = 82;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

  public ConfigTracker(NetworkConfig network, SdkContext env, boolean enabled) {
    super();
    this.syncer = new PropertySyncer(this, network, env);
    this.env = env;
    this.enabled = enabled;

    // Both listeners watch the same trigger key; RefreshListener is added first.
    syncer.addListener(PropertySyncer.TRIGGER_KEY, new RefreshListener(this, env));
    syncer.addListener(PropertySyncer.TRIGGER_KEY, new SyncListener(this, env));

    try {
      // The prefix depends on enabled. The same key names both the ConfigWrapper and the bridge
      // class.
      String key = enabled ? (strings[8] + getClass().getName()) : (strings[9] + getClass().getName());
      syncer.register(PropertySyncer.jsonObjectAccessor, new ConfigWrapper(this, key));
      tracker = new BridgeBuilder(this)
        .addMethod(strings[7], ConfigTracker.class.getDeclaredMethod("", Map.class))
        .setClassName(key)
        .bind(env.getSettings());
    } catch(NoSuchMethodException exc) {
      // If the lookup fails, tracker is never assigned and the error is only logged.
      Log.critical(TAG, strings[6], exc);
    }

    // The syncer starts as soon as the object is built, without waiting for a lifecycle call.
    onStart();
  }

  @Override public long getDuration() {
    try {
      // Configs whose JSON yields the same string map give the same checksum. A null config
      // returns a fixed constant, and a JSON failure is logged and reported, then 0 is returned.
      return config == null ? 334071097L :
        ByteUtils.checksum(JsonUtils.toStringMap(config.toJson()));
    } catch (JSONException e) {
      Log.error(TAG, strings[3], e);
      env.getErrorReporter().reportError(ErrorCode.CONFIG_ERROR, e);
      return 0;
    }
  }

  @Override public void onStart() {
    syncer.start();
  }

  @Override public void onStop() {
    syncer.stop();
  }

  @Override public void onResume() {
    // Sends the checksum of the current config as the tracker's version.
    tracker.updateVersion(getDuration());
  }

  void scheduleRefresh() {
    if (env.getSettings().isReady()) {
      // Only when settings are ready is a sync scheduled, with a delay of 50; otherwise nothing
      // happens.
      syncer.schedule(50L);
    }
  }

  void fireTrigger() {
    syncer.trigger(strings[2]);
  }

  protected synchronized ExperimentState getConfig() {
    return config;
  }

  synchronized void parseConfig(Map<Object, Object> config) {
    try {
      // If parsing fails, the previous config is kept; both failure types are logged as warnings
      // and reported as CONFIG_ERROR.
      this.config = ExperimentState.fromJson(JsonUtils.toJsonObject(config), env);
    } catch (JSONException e) {
      Log.warning(TAG, strings[1], e);
      env.getErrorReporter().reportError(ErrorCode.CONFIG_ERROR, e);
    } catch (ConfigException e) {
      Log.warning(TAG, strings[0], e);
      env.getErrorReporter().reportError(ErrorCode.CONFIG_ERROR, e);
    }
  }

  protected synchronized void setConfig(ExperimentState config) {
    // The config is assigned before serializing, so it stays in place even when the tracking step
    // below fails.
    this.config = config;
    try {
      Map configMap = JsonUtils.toStringMap(this.config.toJson());
      tracker.track(strings[4], getDuration(), configMap);
    } catch (JSONException e) {
      Log.warning(TAG, strings[5], e);
      env.getErrorReporter().reportError(ErrorCode.CONFIG_ERROR, e);
    }
  }
}
